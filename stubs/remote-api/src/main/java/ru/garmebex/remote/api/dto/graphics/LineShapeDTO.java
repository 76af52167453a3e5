/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.dto.graphics;

import java.awt.Color;
import java.awt.Point;

import ru.garmebex.remote.api.dto.ContainerDTO;

/**
 * A line from its point, by its size (which may be negative), with a text and arrow heads.
 */
public class LineShapeDTO extends ShapeDTO {
    private final String text;
    private final Boolean showArrow1;
    private final Boolean showArrow2;

    public LineShapeDTO(Long id, String name, ContainerDTO container, Long parentId, Point point, Point size, Point offset,
                        Color color, Float strokeWidth, String description, Object unset1, Object unset2,
                        String text, Boolean showArrow1, Boolean showArrow2) {
        super(id, name, container, parentId, point, size, offset, color, strokeWidth, description, unset1, unset2);
        this.text = text;
        this.showArrow1 = showArrow1;
        this.showArrow2 = showArrow2;
    }

    public String getText() {
        return text;
    }

    public Boolean getShowArrow1() {
        return showArrow1;
    }

    public Boolean getShowArrow2() {
        return showArrow2;
    }
}
