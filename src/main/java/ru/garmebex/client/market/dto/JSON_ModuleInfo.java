/*
 * Holds one module record: id, UUID, version, provider, and author, contacts, homepage and
 * categories text. Values come in through the full constructor or field by field after the no-arg
 * one. The getters for author, contacts, homepage and categories turn null or the literal text
 * "NULL" into an empty string. Id, UUID, version and provider come back as stored, possibly null.
 */
package ru.garmebex.client.market.dto;

public class JSON_ModuleInfo {
    private Long ID;
    private String UUID;
    private String VER;
    private String PROVIDER;
    private String AUTHOR;
    private String CONTACTS;
    private String HOMEPAGE;
    private String CATEGORIES;

    public JSON_ModuleInfo(Long ID, String UUID, String VER, String PROVIDER,
                           String AUTHOR, String CONTACTS, String HOMEPAGE, String CATEGORIES){
        this.ID = ID;
        this.UUID = UUID;
        this.VER = VER;
        this.PROVIDER = PROVIDER;
        this.AUTHOR = AUTHOR;
        this.CONTACTS = CONTACTS;
        this.HOMEPAGE = HOMEPAGE;
        this.CATEGORIES = CATEGORIES;
    }

    /**
     * All eight fields start null.
     */
    public JSON_ModuleInfo(){
        this(null,null, null, null,null,null,null,null);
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

    public String getVER() {
        return VER;
    }

    public void setVER(String VER) {
        this.VER = VER;
    }

    public String getPROVIDER() {
        return PROVIDER;
    }

    public void setPROVIDER(String PROVIDER) {
        this.PROVIDER = PROVIDER;
    }

    public String getAUTHOR() {
        // The setter keeps the raw value, so a stored "NULL" remains in the field and is only
        // hidden here; the three getters below behave the same way.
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
}
