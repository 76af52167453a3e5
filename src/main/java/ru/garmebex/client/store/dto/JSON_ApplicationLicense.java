/*
 * Holds one license row: an application (ID and name), a user (ID and nick name), and LTYPE,
 * DATE_TO and CREATED as raw boxed numbers. There is no equals or hashCode override, so two
 * instances compare by identity even when all fields match. The no-arg constructor leaves every
 * field null.
 */
package ru.garmebex.client.store.dto;

public class JSON_ApplicationLicense {
    private Long APPLICATION_ID;
    private String APPLICATION_NAME;
    private Long USER_ID;
    private String NICK_NAME;
    /**
     * Kept as a raw Integer; this class does no range check or enum conversion on it.
     */
    private Integer LTYPE;
    private Long DATE_TO;
    private Long CREATED;

    /**
     * Assigns seven values in field order. The four Long and two String parameters can be swapped
     * without a compile error.
     */
    public JSON_ApplicationLicense(Long APPLICATION_ID, String APPLICATION_NAME, Long USER_ID, String NICK_NAME, Integer LTYPE, Long DATE_TO, Long CREATED) {
        this.APPLICATION_ID = APPLICATION_ID;
        this.APPLICATION_NAME = APPLICATION_NAME;
        this.USER_ID = USER_ID;
        this.NICK_NAME = NICK_NAME;
        this.LTYPE = LTYPE;
        this.DATE_TO = DATE_TO;
        this.CREATED = CREATED;
    }

    public JSON_ApplicationLicense() {
        this(null,null,null,null,null,null, null);
    }

    public Long getAPPLICATION_ID() {
        return APPLICATION_ID;
    }

    public void setAPPLICATION_ID(Long APPLICATION_ID) {
        this.APPLICATION_ID = APPLICATION_ID;
    }

    public String getAPPLICATION_NAME() {
        return APPLICATION_NAME;
    }

    public void setAPPLICATION_NAME(String APPLICATION_NAME) {
        this.APPLICATION_NAME = APPLICATION_NAME;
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

    public Integer getLTYPE() {
        return LTYPE;
    }

    public void setLTYPE(Integer LTYPE) {
        this.LTYPE = LTYPE;
    }

    public Long getDATE_TO() {
        return DATE_TO;
    }

    public void setDATE_TO(Long DATE_TO) {
        this.DATE_TO = DATE_TO;
    }

    public Long getCREATED() {
        return CREATED;
    }

    public void setCREATED(Long CREATED) {
        this.CREATED = CREATED;
    }
}
