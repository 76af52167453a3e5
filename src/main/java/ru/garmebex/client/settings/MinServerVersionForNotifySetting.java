/*
 * Mutable holder pairing an address with a version string and the time of its last check, each
 * stored as given. The no-arg constructor leaves all three fields null, and timeLastCheck is a
 * boxed Long that callers must null-check before unboxing.
 */
package ru.garmebex.client.settings;

public class MinServerVersionForNotifySetting {
    private String address;
    private String ver;
    private Long timeLastCheck;

    public MinServerVersionForNotifySetting(String address, String ver, Long timeLastCheck) {
        this.address = address;
        this.ver = ver;
        this.timeLastCheck = timeLastCheck;
    }

    public MinServerVersionForNotifySetting() {
        this(null, null, null);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public Long getTimeLastCheck() {
        return timeLastCheck;
    }

    public void setTimeLastCheck(Long timeLastCheck) {
        this.timeLastCheck = timeLastCheck;
    }
}
