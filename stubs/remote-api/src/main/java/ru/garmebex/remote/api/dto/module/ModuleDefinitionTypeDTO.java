/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.dto.module;

import java.io.Serializable;

/**
 * A kind of execution context that a module offers, with how many managed contexts,
 * configurations and sources one such context may have (0: none).
 */
public class ModuleDefinitionTypeDTO implements Serializable {
    private final String type;
    private final Integer maxCountManagedExecutionContexts;
    private final Integer maxCountManagedConfigurations;
    private final Integer maxCountSources;

    public ModuleDefinitionTypeDTO(String type, Integer maxCountManagedExecutionContexts, Integer maxCountManagedConfigurations, Integer maxCountSources) {
        this.type = type;
        this.maxCountManagedExecutionContexts = maxCountManagedExecutionContexts;
        this.maxCountManagedConfigurations = maxCountManagedConfigurations;
        this.maxCountSources = maxCountSources;
    }

    public String getType() {
        return type;
    }

    public Integer getMaxCountManagedExecutionContexts() {
        return maxCountManagedExecutionContexts;
    }

    public Integer getMaxCountManagedConfigurations() {
        return maxCountManagedConfigurations;
    }

    public Integer getMaxCountSources() {
        return maxCountSources;
    }
}
