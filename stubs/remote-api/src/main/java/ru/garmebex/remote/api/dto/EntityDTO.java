/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.dto;

import java.io.Serializable;
import java.util.Objects;

/**
 * A stored entity: two copies with the same id are equal, whatever else they hold.
 */
public abstract class EntityDTO implements Serializable {
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return id != null && o != null && o.getClass() == getClass() && id.equals(((EntityDTO) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
