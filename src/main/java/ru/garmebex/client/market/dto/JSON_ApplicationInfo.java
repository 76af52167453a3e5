/*
 * Holds one application record in upper-case fields plus a separate appId, built through the full
 * constructor or field by field after the no-arg one. The getters for parent name, author,
 * contacts, homepage and categories turn null or the literal text "NULL" into an empty string. Id,
 * name, UUID, version, parent id and appId come back as stored, possibly null.
 */
package ru.garmebex.client.market.dto;

public class JSON_ApplicationInfo {
    private Long ID;
    private String NAME;
    private String UUID;
    private String VER;
    private Long PARENT_ID;
    private String PARENT_NAME;
    private String AUTHOR;
    private String CONTACTS;
    private String HOMEPAGE;
    private String CATEGORIES;

    /**
     * appId is not a constructor argument and starts null; only setAppId changes it.
     */
    private Long appId;

    /**
     * UUID has no parameter of its own: it is set to NAME here and differs from it only after
     * setUUID.
     */
    public JSON_ApplicationInfo(Long ID, String NAME, String VER, Long PARENT_ID, String PARENT_NAME, String AUTHOR,
                                String CONTACTS, String HOMEPAGE, String CATEGORIES) {
        this.ID = ID;
        this.NAME = NAME;
        this.UUID = NAME;
        this.PARENT_ID = PARENT_ID;
        this.PARENT_NAME = PARENT_NAME;
        this.AUTHOR = AUTHOR;
        this.CONTACTS = CONTACTS;
        this.HOMEPAGE = HOMEPAGE;
        this.CATEGORIES = CATEGORIES;
        this.appId = null;
        this.VER = VER;
    }

    /**
     * Every field, appId included, starts null.
     */
    public JSON_ApplicationInfo(){
        this(null,null,null,null, null,null,null,null,null);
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

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getVER() {
        return VER;
    }

    public void setVER(String VER) {
        this.VER = VER;
    }

    public Long getPARENT_ID() {
        return PARENT_ID;
    }

    public void setPARENT_ID(Long PARENT_ID) {
        this.PARENT_ID = PARENT_ID;
    }

    public String getPARENT_NAME() {
        // Setters store raw values, so after setPARENT_NAME("NULL") this getter returns "", not
        // the value that was set.
        return PARENT_NAME == null || PARENT_NAME.equals("NULL") ? "" : PARENT_NAME;
    }

    public void setPARENT_NAME(String PARENT_NAME) {
        this.PARENT_NAME = PARENT_NAME;
    }

    public String getAUTHOR() {
        return AUTHOR == null || AUTHOR.equals("NULL") ? "" : AUTHOR;
    }

    public void setAUTHOR(String AUTHOR) {
        this.AUTHOR = AUTHOR;
    }

    public String getCONTACTS() {
        return CONTACTS == null || CONTACTS.equals("NULL") ? "" : CONTACTS;
    }

    public void setCONTACTS(String CONTACTS) {
        this.CONTACTS = CONTACTS;
    }

    public String getHOMEPAGE() {
        return HOMEPAGE == null || HOMEPAGE.equals("NULL") ? "" : HOMEPAGE;
    }

    public void setHOMEPAGE(String HOMEPAGE) {
        this.HOMEPAGE = HOMEPAGE;
    }

    public String getCATEGORIES() {
        return CATEGORIES == null || CATEGORIES.equals("NULL") ? "" : CATEGORIES;
    }

    public void setCATEGORIES(String CATEGORIES) {
        this.CATEGORIES = CATEGORIES;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }
}
