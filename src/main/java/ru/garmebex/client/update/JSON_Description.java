/*
 * Holds one localized description, a locale code paired with its text, read by Gson as part of a
 * version entry.
 */
package ru.garmebex.client.update;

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
