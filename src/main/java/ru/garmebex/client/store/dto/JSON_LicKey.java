/*
 * Represents one license key: its ID, UUID, creator, LTYPE code, user, CREATED and EXECUTED
 * numbers, and two lists of JSON_LicKeyElement entries for applications and modules. The list
 * getters never return null; they substitute an immutable empty list. getLTYPEAsEnum turns the
 * stored integer into a LicenseType by position. Equality uses ID only, and unlike the other
 * ID-keyed classes here, two keys with null IDs compare equal.
 */
package ru.garmebex.client.store.dto;

import java.util.List;
import java.util.Objects;

public class JSON_LicKey {
    private Long ID;
    private String UUID;
    private Long CREATOR_ID;
    private Integer LTYPE;
    private Long USER_ID;
    private Long CREATED;
    private Long EXECUTED;
    private List<JSON_LicKeyElement> elementApplications;
    private List<JSON_LicKeyElement> elementModules;

    public JSON_LicKey(Long ID, String UUID, Long CREATOR_ID, Integer LTYPE, Long USER_ID, Long CREATED,
                       Long EXECUTED, List<JSON_LicKeyElement> elementApplications, List<JSON_LicKeyElement> elementModules) {
        this.ID = ID;
        this.UUID = UUID;
        this.CREATOR_ID = CREATOR_ID;
        this.LTYPE = LTYPE;
        this.USER_ID = USER_ID;
        this.CREATED = CREATED;
        this.EXECUTED = EXECUTED;
        this.elementApplications = elementApplications;
        this.elementModules = elementModules;
    }

    public JSON_LicKey() {
        this(null, null, null, null, null, null, null, null, null);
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

    public Long getCREATOR_ID() {
        return CREATOR_ID;
    }

    public void setCREATOR_ID(Long CREATOR_ID) {
        this.CREATOR_ID = CREATOR_ID;
    }

    public Integer getLTYPE() {
        return LTYPE;
    }

    public void setLTYPE(Integer LTYPE) {
        this.LTYPE = LTYPE;
    }

    public LicenseType getLTYPEAsEnum() {
        // LTYPE is used as an ordinal index into LicenseType.values(), so 0 maps to the first
        // constant. A negative value, or one at or beyond the constant count, throws
        // ArrayIndexOutOfBoundsException. Reordering the enum constants changes every mapping.
        return (LTYPE != null) ? LicenseType.values()[LTYPE] : null;
    }

    public Long getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(Long USER_ID) {
        this.USER_ID = USER_ID;
    }

    public Long getCREATED() {
        return CREATED;
    }

    public void setCREATED(Long CREATED) {
        this.CREATED = CREATED;
    }

    public Long getEXECUTED() {
        return EXECUTED;
    }

    public void setEXECUTED(Long EXECUTED) {
        this.EXECUTED = EXECUTED;
    }

    public List<JSON_LicKeyElement> getElementApplications() {
        // A non-null list is returned as the live field, so edits through it change this object.
        // The null fallback List.of() is immutable and throws UnsupportedOperationException on
        // add.
        return (elementApplications != null) ? elementApplications : List.of();
    }

    public void setElementApplications(List<JSON_LicKeyElement> elementApplications) {
        this.elementApplications = elementApplications;
    }

    public List<JSON_LicKeyElement> getElementModules() {
        return (elementModules != null) ? elementModules : List.of();
    }

    public void setElementModules(List<JSON_LicKeyElement> elementModules) {
        this.elementModules = elementModules;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        JSON_LicKey that = (JSON_LicKey) o;
        // Objects.equals treats two nulls as equal, so any two ID-less keys are equal and collapse
        // to one entry in a HashSet.
        return Objects.equals(this.ID, that.ID);
    }

    @Override
    public int hashCode() {
        // Objects.hash(ID) gives 31 for a null ID and 31 + ID.hashCode() otherwise, for example 31
        // + 4 = 35 for ID 4.
        return Objects.hash(ID);
    }
}
