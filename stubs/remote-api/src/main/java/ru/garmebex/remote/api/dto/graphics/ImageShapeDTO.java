/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.dto.graphics;

import java.awt.Color;
import java.awt.Point;

import ru.garmebex.remote.api.dto.ContainerDTO;

/**
 * A shape drawn as a picture of the given size.
 */
public abstract class ImageShapeDTO extends ShapeDTO {
    private final Integer widthImg;
    private final Integer heightImg;
    private final byte[] imageBytes;

    protected ImageShapeDTO(Long id, String name, ContainerDTO container, Long parentId, Point point, Point size, Point offset,
                            Color color, Float strokeWidth, String description, Object unset1, Object unset2,
                            Integer widthImg, Integer heightImg, byte[] imageBytes) {
        super(id, name, container, parentId, point, size, offset, color, strokeWidth, description, unset1, unset2);
        this.widthImg = widthImg;
        this.heightImg = heightImg;
        this.imageBytes = imageBytes;
    }

    public Integer getWidthImg() {
        return widthImg;
    }

    public Integer getHeightImg() {
        return heightImg;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }
}
