package ru.garmebex.client.settings;

import java.util.Date;

/**
 * One local setting: a name and its text value. The id is given by the settings file when the
 * setting is first stored; version is the time it was last saved.
 */
public class Setting {
    private Long id;
    private String name;
    private String value;
    private Date version;

    public Setting(Long id, String name, String value, Date version) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.version = version;
    }

    /**
     * Leaves all four fields null.
     */
    public Setting() {
        this(null, null, null, null);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Date getVersion() {
        return version;
    }

    public void setVersion(Date version) {
        this.version = version;
    }
}
