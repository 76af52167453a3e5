/*
 * A designer shape for an attached file, drawn as a box around the file name that resizes itself
 * to the text every time it is painted. It keeps the file name and the raw bytes. It can be
 * rebuilt from a saved FileShapeDTO with its position resolved, and it converts back to one with
 * the position relative to its parent. It has no resize area and draws no link zones.
 */
package ru.garmebex.client.gui.designer.shape;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.util.Map;

import ru.garmebex.client.gui.utils.GuiUtils;
import ru.garmebex.remote.api.dto.graphics.FileShapeDTO;
import ru.garmebex.remote.api.dto.graphics.ShapeDTO;

public class File extends Shape {
	// Минимальная сторона квадрата
	private static final int MIN_SIDE_SIZE = 15;
	// Размер шрифта для текста
	private static final int FONT_SIZE = 12;
	// Шрифт для отрисовки текста
	private static final Font font = new Font(null, Font.PLAIN, FONT_SIZE);
	// Имя файла
	private String nameFile;
	// Данные файла
	private byte[] data;

	public File(Shape parent, Point point, String description, String nameFile, byte[] data) {
		super(parent, point, description);

		// The 15 by 15 size holds only until the first paint sizes the box from the text.
		setSize(MIN_SIDE_SIZE, MIN_SIDE_SIZE);

		this.nameFile = nameFile;
		this.data = data;

		resizeAreaLength = 0;
	}

	public File(FileShapeDTO shapeDTO, Map<Long, ShapeDTO> map) {
		this(
			null,
			GuiUtils.getAbsolutePosition(shapeDTO.getPoint(), shapeDTO.getParentId(), map),
			shapeDTO.getDescription(),
			shapeDTO.getNameFile(),
			shapeDTO.getData()
		);
		setStrokeWidth(shapeDTO.getStrokeWidth());
		setColor(shapeDTO.getColor());
		setShapeId(shapeDTO.getId());
		setShapeName(shapeDTO.getName());
	}

	/**
	 * Point2 is recomputed on every paint, giving 3 pixels of padding on each side: the box is the
	 * text width plus 6 wide, and the text height plus 6 tall but at least 15. For example, text
	 * of 40 by 14 gives 46 by 20, while text 5 tall still gives a height of 15.
	 */
	@Override
	public void drawShape(Graphics2D g) {
		// Сохраняем прежний шрифт
		Font font = g.getFont();

		// Устанавливаем указанный шрифт
		g.setFont(File.font);

		// Получаем размер текста
		Point size = GuiUtils.getStringSize(g, nameFile);

		// Устанавливаем вторую точку
		setPoint2(new Point(getPoint1().x + size.x + 6, getPoint1().y + Math.max(MIN_SIDE_SIZE, size.y + 6)));

		// Отрисовываем квадрат
		g.drawRect(getPosition().x, getPosition().y, getSize().x, getSize().y);

		// Включаем сглаживание текста
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		// Отрисовываем текст
		GuiUtils.drawString(g,
				nameFile,
				point1.x + 3,
				point1.y + 3);

		// Восстанавливаем шрифт
		g.setFont(font);
	}

	public String getNameFile() {
		return nameFile;
	}

	public void setNameFile(String name) {
		this.nameFile = name;
	}

	/**
	 * Returns the stored array itself, so changes to it change the file's data.
	 */
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	@Override
	protected void drawLinkZones(Graphics2D g) {}

	@Override
	public String toString() {
		// Fields are separated by semicolons, so any in the name become '?' to keep the string
		// splittable.
		return "file;" + super.toString() + ";" + nameFile.replace(';', '?');
	}

	@Override
	public ShapeDTO build() {
		// The parent id is null for a top-level file.
		return new FileShapeDTO(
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
			getNameFile(),
			getData()
		);
	}
}
