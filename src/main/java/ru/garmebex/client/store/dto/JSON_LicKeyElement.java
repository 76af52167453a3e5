/*
 * Ties one entry, identified by LIC_KEY_ID, to an APPLICATION_ID and a MODULE_ID. All three are
 * nullable Longs, and with no equals override, instances compare by identity.
 */
package ru.garmebex.client.store.dto;

public class JSON_LicKeyElement {
    private Long LIC_KEY_ID;
    private Long APPLICATION_ID;
    private Long MODULE_ID;

    /**
     * All three parameters are Long, so swapped arguments still compile; keep the order key,
     * application, module.
     */
    public JSON_LicKeyElement(Long LIC_KEY_ID, Long APPLICATION_ID, Long MODULE_ID) {
        this.LIC_KEY_ID = LIC_KEY_ID;
        this.APPLICATION_ID = APPLICATION_ID;
        this.MODULE_ID = MODULE_ID;
    }

    public JSON_LicKeyElement() {
        this(null, null, null);
    }

    public Long getLIC_KEY_ID() {
        return LIC_KEY_ID;
    }

    public void setLIC_KEY_ID(Long LIC_KEY_ID) {
        this.LIC_KEY_ID = LIC_KEY_ID;
    }

    public Long getAPPLICATION_ID() {
        return APPLICATION_ID;
    }

    public void setAPPLICATION_ID(Long APPLICATION_ID) {
        this.APPLICATION_ID = APPLICATION_ID;
    }

    public Long getMODULE_ID() {
        return MODULE_ID;
    }

    public void setMODULE_ID(Long MODULE_ID) {
        this.MODULE_ID = MODULE_ID;
    }
}
