/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.dto.graphics;

import java.awt.Color;
import java.awt.Point;

import ru.garmebex.remote.api.dto.ContainerDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationDTO;

/**
 * The picture of a module configuration on the diagram.
 */
public class ModuleConfigurationShapeDTO extends ImageShapeDTO {
    private final ModuleConfigurationDTO moduleConfigurationDTO;

    public ModuleConfigurationShapeDTO(Long id, String name, ContainerDTO container, Long parentId, Point point, Point size, Point offset,
                                       Color color, Float strokeWidth, String description, Object unset1, Object unset2,
                                       Integer widthImg, Integer heightImg, byte[] imageBytes, ModuleConfigurationDTO moduleConfigurationDTO) {
        super(id, name, container, parentId, point, size, offset, color, strokeWidth, description, unset1, unset2, widthImg, heightImg, imageBytes);
        this.moduleConfigurationDTO = moduleConfigurationDTO;
    }

    public ModuleConfigurationDTO getModuleConfigurationDTO() {
        return moduleConfigurationDTO;
    }
}
