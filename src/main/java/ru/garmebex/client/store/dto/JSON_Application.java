/*
 * Carries one application record as a mutable bean of boxed fields, so any field may be null. The
 * full constructor assigns every value by position, the no-arg constructor passes all nulls to it,
 * and each getter/setter pair reads or replaces one field without checks. Equality and hashing
 * look only at ID. Two records with the same non-null ID are equal whatever their other fields
 * hold, and records without an ID fall back to object identity.
 */
package ru.garmebex.client.store.dto;

import java.util.Objects;

public class JSON_Application {
    /**
     * This is the only field consulted by equals and hashCode. Changing it while the object is
     * held in a HashSet or used as a HashMap key changes its hash, and lookups will then miss the
     * entry.
     */
    private Long ID;
    private String NAME;
    private String ALIAS;
    private Long PARENT_ID;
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
    private ContentType contentType;
    private String uuid;
    private Double RATING_VALUE;
    private Long RATING_COUNT;

    /**
     * Takes nineteen parameters in field order. Many neighbours share a type (Long, String), so
     * swapped arguments still compile; match the order of the fields above.
     */
    public JSON_Application(Long ID, String NAME, String ALIAS, Long PARENT_ID, Integer OS, Integer ARCH, Long USER_ID, String IS_PRIVATE, String AUTHOR, String CONTACTS, String HOME_PAGE, Long DEVELOPERS_LIST_ID, Long CREATED, Long VERSION, Long DELETED, ContentType contentType, String uuid, Double RATING_VALUE, Long RATING_COUNT) {
        this.ID = ID;
        this.NAME = NAME;
        this.ALIAS = ALIAS;
        this.PARENT_ID = PARENT_ID;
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
        this.uuid = uuid;
        this.RATING_VALUE = RATING_VALUE;
        this.RATING_COUNT = RATING_COUNT;
    }

    public JSON_Application() {
        // Every field starts null, including contentType and the rating pair, so callers must
        // null-check before unboxing a getter's result into a primitive.
        this(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    }
    
    public Long getID() {
        return ID;
    }

    public void setID(Long ID) {
        this.ID = ID;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getALIAS() {
        return ALIAS;
    }

    public void setALIAS(String ALIAS) {
        this.ALIAS = ALIAS;
    }

    public Long getPARENT_ID() {
        return PARENT_ID;
    }

    public void setPARENT_ID(Long PARENT_ID) {
        this.PARENT_ID = PARENT_ID;
    }

    public Integer getOS() {
        return OS;
    }

    public void setOS(Integer OS) {
        this.OS = OS;
    }

    public Integer getARCH() {
        return ARCH;
    }

    public void setARCH(Integer ARCH) {
        this.ARCH = ARCH;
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

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // JSON_Application.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        JSON_Application that = (JSON_Application) o;
        // When both IDs are null this reaches Object.equals, which is identity, and identity was
        // already handled above, so two distinct ID-less records are unequal. When only one ID is
        // null, Objects.equals returns false.
        return (this.getID() == null && that.getID() == null) ? super.equals(o) : Objects.equals(this.getID(), that.getID());
    }

    @Override
    public int hashCode() {
        // Example: ID 5 gives Objects.hash(5L) = 31 * 1 + 5 = 36, so equal IDs always hash alike.
        return (this.getID() != null) ? Objects.hash(this.getID()) : super.hashCode(); // if ID==null return hashCode for equals by link
    }
}
