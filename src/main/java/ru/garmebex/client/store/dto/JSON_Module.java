/*
 * Holds one module record as nullable fields filled by the full constructor or by setters, and
 * adds typed views that turn the stored provider, OS and architecture values into ProviderType,
 * OsType and ArchType. Equality and hashing follow ID when it is set and fall back to object
 * identity when it is not, so records with the same ID count as one in sets and maps.
 */
package ru.garmebex.client.store.dto;

import java.util.Objects;

import ru.garmebex.remote.api.enumeration.ArchType;
import ru.garmebex.remote.api.enumeration.OsType;
import ru.garmebex.remote.api.enumeration.ProviderType;

public class JSON_Module {

	private Long ID;

	private String UUID;

	private String ALIAS;

	private String PROVIDER;

	private Integer OS;

	private Integer ARCH;

	private Long USER_ID;

	private String IS_PRIVATE;

	private String AUTHOR;

	private String CONTACTS;

	private String HOME_PAGE;

	private Long DEVELOPERS_LIST_ID;

	private Long CREATED;

	private Long VERSION;

	private Long DELETED;

	private ContentType contentType = null;

	private Double RATING_VALUE;

	private Long RATING_COUNT;

	public JSON_Module(Long ID, String UUID, String ALIAS, String PROVIDER, Integer OS, Integer ARCH, Long USER_ID, String IS_PRIVATE, String AUTHOR, String CONTACTS, String HOME_PAGE, Long DEVELOPERS_LIST_ID, Long CREATED, Long VERSION, Long DELETED, ContentType contentType, Double RATING_VALUE,Long RATING_COUNT) {
		this.ID = ID;
		this.UUID = UUID;
		this.ALIAS = ALIAS;
		this.PROVIDER = PROVIDER;
		this.OS = OS;
		this.ARCH = ARCH;
		this.USER_ID = USER_ID;
		this.IS_PRIVATE = IS_PRIVATE;
		this.AUTHOR = AUTHOR;
		this.CONTACTS = CONTACTS;
		this.HOME_PAGE = HOME_PAGE;
		this.DEVELOPERS_LIST_ID = DEVELOPERS_LIST_ID;
		this.CREATED = CREATED;
		this.VERSION = VERSION;
		this.DELETED = DELETED;
		this.contentType = contentType;
		this.RATING_VALUE = RATING_VALUE;
		this.RATING_COUNT = RATING_COUNT;
	}

	public JSON_Module() {
		this(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,null);
	}

	public Long getID() {
		return ID;
	}

	public void setID(Long ID) {
		this.ID = ID;
	}

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String UUID) {
		this.UUID = UUID;
	}

	public String getALIAS() {
		return ALIAS;
	}

	public void setALIAS(String ALIAS) {
		this.ALIAS = ALIAS;
	}

	public String getPROVIDER() {
		return PROVIDER;
	}

	public void setPROVIDER(String PROVIDER) {
		this.PROVIDER = PROVIDER;
	}

	/**
	 * Converts the stored string through ProviderType.parse2 rather than by position, unlike OS
	 * and ARCH.
	 */
	public ProviderType getPROVIDERAsType() {
		return ProviderType.parse2(PROVIDER);
	}


	public Integer getOS() {
		return OS;
	}

	public void setOS(Integer OS) {
		this.OS = OS;
	}


	/**
	 * Picks the enum constant by declaration position: OS = 1 gives the second OsType constant, so
	 * reordering OsType changes the result; a null OS fails on unboxing and an out-of-range value
	 * throws ArrayIndexOutOfBoundsException.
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

	/**
	 * Same positional lookup as getOSAsType, against ArchType.
	 */
	public ArchType getARCHAsType(){
		return ArchType.values()[ARCH];
	}

	public Long getUSER_ID() {
		return USER_ID;
	}

	public void setUSER_ID(Long USER_ID) {
		this.USER_ID = USER_ID;
	}

	public String getIS_PRIVATE() {
		return IS_PRIVATE;
	}

	public void setIS_PRIVATE(String IS_PRIVATE) {
		this.IS_PRIVATE = IS_PRIVATE;
	}

	public String getAUTHOR() {
		return AUTHOR;
	}

	public void setAUTHOR(String AUTHOR) {
		this.AUTHOR = AUTHOR;
	}

	public String getCONTACTS() {
		return CONTACTS;
	}

	public void setCONTACTS(String CONTACTS) {
		this.CONTACTS = CONTACTS;
	}

	public String getHOME_PAGE() {
		return HOME_PAGE;
	}

	public void setHOME_PAGE(String HOME_PAGE) {
		this.HOME_PAGE = HOME_PAGE;
	}

	public Long getDEVELOPERS_LIST_ID() {
		return DEVELOPERS_LIST_ID;
	}

	public void setDEVELOPERS_LIST_ID(Long DEVELOPERS_LIST_ID) {
		this.DEVELOPERS_LIST_ID = DEVELOPERS_LIST_ID;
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

	public ContentType getContentType() {
		return contentType;
	}

	public void setContentType(ContentType contentType) {
		this.contentType = contentType;
	}

	public Double getRATING_VALUE() {
		return RATING_VALUE;
	}

	public void setRATING_VALUE(Double RATING_VALUE) {
		this.RATING_VALUE = RATING_VALUE;
	}

	public Long getRATING_COUNT() {
		return RATING_COUNT;
	}

	public void setRATING_COUNT(Long RATING_COUNT) {
		this.RATING_COUNT = RATING_COUNT;
	}

	/**
	 * Two instances are equal when their IDs are equal; if both IDs are null it defers to
	 * Object.equals, which is true only for the same instance, and if just one is null the result
	 * is false; the getClass check keeps subclasses from ever equaling this class.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		JSON_Module that = (JSON_Module) o;
		return getID() == null && that.getID() == null ? super.equals(o) : Objects.equals(getID(), that.getID());
	}

	/**
	 * Matches equals: with ID 5 the result is Objects.hash(5L) = 31 + 5 = 36, and without an ID
	 * the identity hash is used; the hash changes when ID is set, so keep ID fixed while the
	 * instance sits in a hash-based set or map.
	 */
	@Override
	public int hashCode() {
		return getID() != null ? Objects.hash(getID()) : super.hashCode();
	}

}
