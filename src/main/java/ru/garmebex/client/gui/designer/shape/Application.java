/*
 * Represents an application on the designer canvas as an image with its name as text below, with
 * drawRect turned off. It is made either from an ApplicationDTO when placed new, or from a saved
 * ApplicationShapeDTO when loaded. Both public constructors funnel into one private constructor,
 * and build() turns the shape back into a DTO for saving.
 */
package ru.garmebex.client.gui.designer.shape;

import java.awt.Point;
import java.util.Map;

import ru.garmebex.client.gui.utils.GuiUtils;
import ru.garmebex.remote.api.dto.app.ApplicationDTO;
import ru.garmebex.remote.api.dto.graphics.ApplicationShapeDTO;
import ru.garmebex.remote.api.dto.graphics.ShapeDTO;

public class Application extends ShapeWithImageAndText {
    /**
     * Used as both image width and height for newly placed applications, so they start as 25 by
     * 25.
     */
    public static final int length = 25;

    private Application(Shape parent, Point point, String description, byte[] imageBytes, int widthImg, int heightImg,
                        String text, TextPosition textPosition, Object userObject) {
        super(parent, point, description, imageBytes, widthImg, heightImg, text, textPosition, userObject);
        // Set in the shared constructor so that both the new and the loaded paths get it.
        drawRect = false;
    }

    public Application(Shape parent, Point point, String description, byte[] imageBytes, ApplicationDTO applicationDTO) {
        this(parent, point, description, imageBytes, length, length, applicationDTO.getName(), TextPosition.BOTTOM, applicationDTO);
    }

    /**
     * The parent is passed as null while the absolute position is worked out from the saved
     * relative point, parent id and the map of loaded shapes. The image width and height must be
     * present in the DTO, because intValue is called on them.
     */
    public Application(ApplicationShapeDTO shapeDTO, Map<Long, ShapeDTO> map) {
        this(null,
                GuiUtils.getAbsolutePosition(shapeDTO.getPoint(), shapeDTO.getParentId(), map),
                shapeDTO.getDescription(),
                shapeDTO.getImageBytes(),
                shapeDTO.getWidthImg().intValue(),
                shapeDTO.getHeightImg().intValue(),
                shapeDTO.getApplicationDTO().getName(),
                TextPosition.BOTTOM,
                shapeDTO.getApplicationDTO());
        setStrokeWidth(shapeDTO.getStrokeWidth());
        setColor(shapeDTO.getColor());
        setShapeId(shapeDTO.getId());
        setShapeName(shapeDTO.getName());
    }

    @Override
    protected String getCurrentText() {
        // The name is read from the user object on each call rather than from the stored text, so
        // it follows the current ApplicationDTO name.
        return ((ApplicationDTO) getUserObject()).getName();
    }

    @Override
    public ShapeDTO build() {
        // The parent id is null for a top-level shape, and the coordinate is stored relative to
        // the parent.
        return new ApplicationShapeDTO(shapeId,
                getShapeName(),
                null,
                parent != null ? parent.shapeId : null,
                getRelativeCoordinate(),
                getSize(),
                getOffset(),
                getColor(),
                getStrokeWidth(),
                getDescription(),
                null,
                null,
                getWidthImg(),
                getHeightImg(),
                getImageBytes(),
                (ApplicationDTO) getUserObject());
    }


}
