/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.dto.execution;

import java.util.ArrayList;
import java.util.List;

import ru.garmebex.remote.api.dto.EntityDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationDTO;
import ru.garmebex.remote.api.enumeration.TriggerType;

/**
 * A named way to run a configuration: the child contexts it runs in order, the configurations it
 * manages, the contexts it hands on to, and what triggers it.
 */
public class ExecutionContextDTO extends EntityDTO {
    private ModuleConfigurationDTO configuration;
    private String name;
    private String type;
    private Boolean enable = Boolean.TRUE;
    private List<ExecutionContextDTO> executionContextList;
    private List<ModuleConfigurationDTO> managedConfigurationList;
    private List<ExecutionContextDTO> nextExecutionContextList;
    private TriggerType triggerType;

    public ExecutionContextDTO(ModuleConfigurationDTO configuration, String name, String type) {
        this(configuration, name, type, null, null, null);
    }

    public ExecutionContextDTO(ModuleConfigurationDTO configuration, String name, String type,
                               List<ExecutionContextDTO> executionContextList,
                               List<ModuleConfigurationDTO> managedConfigurationList,
                               List<ExecutionContextDTO> nextExecutionContextList) {
        this.configuration = configuration;
        this.name = name;
        this.type = type;
        this.executionContextList = executionContextList != null ? new ArrayList<>(executionContextList) : new ArrayList<>();
        this.managedConfigurationList = managedConfigurationList != null ? new ArrayList<>(managedConfigurationList) : new ArrayList<>();
        this.nextExecutionContextList = nextExecutionContextList != null ? new ArrayList<>(nextExecutionContextList) : new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public ModuleConfigurationDTO getConfiguration() {
        return configuration;
    }

    public List<ExecutionContextDTO> getExecutionContextList() {
        return executionContextList;
    }

    public void setExecutionContextList(List<ExecutionContextDTO> executionContextList) {
        this.executionContextList = executionContextList;
    }

    public List<ModuleConfigurationDTO> getManagedConfigurationList() {
        return managedConfigurationList;
    }

    public void setManagedConfigurationList(List<ModuleConfigurationDTO> managedConfigurationList) {
        this.managedConfigurationList = managedConfigurationList;
    }

    public List<ExecutionContextDTO> getNextExecutionContextList() {
        return nextExecutionContextList;
    }

    public TriggerType getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(TriggerType triggerType) {
        this.triggerType = triggerType;
    }

    @Override
    public String toString() {
        return getId() + ":" + name;
    }
}
