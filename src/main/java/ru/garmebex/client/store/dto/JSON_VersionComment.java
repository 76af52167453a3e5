/*
 * Holds one localized comment text tied to version ids, together with a version number. The
 * constructors chain, so all fields are assigned in a single place.
 */
package ru.garmebex.client.store.dto;

public class JSON_VersionComment {

    /**
     * Both id fields are nullable, and nothing here requires exactly one of them to be set.
     */
    private Long APPLICATION_VERSION_ID;
    private Long MODULES_VERSION_ID;
    private String LOCALE;
    private String VALUE1;
    private Long VERSION;

    public JSON_VersionComment(Long APPLICATION_VERSION_ID, Long MODULES_VERSION_ID, String LOCALE, String VALUE1, Long VERSION) {
        this.APPLICATION_VERSION_ID = APPLICATION_VERSION_ID;
        this.MODULES_VERSION_ID = MODULES_VERSION_ID;
        this.LOCALE = LOCALE;
        this.VALUE1 = VALUE1;
        this.VERSION = VERSION;
    }

    /**
     * Only the locale and text are filled; both ids and VERSION stay null until their setters run.
     */
    public JSON_VersionComment(String LOCALE, String VALUE1) {
        this(null, null, LOCALE, VALUE1, null);
    }

    public JSON_VersionComment() {
        // Chains through the two-argument constructor, so all five fields end up null.
        this(null, null);
    }

    public Long getAPPLICATION_VERSION_ID() {
        return APPLICATION_VERSION_ID;
    }

    public void setAPPLICATION_VERSION_ID(Long APPLICATION_VERSION_ID) {
        this.APPLICATION_VERSION_ID = APPLICATION_VERSION_ID;
    }

    public Long getMODULES_VERSION_ID() {
        return MODULES_VERSION_ID;
    }

    public void setMODULES_VERSION_ID(Long MODULES_VERSION_ID) {
        this.MODULES_VERSION_ID = MODULES_VERSION_ID;
    }

    public String getLOCALE() {
        return LOCALE;
    }

    public void setLOCALE(String LOCALE) {
        this.LOCALE = LOCALE;
    }

    public String getVALUE1() {
        return VALUE1;
    }

    public void setVALUE1(String VALUE1) {
        this.VALUE1 = VALUE1;
    }

    public Long getVERSION() {
        return VERSION;
    }

    public void setVERSION(Long VERSION) {
        this.VERSION = VERSION;
    }
}
