/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.dto.graphics;

import java.awt.Color;
import java.awt.Point;

import ru.garmebex.remote.api.dto.ContainerDTO;

/**
 * The picture of a container on the diagram.
 */
public class ContainerShapeDTO extends ImageShapeDTO {
    private final ContainerDTO containerDTO;

    public ContainerShapeDTO(Long id, String name, ContainerDTO container, Long parentId, Point point, Point size, Point offset,
                             Color color, Float strokeWidth, String description, Object unset1, Object unset2,
                             Integer widthImg, Integer heightImg, byte[] imageBytes, ContainerDTO containerDTO) {
        super(id, name, container, parentId, point, size, offset, color, strokeWidth, description, unset1, unset2, widthImg, heightImg, imageBytes);
        this.containerDTO = containerDTO;
    }

    public ContainerDTO getContainerDTO() {
        return containerDTO;
    }
}
