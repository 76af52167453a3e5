/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.dto.cfg;

import ru.garmebex.remote.api.dto.EntityDTO;

/**
 * A named value that a configuration keeps between runs.
 */
public class ModuleConfigurationVariableDTO extends EntityDTO {
    private final ModuleConfigurationDTO configuration;
    private final String name;
    private String value;

    public ModuleConfigurationVariableDTO(ModuleConfigurationDTO configuration, String name, String value) {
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

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
