/*
 * Holds one module version record as nullable fields and turns its stored provider, OS and
 * architecture numbers into ProviderType, OsType and ArchType by enum position. isCompatible joins
 * the OS and architecture views to check the version against a requested platform. Equality and
 * hashing follow ID when present and object identity otherwise, as in JSON_Module.
 */
package ru.garmebex.client.store.dto;

import java.util.Objects;

import ru.garmebex.remote.api.enumeration.ArchType;
import ru.garmebex.remote.api.enumeration.OsType;
import ru.garmebex.remote.api.enumeration.ProviderType;

public class JSON_ModuleVersion {

	private Long ID;

	private Long MODULE_ID;

	private String VERS;

	private String API_VERSION;

	/**
	 * Stored here as an Integer index, where JSON_Module keeps the provider as a String.
	 */
	private Integer PROVIDER;

	private Integer OS;

	private Integer ARCH;

	private String CONTENT_URL;

	private Long CONTENT_SIZE;

	private String CONTENT_HASH;

	private Long CREATOR_ID;

	private Long CREATED;

	private Long VERSION;

	private Long DELETED;

	public JSON_ModuleVersion(Long ID, Long MODULE_ID, String VERS, String API_VERSION, Integer PROVIDER, Integer OS, Integer ARCH, String CONTENT_URL, Long CONTENT_SIZE, String CONTENT_HASH, Long CREATOR_ID, Long CREATED, Long VERSION, Long DELETED) {
		this.ID = ID;
		this.MODULE_ID = MODULE_ID;
		this.VERS = VERS;
		this.API_VERSION = API_VERSION;
		this.PROVIDER = PROVIDER;
		this.OS = OS;
		this.ARCH = ARCH;
		this.CONTENT_URL = CONTENT_URL;
		this.CONTENT_SIZE = CONTENT_SIZE;
		this.CONTENT_HASH = CONTENT_HASH;
		this.CREATOR_ID = CREATOR_ID;
		this.CREATED = CREATED;
		this.VERSION = VERSION;
		this.DELETED = DELETED;
	}

	public JSON_ModuleVersion() {
		this(null, null, null, null, null, null, null, null, null, null, null, null, null, null);
	}

	public Long getID() {
		return ID;
	}

	public void setID(Long ID) {
		this.ID = ID;
	}

	public Long getMODULE_ID() {
		return MODULE_ID;
	}

	public void setMODULE_ID(Long MODULE_ID) {
		this.MODULE_ID = MODULE_ID;
	}

	public String getVERS() {
		return VERS;
	}

	public void setVERS(String VERS) {
		this.VERS = VERS;
	}

	public String getAPI_VERSION() {
		return API_VERSION;
	}

	public void setAPI_VERSION(String API_VERSION) {
		this.API_VERSION = API_VERSION;
	}

	public Integer getPROVIDER() {
		return PROVIDER;
	}

	public void setPROVIDER(Integer PROVIDER) {
		this.PROVIDER = PROVIDER;
	}

	/**
	 * Looks up the constant by declaration position, so PROVIDER = 0 gives the first ProviderType
	 * constant; null fails on unboxing and an out-of-range index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public ProviderType getPROVIDERAsType() {
		return ProviderType.values()[PROVIDER];
	}

	public Integer getOS() {
		return OS;
	}

	public void setOS(Integer OS) {
		this.OS = OS;
	}


	/**
	 * Same positional lookup against OsType; reordering the enum constants changes which type each
	 * stored number maps to.
	 */
	public OsType getOSAsType(){
		return OsType.values()[OS];
	}


	public Integer getARCH() {
		return ARCH;
	}

	public void setARCH(Integer ARCH) {
		this.ARCH = ARCH;
	}


	public ArchType getARCHAsType(){
		return ArchType.values()[ARCH];
	}

	public String getCONTENT_URL() {
		return CONTENT_URL;
	}

	public void setCONTENT_URL(String CONTENT_URL) {
		this.CONTENT_URL = CONTENT_URL;
	}

	public Long getCONTENT_SIZE() {
		return CONTENT_SIZE;
	}

	public void setCONTENT_SIZE(Long CONTENT_SIZE) {
		this.CONTENT_SIZE = CONTENT_SIZE;
	}

	public String getCONTENT_HASH() {
		return CONTENT_HASH;
	}

	public void setCONTENT_HASH(String CONTENT_HASH) {
		this.CONTENT_HASH = CONTENT_HASH;
	}

	public Long getCREATOR_ID() {
		return CREATOR_ID;
	}

	public void setCREATOR_ID(Long CREATOR_ID) {
		this.CREATOR_ID = CREATOR_ID;
	}

	public Long getCREATED() {
		return CREATED;
	}

	public void setCREATED(Long CREATED) {
		this.CREATED = CREATED;
	}

	public Long getVERSION() {
		return VERSION;
	}

	public void setVERSION(Long VERSION) {
		this.VERSION = VERSION;
	}

	public Long getDELETED() {
		return DELETED;
	}

	public void setDELETED(Long DELETED) {
		this.DELETED = DELETED;
	}

	/**
	 * Equal IDs mean equal; with both IDs null only the same instance matches, and with one null
	 * the result is false.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		JSON_ModuleVersion that = (JSON_ModuleVersion) o;
		return getID() == null && that.getID() == null ? super.equals(o) : Objects.equals(getID(), that.getID());
	}

	/**
	 * Keeps to equals by hashing the ID when set, e.g. ID 7 gives 31 + 7 = 38, else the identity
	 * hash; keep ID fixed while the instance is held in a hash-based collection.
	 */
	@Override
	public int hashCode() {
		return getID() != null ? Objects.hash(getID()) : super.hashCode();
	}

	/**
	 * Checks OS first and, through the short-circuit &&, evaluates the architecture only when the
	 * OS check passes; both stored values must be non-null valid positions or the lookups throw.
	 */
	public Boolean isCompatible(OsType osType, ArchType archType) {
		return getOSAsType().isCompatible(osType) && getARCHAsType().isCompatible(archType);
	}

}
