/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.dto.cfg;

import ru.garmebex.remote.api.dto.EntityDTO;

/**
 * One setting of a configuration, as the module defines it; its value is kept as text.
 */
public class ModuleConfigurationSettingDTO extends EntityDTO {
    private final ModuleConfigurationDTO configuration;
    private final String name;
    private String value;

    public ModuleConfigurationSettingDTO(ModuleConfigurationDTO configuration, String name, String value) {
        this.configuration = configuration;
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public ModuleConfigurationDTO getConfiguration() {
        return configuration;
    }

    public String getValue() {
        return value;
    }

    /**
     * Takes text or a number; a number is kept as its text.
     */
    public void setValue(Object value) {
        this.value = value != null ? value.toString() : null;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
