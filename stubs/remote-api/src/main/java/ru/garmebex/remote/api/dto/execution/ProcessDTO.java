/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.dto.execution;

import java.io.Serializable;
import java.util.Date;

import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationDTO;

/**
 * A process that runs a configuration.
 */
public class ProcessDTO implements Serializable {
    private final Long id;
    private final String uuid;
    private final ModuleConfigurationDTO configuration;
    private final Date created;
    private final String state;

    public ProcessDTO(Long id, String uuid, ModuleConfigurationDTO configuration, Date created, String state) {
        this.id = id;
        this.uuid = uuid;
        this.configuration = configuration;
        this.created = created;
        this.state = state;
    }

    public Long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public ModuleConfigurationDTO getConfiguration() {
        return configuration;
    }

    public Date getCreated() {
        return created;
    }

    public String getState() {
        return state;
    }

    @Override
    public String toString() {
        return id + " " + uuid + " " + configuration + " " + state;
    }
}
