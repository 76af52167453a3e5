/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.dto.graphics;

import java.awt.Color;
import java.awt.Point;

import ru.garmebex.remote.api.dto.ContainerDTO;

/**
 * A file kept on the diagram, with its content.
 */
public class FileShapeDTO extends ShapeDTO {
    private final String nameFile;
    private final byte[] data;

    public FileShapeDTO(Long id, String name, ContainerDTO container, Long parentId, Point point, Point size, Point offset,
                        Color color, Float strokeWidth, String description, Object unset1, Object unset2,
                        String nameFile, byte[] data) {
        super(id, name, container, parentId, point, size, offset, color, strokeWidth, description, unset1, unset2);
        this.nameFile = nameFile;
        this.data = data;
    }

    public String getNameFile() {
        return nameFile;
    }

    public byte[] getData() {
        return data;
    }
}
