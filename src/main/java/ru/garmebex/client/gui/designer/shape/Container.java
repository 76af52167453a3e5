/*
 * A designer shape for a container, drawn as an image with its name below it and no frame. It can
 * be created from a ContainerDTO with a fixed 25 by 25 image, or restored from a saved
 * ContainerShapeDTO whose stored point is turned into a position through the shape map. build
 * turns it back into a ContainerShapeDTO that carries its parent's id and its coordinate relative
 * to that parent. The ContainerDTO is kept as the user object, and the label is read from it.
 */
package ru.garmebex.client.gui.designer.shape;

import java.awt.Point;
import java.util.Map;

import ru.garmebex.client.gui.utils.GuiUtils;
import ru.garmebex.remote.api.dto.ContainerDTO;
import ru.garmebex.remote.api.dto.graphics.ContainerShapeDTO;
import ru.garmebex.remote.api.dto.graphics.ShapeDTO;

public class Container extends ShapeWithImageAndText {
	// Длина окна
	public final static int length = 25;

	/**
	 * Both public constructors go through here. Frame drawing is switched off only after the
	 * superclass has set up the image and text.
	 */
	private Container(Shape parent, Point point, String description, byte[] imageBytes, int widthImg, int heightImg, String text,
			TextPosition textPosition, Object userObject) {
		super(parent, point, description, imageBytes, widthImg, heightImg, text, textPosition, userObject);

		this.drawRect = false;
	}

	/**
	 * A new container gets a length by length image and the container name as its bottom label,
	 * and the DTO itself becomes its user object.
	 */
	public Container(Shape parent, Point point, String description, byte[] imageBytes, ContainerDTO containerDTO) {
		this(
			parent,
			point,
			description,
			imageBytes,
			length,
			length,
			containerDTO.getName(),
			ShapeWithImageAndText.TextPosition.BOTTOM,
			containerDTO
		);
	}

	/**
	 * Restores a saved shape with no parent object: the saved point and parent id are resolved
	 * against the map into a position, and the style and identity are copied in afterwards.
	 */
	public Container(ContainerShapeDTO shapeDTO, Map<Long, ShapeDTO> map) {
		this(
			null,
			GuiUtils.getAbsolutePosition(shapeDTO.getPoint(), shapeDTO.getParentId(), map),
			shapeDTO.getDescription(),
			shapeDTO.getImageBytes(),
			shapeDTO.getWidthImg(),
			shapeDTO.getHeightImg(),
			shapeDTO.getContainerDTO().getName(),
			ShapeWithImageAndText.TextPosition.BOTTOM,
			shapeDTO.getContainerDTO()
		);
		setStrokeWidth(shapeDTO.getStrokeWidth());
		setColor(shapeDTO.getColor());
		setShapeId(shapeDTO.getId());
		setShapeName(shapeDTO.getName());
	}

	@Override
	protected String getCurrentText() {
		// The label is read from the user object on each call, so renaming the DTO changes the
		// drawn text.
		return ((ContainerDTO) getUserObject()).getName();
	}

	@Override
	public ShapeDTO build() {
		// The parent id is null for a top-level container.
		return new ContainerShapeDTO(
			shapeId,
			getShapeName(),
			null,
			parent != null ? parent.shapeId : null,
			getRelativeCoordinate(),
			getSize(),
			getOffset(),
			getColor(),
			getStrokeWidth(),
			getDescription(),
			null, null,
			getWidthImg(), getHeightImg(),
			getImageBytes(),
			(ContainerDTO) getUserObject()
		);
	}
}
