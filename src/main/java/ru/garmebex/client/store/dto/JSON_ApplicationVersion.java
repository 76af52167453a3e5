/*
 * Describes one application version: the APPLICATION_ID it belongs to, a VERS label, content URL,
 * size and hash fields, and creator and bookkeeping numbers. All fields are boxed and nullable.
 * They are set by position through the ten-argument constructor or one at a time through setters.
 * Identity follows the same ID-only rule as JSON_Application: equal non-null IDs mean equal
 * objects, and an ID-less instance equals only itself.
 */
package ru.garmebex.client.store.dto;

import java.util.Objects;

public class JSON_ApplicationVersion {
    /**
     * This is the sole key for equals and hashCode, so do not change it while the object is inside
     * a hashed collection.
     */
    private Long ID;
    private Long APPLICATION_ID;
    private String VERS;
    private String CONTENT_URL;
    private Long CONTENT_SIZE;
    private String CONTENT_HASH;
    private Long CREATOR_ID;
    private Long CREATED;
    /**
     * VERSION is a Long and separate from the String VERS. The constructor takes VERS third and
     * VERSION ninth.
     */
    private Long VERSION;
    private Long DELETED;

    /**
     * Takes ten values in field order. Adjacent Long parameters such as CREATOR_ID, CREATED and
     * VERSION compile even when swapped.
     */
    public JSON_ApplicationVersion(Long ID, Long APPLICATION_ID, String VERS, String CONTENT_URL, Long CONTENT_SIZE, String CONTENT_HASH, Long CREATOR_ID, Long CREATED, Long VERSION, Long DELETED) {
        this.ID = ID;
        this.APPLICATION_ID = APPLICATION_ID;
        this.VERS = VERS;
        this.CONTENT_URL = CONTENT_URL;
        this.CONTENT_SIZE = CONTENT_SIZE;
        this.CONTENT_HASH = CONTENT_HASH;
        this.CREATOR_ID = CREATOR_ID;
        this.CREATED = CREATED;
        this.VERSION = VERSION;
        this.DELETED = DELETED;
    }

    public JSON_ApplicationVersion() {
        this(null, null, null, null, null, null, null, null, null, null);
    }

    public Long getID() {
        return ID;
    }

    public void setID(Long ID) {
        this.ID = ID;
    }

    public Long getAPPLICATION_ID() {
        return APPLICATION_ID;
    }

    public void setAPPLICATION_ID(Long APPLICATION_ID) {
        this.APPLICATION_ID = APPLICATION_ID;
    }

    public String getVERS() {
        return VERS;
    }

    public void setVERS(String VERS) {
        this.VERS = VERS;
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
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so subclass instances never compare equal to this
        // class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        JSON_ApplicationVersion that = (JSON_ApplicationVersion) o;
        // Example: IDs 7 and 7 are equal even if VERS differs. IDs 7 and null are unequal. Two
        // nulls reach identity, which was already ruled out above, so they are unequal.
        return (this.getID() == null && that.getID() == null) ? super.equals(o) : Objects.equals(this.getID(), that.getID());
    }

    @Override
    public int hashCode() {
        // Objects.hash(7L) yields 31 + 7 = 38, which keeps the hash consistent with the ID-based
        // equals.
        return (this.getID() != null) ? Objects.hash(this.getID()) : super.hashCode(); // if ID==null return hashCode for equals by link
    }
}
