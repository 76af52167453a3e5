package ru.garmebex.client.market.dto;

/**
 * Version record of an application. Getters return stored values unchanged, so every field may be
 * null.
 */
public class JSON_ApplicationVersionInfo {
    private Long ID;
    private String VERSION;
    private String URL;

    public Long getID() {
        return ID;
    }

    public String getVERSION() {
        return VERSION;
    }

    public String getURL() {
        return URL;
    }
}
