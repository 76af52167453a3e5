/*
 * Holds one subscription record as nullable fields: an owning id, an integer type code, a date
 * range, a size limit, a creation time and two size values. It is built either in one call or
 * empty and then filled through setters, with no checks between the fields.
 */
package ru.garmebex.client.store.dto;

public class JSON_UserSubscription {
    private Long USER_ID;
    private Integer STYPE;
    /**
     * Neither this field nor DATE_TO is checked against the other, so nothing here stops a range
     * whose start lies after its end.
     */
    private Long DATE_FROM;
    private Long DATE_TO;
    private Long MAX_SIZE_MB;
    private Long CREATED;
    private Long APP_SIZE;
    private Long MODULE_SIZE;
    /**
     * Seven of the eight arguments are Long, so a wrong argument order compiles without warning
     * and mixes up dates and sizes.
     */
    public JSON_UserSubscription(Long USER_ID, Integer STYPE, Long DATE_FROM, Long DATE_TO, Long MAX_SIZE_MB, Long CREATED, Long APP_SIZE, Long MODULE_SIZE) {
        this.USER_ID = USER_ID;
        this.STYPE = STYPE;
        this.DATE_FROM = DATE_FROM;
        this.DATE_TO = DATE_TO;
        this.MAX_SIZE_MB = MAX_SIZE_MB;
        this.CREATED = CREATED;
        this.APP_SIZE = APP_SIZE;
        this.MODULE_SIZE = MODULE_SIZE;
    }
    public JSON_UserSubscription() {
        // Every field starts null, including the dates and sizes.
        this(null,null,null,null,null,null,null,null);
    }
    public Long getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(Long USER_ID) {
        this.USER_ID = USER_ID;
    }

    public Integer getSTYPE() {
        return STYPE;
    }

    public void setSTYPE(Integer STYPE) {
        this.STYPE = STYPE;
    }

    public Long getDATE_FROM() {
        return DATE_FROM;
    }

    public void setDATE_FROM(Long DATE_FROM) {
        this.DATE_FROM = DATE_FROM;
    }

    public Long getDATE_TO() {
        return DATE_TO;
    }

    public void setDATE_TO(Long DATE_TO) {
        this.DATE_TO = DATE_TO;
    }

    public Long getMAX_SIZE_MB() {
        return MAX_SIZE_MB;
    }

    public void setMAX_SIZE_MB(Long MAX_SIZE_MB) {
        this.MAX_SIZE_MB = MAX_SIZE_MB;
    }

    public Long getCREATED() {
        return CREATED;
    }

    public void setCREATED(Long CREATED) {
        this.CREATED = CREATED;
    }
    public Long getAPP_SIZE() {
        return APP_SIZE;
    }

    public void setAPP_SIZE(Long APP_SIZE) {
        this.APP_SIZE = APP_SIZE;
    }

    public Long getMODULE_SIZE() {
        return MODULE_SIZE;
    }

    public void setMODULE_SIZE(Long MODULE_SIZE) {
        this.MODULE_SIZE = MODULE_SIZE;
    }

}
