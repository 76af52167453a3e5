/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.dto;

import java.io.Serializable;
import java.time.Instant;

/**
 * An entry of a folder: a file or a folder.
 */
public class FileDTO implements Serializable {
    private final String name;
    private final Instant lastModified;
    private final Long size;
    private final boolean directory;

    public FileDTO(String name, Instant lastModified, Long size, boolean directory) {
        this.name = name;
        this.lastModified = lastModified;
        this.size = size;
        this.directory = directory;
    }

    public String getName() {
        return name;
    }

    public Instant getLastModified() {
        return lastModified;
    }

    public Long getSize() {
        return size;
    }

    public boolean isDirectory() {
        return directory;
    }
}
