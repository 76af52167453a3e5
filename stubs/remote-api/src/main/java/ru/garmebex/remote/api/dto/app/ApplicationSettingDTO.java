/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.dto.app;

import java.io.Serializable;

import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationSettingDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationVariableDTO;

/**
 * A setting that an application shows to its user: one configuration setting or one variable.
 */
public class ApplicationSettingDTO implements Serializable {
    private final ModuleConfigurationSettingDTO setting;
    private final ModuleConfigurationVariableDTO variable;

    public ApplicationSettingDTO(ModuleConfigurationSettingDTO setting, ModuleConfigurationVariableDTO variable) {
        this.setting = setting;
        this.variable = variable;
    }

    public ModuleConfigurationSettingDTO getSetting() {
        return setting;
    }

    public ModuleConfigurationVariableDTO getVariable() {
        return variable;
    }
}
