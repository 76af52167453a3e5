/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.dto.graphics;

import java.awt.Color;
import java.awt.Point;

import ru.garmebex.remote.api.dto.ContainerDTO;
import ru.garmebex.remote.api.dto.app.ApplicationDTO;

/**
 * The picture of an application on the diagram.
 */
public class ApplicationShapeDTO extends ImageShapeDTO {
    private final ApplicationDTO applicationDTO;

    public ApplicationShapeDTO(Long id, String name, ContainerDTO container, Long parentId, Point point, Point size, Point offset,
                               Color color, Float strokeWidth, String description, Object unset1, Object unset2,
                               Integer widthImg, Integer heightImg, byte[] imageBytes, ApplicationDTO applicationDTO) {
        super(id, name, container, parentId, point, size, offset, color, strokeWidth, description, unset1, unset2, widthImg, heightImg, imageBytes);
        this.applicationDTO = applicationDTO;
    }

    public ApplicationDTO getApplicationDTO() {
        return applicationDTO;
    }
}
