/*
 * Holds a user's profile as nullable fields: a numeric id, several name parts, a description,
 * phone text, country and a version number. It can be built in one call with all values in order,
 * or empty and then filled through setters.
 */
package ru.garmebex.client.store.dto;

public class JSON_UserProfile {
    private Long USER_ID;
    private String NICK_NAME;
    private String FIRST_NAME;
    private String SECOND_NAME;
    private String LAST_NAME;
    private String DESCRIPTION;
    private String TEL;
    private String COUNTRY;
    /**
     * This class only stores and returns the value; nothing here compares or increments it.
     */
    private Long VERSION;

    /**
     * Arguments are positional and seven of the nine are Strings, so swapping two of them, such as
     * FIRST_NAME and SECOND_NAME, still compiles and silently stores the text in the wrong field.
     */
    public JSON_UserProfile(Long USER_ID, String NICK_NAME, String FIRST_NAME, String SECOND_NAME, String LAST_NAME, String DESCRIPTION, String TEL, String COUNTRY, Long VERSION) {
        this.USER_ID = USER_ID;
        this.NICK_NAME = NICK_NAME;
        this.FIRST_NAME = FIRST_NAME;
        this.SECOND_NAME = SECOND_NAME;
        this.LAST_NAME = LAST_NAME;
        this.DESCRIPTION = DESCRIPTION;
        this.TEL = TEL;
        this.COUNTRY = COUNTRY;
        this.VERSION = VERSION;
    }
    public JSON_UserProfile() {
        // Every field starts null, so readers must allow null for any part of the profile.
        this(null,null,null,null,null,null,null,null,null);
    }
    public Long getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(Long USER_ID) {
        this.USER_ID = USER_ID;
    }

    public String getNICK_NAME() {
        return NICK_NAME;
    }

    public void setNICK_NAME(String NICK_NAME) {
        this.NICK_NAME = NICK_NAME;
    }

    public String getFIRST_NAME() {
        return FIRST_NAME;
    }

    public void setFIRST_NAME(String FIRST_NAME) {
        this.FIRST_NAME = FIRST_NAME;
    }

    public String getSECOND_NAME() {
        return SECOND_NAME;
    }

    public void setSECOND_NAME(String SECOND_NAME) {
        this.SECOND_NAME = SECOND_NAME;
    }

    public String getLAST_NAME() {
        return LAST_NAME;
    }

    public void setLAST_NAME(String LAST_NAME) {
        this.LAST_NAME = LAST_NAME;
    }

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    public void setDESCRIPTION(String DESCRIPTION) {
        this.DESCRIPTION = DESCRIPTION;
    }

    public String getTEL() {
        return TEL;
    }

    public void setTEL(String TEL) {
        this.TEL = TEL;
    }

    public String getCOUNTRY() {
        return COUNTRY;
    }

    public void setCOUNTRY(String COUNTRY) {
        this.COUNTRY = COUNTRY;
    }

    public Long getVERSION() {
        return VERSION;
    }

    public void setVERSION(Long VERSION) {
        this.VERSION = VERSION;
    }
}
