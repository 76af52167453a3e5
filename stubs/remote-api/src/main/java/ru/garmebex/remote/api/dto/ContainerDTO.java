/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.dto;

/**
 * A container of module configurations, applications and other containers.
 */
public class ContainerDTO extends EntityDTO {
    private ContainerDTO parent;
    private String name;
    private Boolean enable = Boolean.TRUE;

    public ContainerDTO(ContainerDTO parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    public ContainerDTO(Long id) {
        setId(id);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ContainerDTO getParent() {
        return parent;
    }

    public void setParent(ContainerDTO parent) {
        this.parent = parent;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    @Override
    public String toString() {
        return getId() + ":" + name;
    }
}
