/*
 * Pairs a LOCALE string with a VALUE1 string; both start null, and the getters return them exactly
 * as set.
 */
package ru.garmebex.client.market.dto;

public class JSON_Description {
    private String LOCALE;
    private String VALUE1;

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
}
