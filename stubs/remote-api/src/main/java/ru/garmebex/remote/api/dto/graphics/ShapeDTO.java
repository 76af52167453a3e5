/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.dto.graphics;

import java.awt.Color;
import java.awt.Point;

import ru.garmebex.remote.api.dto.ContainerDTO;
import ru.garmebex.remote.api.dto.EntityDTO;

/**
 * A saved shape of the designer's diagram: its place relative to its parent shape, size, colour,
 * stroke and description.
 */
public abstract class ShapeDTO extends EntityDTO implements Cloneable {
    private final String name;
    private final ContainerDTO container;
    private final Long parentId;
    private final Point point;
    private final Point size;
    private final Point offset;
    private final Color color;
    private final Float strokeWidth;
    private final String description;

    /**
     * The last two values are options the client never sets (always null).
     */
    protected ShapeDTO(Long id, String name, ContainerDTO container, Long parentId, Point point, Point size, Point offset,
                       Color color, Float strokeWidth, String description, Object unset1, Object unset2) {
        setId(id);
        this.name = name;
        this.container = container;
        this.parentId = parentId;
        this.point = point;
        this.size = size;
        this.offset = offset;
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public ContainerDTO getContainer() {
        return container;
    }

    public Long getParentId() {
        return parentId;
    }

    public Point getPoint() {
        return point;
    }

    public Point getSize() {
        return size;
    }

    public Color getColor() {
        return color;
    }

    public Float getStrokeWidth() {
        return strokeWidth;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public ShapeDTO clone() throws CloneNotSupportedException {
        return (ShapeDTO) super.clone();
    }
}
