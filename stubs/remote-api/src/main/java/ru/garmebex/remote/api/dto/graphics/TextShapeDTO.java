/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.dto.graphics;

import java.awt.Color;
import java.awt.Point;

import ru.garmebex.remote.api.dto.ContainerDTO;

/**
 * A free text of a font size.
 */
public class TextShapeDTO extends ShapeDTO {
    private final String text;
    private final Integer fontSize;

    public TextShapeDTO(Long id, String name, ContainerDTO container, Long parentId, Point point, Point size, Point offset,
                        Color color, Float strokeWidth, String description, Object unset1, Object unset2,
                        String text, Integer fontSize) {
        super(id, name, container, parentId, point, size, offset, color, strokeWidth, description, unset1, unset2);
        this.text = text;
        this.fontSize = fontSize;
    }

    public String getText() {
        return text;
    }

    public Integer getFontSize() {
        return fontSize;
    }
}
