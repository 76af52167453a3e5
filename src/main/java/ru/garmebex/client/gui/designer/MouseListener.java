package ru.garmebex.client.gui.designer;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

import ru.garmebex.client.gui.designer.shape.Circle;
import ru.garmebex.client.gui.designer.shape.Configuration;
import ru.garmebex.client.gui.designer.shape.Container;
import ru.garmebex.client.gui.designer.shape.Line;
import ru.garmebex.client.gui.designer.shape.Rectangle;
import ru.garmebex.client.gui.designer.shape.Rhombus;
import ru.garmebex.client.gui.designer.shape.Shape;
import ru.garmebex.client.gui.designer.shape.ShapeWithFolder;
import ru.garmebex.client.gui.designer.shape.Text;
import ru.garmebex.client.gui.utils.GuiUtils;
import ru.garmebex.remote.api.dto.ContainerDTO;

/**
 * Handles all mouse input for the designer canvas: drawing new shapes, selecting, moving and
 * resizing, dropping shapes onto targets, double-click actions and wheel zoom. It registers itself
 * on the canvas, so one instance per canvas.
 */
public class MouseListener extends MouseAdapter {
    private final Canvas canvas;
    private final GuiUtils guiUtils;
    private Point startPos;//Начальная точка перемещения 1 мышью
    private Point lastPos;//Текущая координата мыши
    private Point mouseDelta;//смещение указателя мыши от предыдущей точки
    private Shape newShape;
    private int direction;
    private boolean allowChange;
    private boolean allowChangeCfgs;
    private boolean needSave;
    private boolean selectOnlyCfg;
    private boolean hasMultipleSelection;
    boolean multiSelect;

    public MouseListener(Canvas canvas, GuiUtils guiUtils) {
        this.canvas = canvas;
        this.guiUtils = guiUtils;
        canvas.addMouseListener(this);
        canvas.addMouseMotionListener(this);
        canvas.addMouseWheelListener(this);
        newShape = null;
        mouseDelta = new Point(0, 0);
        direction = 0;
        allowChange = true;
        allowChangeCfgs = true;
        needSave = false;
        hasMultipleSelection = false;
    }

    public boolean isAllowChange() {
        return allowChange;
    }

    public void setAllowChange(boolean allowChange) {
        this.allowChange = allowChange;
    }

    public boolean isAllowChangeCfgs() {
        return allowChangeCfgs;
    }

    public void setAllowChangeCfgs(boolean allowChangeCfgs) {
        this.allowChangeCfgs = allowChangeCfgs;
    }

    @Override
    public void mouseDragged(MouseEvent event) {

        //======Получаем координаты мыши=====//
        Point currentRealPoint = translateToReal(event.getPoint()); //текущая координата мыши
        // The delta is taken from lastPos, which mouseMoved and the previous drag event keep in
        // canvas coordinates. Both points are zoom-corrected, so the delta is in canvas units too.
        mouseDelta.x = currentRealPoint.x - lastPos.x; //величина смещения по х
        mouseDelta.y = currentRealPoint.y - lastPos.y; //величина смещения по y

        //=====Рисуем, если рисование разрешенно=====//
        if(allowChange) {
            // needSave is set only when the second point actually changes, so a press and release
            // without movement leaves the drawing unchanged.
            if ((newShape != null) && (!Objects.equals(newShape.getPoint2(), currentRealPoint))) { //если фигура существует и ее вторая точка отличается от текущей
                newShape.setPoint2(currentRealPoint); //переопределяем положение ее второй точки
                needSave = true;
            }
        }

        if (canvas.getToolType() == Canvas.ToolType.SELECT) { //если в данный момент выбран тип инструмента "указатель"

            // direction was fixed in mousePressed from the first selected shape's resize handles.
            // A positive value means resize that shape instead of moving the selection.
            if (allowChange && direction > 0) { //если разрешено изменение объекта и определен вариант его изменения(положение "рамки выделения"
                if (canvas.getSelection().get(0).resize(direction, currentRealPoint)){//изменяем форму объекта в соответствии с выбранным вариантом
                    needSave = true;
                }
            } else if ((allowChange || (allowChangeCfgs && selectOnlyCfg)) && (mouseDelta.x != 0 || mouseDelta.y != 0)) { //иначе, если разрешено перемещение и мышь сместилась
                for (Shape s : canvas.getSelection()) {
                    s.move(mouseDelta.x, mouseDelta.y, canvas.getSelection()); //смещаем фигуру на значение "дельты"(смещения мыши с предыдущей точки
                }
                needSave = true;
            }
        }

        //===== обновите рисунок панели =====//
        canvas.repaint();

        //===сохраняем текущую позицию мыши===//
        this.lastPos = currentRealPoint;
        canvas.moveSelection(lastPos);
    }

    /**
     * Converts a screen point to canvas coordinates, truncating toward zero. Example: zoom 1.21
     * and point (121, 60) give (100, 49).
     */
    private Point translateToReal(Point p) {
        return new Point((int) (p.x / canvas.getZoomFactor()), (int) (p.y / canvas.getZoomFactor()));
    }

    @Override
    public void mouseMoved(MouseEvent event) {
        // Keeps lastPos current; wheel zoom reads it instead of the event point.
        lastPos = translateToReal(event.getPoint());
    }

    @Override
    public void mousePressed(MouseEvent event) {

        // The press sets lastPos, as no move may have come before it, and startPos takes a copy.
        // mouseReleased later uses it to compute how far to roll a shape back.
        lastPos = translateToReal(event.getPoint());
        startPos = new Point(lastPos);
        Canvas.ToolType t = canvas.getToolType();
        direction = 0;
        needSave = false;
        newShape = null;
        selectOnlyCfg = false;

        // When neither shapes nor configurations may change, only the select tool still reacts to
        // presses.
        if (!allowChange && !Canvas.ToolType.SELECT.equals(t) && !allowChangeCfgs) return;

        canvas.setNeedDrawLinkedArea(Canvas.ToolType.LINE.equals(t) || Canvas.ToolType.LINE_ARROW.equals(t));//==если линия

        switch (t) {

            case SELECT: //======либо определяем выбранную фигуру======//
                // With several shapes already selected, a press inside any shape keeps the whole
                // group selected so the drag moves all of them. A press on empty space clears the
                // selection.
                if (hasMultipleSelection) {//если уже имеется выделение нескольких фигур
                    List<Shape> shapeAt = canvas.getShapeAt(startPos, null);//определяем - находится ли точка по которой было произведено нажатие мыши внутри какой либо фигуры
                    if (shapeAt == null || shapeAt.isEmpty()) {//если если точка по которой было произведено нажатие мыши не находится внутри какой либо фигуры
                        canvas.select(startPos, true, null, null);//то отменяем выделение всех фигур
                    }
                } else {//если кол-во выделенных фигур == 0 или 1
                    // The second argument is true only when Shift is not held.
                    canvas.select(startPos, (event.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == 0, null, null);//то продолжаем выделение фргуры(ы)
                }
                if (!canvas.getSelection().isEmpty()) {//если есть какие либо выделенные фигуры
                    Shape shape = canvas.getSelection().get(0);//берем первую из фигуры
                    // Only the first selected shape is tested for a resize handle. Zero means the
                    // drag will move the selection.
                    direction = shape != null ? shape.includesInResizeArea(startPos) : 0;//определяем, на какой зоне изменения размера была нажата мышка
                    canvas.setNeedDrawLinkedArea(shape instanceof Line);//если фигура — линия
                }
                canvas.repaint();//обновляем рисунок
                guiUtils.designerUpdateSelectionByCanvas(); //и гуи
                // Computed after the selection is updated. It allows moving a lone configuration
                // under restricted editing and enables dropping a configuration onto another in
                // mouseReleased.
                selectOnlyCfg = (canvas.getSelection().size() == 1) && (canvas.getSelection().get(0) instanceof Configuration); //возвращаем true если в выборе только конфигурация
                canvas.startSelection(startPos);
                break;
            case CIRCLE://==если окружность
                newShape = new Circle(null, new Point(startPos.x, startPos.y), "", canvas.getFill(), null);
                break;
            case LINE://==если линия
                newShape = new Line(null, new Point(startPos.x, startPos.y), "", null);
                break;
            case LINE_ARROW://==если линия-стрелка
                newShape = new Line(null, new Point(startPos.x, startPos.y), "", null);
                ((Line) newShape).setShowArrow2(true);//==сообщаем линии, что у нее должна быть стрелка
                break;
            case RECTANGLE://==если прямоугольник
                newShape = new Rectangle(null, new Point(startPos.x, startPos.y), "", canvas.getFill(), null, null);
                break;
            case TEXT://==если текст
                try {
                    // If the Text constructor rejects its arguments, newShape stays null and
                    // nothing is added.
                    newShape = new Text(null, new Point(startPos.x, startPos.y), "", canvas.getFontSize());
                } catch (IllegalArgumentException ignored) {
                }
                break;
            case RHOMBUS://==если ромб
                newShape = new Rhombus(null, new Point(startPos.x, startPos.y), "", canvas.getFill(), null);
                break;
            //====================иная логика - обычное действие в тулбаре====================//
            case CONTAINER://==если добавляется новый контейнер
                // Containers, configurations and applications arrive through a callback. The
                // callback adds them under list id 1 and moves them to the field startPos as read
                // when the callback runs. newShape is not set here, so the block at the end skips
                // them.
                guiUtils.designerCreateContainer(true, guiUtils.getDesignerCurrentContainerDTO(), null, (shape) -> {
                    guiUtils.resetDesignerConstructorButton();
                    initShape(shape, startPos, 1);
                });
                break;
            case CONFIGURATION://==если добавляется конфигурация РИ
                guiUtils.designerCreateConfiguration(shape -> {
                    guiUtils.resetDesignerConstructorButton();
                    initShape(shape, startPos, 1);
                });
                break;
            case APPLICATION://==если добавляется приложение
                guiUtils.designerCreateApplication(true,
                        null,
                        guiUtils.getDesignerCurrentContainerDTO(),
                        null,
                        null,
                        null,
                        (shape) -> {
                            guiUtils.resetDesignerConstructorButton();
                            initShape(shape, startPos, 1);
                        });
                break;
            case FILE://==если добавляется файл
                // The file is read fully into memory. On any failure newShape stays null, no shape
                // is added and the error is shown.
                File file = guiUtils.designerLoadFile();
                if (file != null) {
                    try {
                        newShape = new ru.garmebex.client.gui.designer.shape.File(null, new Point(startPos.x, startPos.y), "",  file.getName(), FileUtils.readFileToByteArray(file));
                        guiUtils.resetDesignerConstructorButton();
                    } catch (Exception e) {
                        guiUtils.showWarning(null, e.getMessage(), true);
                    }
                }
                break;
        }

        if (newShape != null) {//если фигура существует
            // No position to move to, so drawn shapes are added where they were created at
            // startPos and are not moved by initShape.
            initShape(newShape, null, 0);
        }

    }

    /**
     * Colours the shape, gives it the first free name with prefix "Shape" among existing names,
     * and adds it. The instance returned by addShape is the one moved and selected. The new shape
     * then becomes the only selection.
     */
    private void initShape(Shape shape, Point moveTo, int addShapeListId) {
        newShape = shape;
        newShape.setColor(canvas.getColor());//делаем все по шаблону

        // Shapes without a name are ignored when looking for a free one.
        List<String> names = canvas.getShapes().stream().map(Shape::getShapeName).filter(Objects::nonNull).collect(Collectors.toList());
        String name = guiUtils.genFirstFreeName(names, "Shape");
        newShape.setShapeName(name);

        newShape = canvas.addShape(addShapeListId, newShape);

        if (moveTo != null) {
            // Moves by the offset from the current position, so the shape's position lands exactly
            // on moveTo.
            newShape.move(moveTo.x - newShape.getPosition().x, moveTo.y - newShape.getPosition().y, canvas.getSelection());
        }

        canvas.select(null, true, newShape, null);
        canvas.repaint();//обновляем Canvas
        guiUtils.designerUpdateSelectionByCanvas();//синхранизируем выделение ГУИ и Canvas
    }

    @Override
    public void mouseReleased(MouseEvent event) {

        hasMultipleSelection = false;

        if (canvas.getToolType() == Canvas.ToolType.SELECT) {//если выбран иструмент "стрелка"
            //====Обновляем фигуры====//
            for (Shape s : canvas.getSelection()) {
                // Runs for every selected shape on every release, even when nothing moved.
                s.updateParent();
                canvas.updateShapes(s);
            }

            if (needSave && !canvas.getSelection().isEmpty()) {
                Shape shape = canvas.getSelection().get(0);
                Point position = lastPos;
                // When only configurations may change, a dragged configuration always returns to
                // its start unless the drop is handled elsewhere.
                boolean needRollbackShapePosition = !allowChange && selectOnlyCfg && allowChangeCfgs;
                List<Shape> shapes = canvas.getShapes(1);
                for (Shape s : shapes) {
                    // The dragged shape is skipped so it never becomes its own drop target.
                    if (s.equals(shape)) {
                        continue;
                    }
                    List<Shape> shapeSelected = s.getShapeAt(position);
                    if (shapeSelected == null || shapeSelected.isEmpty()) {
                        continue;
                    }
                    Shape target = shapeSelected.get(0);
                    // Only the first hit of each candidate is considered, and the first container
                    // or configuration found ends the search.
                    if (target instanceof Container) {
                        needRollbackShapePosition = true;
                        guiUtils.designerMoveShapeTo((Container) target, shape);
                        break;
                    }
                    if (selectOnlyCfg && target instanceof Configuration) {
                        needRollbackShapePosition = true;
                        // The cast is valid because selectOnlyCfg was set only when the single
                        // selected shape was a Configuration.
                        guiUtils.designerAddConfigToConfig((Configuration) shape, (Configuration) target);
                        break;
                    }
                }
                if (needRollbackShapePosition) {
                    // Moves back by start minus last position. Example: start (10, 10) and last
                    // (40, 25) move by (-30, -15). Only the first selected shape is moved.
                    shape.move((startPos.x - lastPos.x), startPos.y - lastPos.y, canvas.getSelection());
                }
            }

            if (canvas.endSelection(lastPos)) {
                guiUtils.designerUpdateSelectionByCanvas(); //синхранизируем выделение ГУИ и Canvas
            }
            // Carried to the next press, where it decides whether a click inside a shape keeps the
            // group.
            hasMultipleSelection = canvas.getSelection().size() > 1;
        } else if(newShape != null) {
            canvas.updateShapes(newShape);
        }

        // Only raises the canvas flag; it is never cleared here.
        if (needSave) {
            canvas.setNeedSave(needSave);
        }

        needSave = false;

        // Restores the tool's default after the select case may have switched it by shape type.
        canvas.setNeedDrawLinkedArea(Canvas.ToolType.LINE.equals(canvas.getToolType()) || Canvas.ToolType.LINE_ARROW.equals(canvas.getToolType()));
        canvas.repaint();//обновляем Canvas
        newShape = null;//уничтожаем фигуру
        selectOnlyCfg = false;
    }

    @Override
    public void mouseClicked(MouseEvent event) {//если кнопка мыши нажата 2 раза
        if ((event.getClickCount() == 2) && (event.getButton() == MouseEvent.BUTTON1)) {//если фигура кликнута двойным кликом ЛКМ
            Canvas.ToolType t = canvas.getToolType();
            if (t == Canvas.ToolType.SELECT) {
                //известить дизайнер, что вошли внутрь контейнера
                canvas.select(lastPos, true, null, null);
                if (!canvas.getSelection().isEmpty()) {
                    // The last selected shape decides the action.
                    Shape shape = canvas.getSelection().get(canvas.getSelection().size() - 1);
                    // ShapeWithFolder is tested first, so such a shape toggles its folder even if
                    // it also matches a later branch.
                    if (shape instanceof ShapeWithFolder) {
                        ShapeWithFolder shapeWithFolder = (ShapeWithFolder) shape;
                        shapeWithFolder.setExpanded(!shapeWithFolder.isExpanded());
                    } else if (shape instanceof Container) {
                        guiUtils.designerGoToContainer((ContainerDTO) shape.getUserObject());
                    } else {
                        canvas.toStartLastPositionToggler(shape);
                    }
                    canvas.repaint();
                }
            }
        }
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // Each notch multiplies or divides the zoom by 1.1, anchored at the pointer: 1.0 → 1.1 →
        // 1.21 and back. A rotation of 0 changes nothing.
        if (e.getWheelRotation() < 0) {//если колесо прокручено от себя
            canvas.setZoomFactor(canvas.getZoomFactor() * 1.1, lastPos);//увеличиваем canvas
            canvas.repaint();
        }
        if (e.getWheelRotation() > 0) {//если колесо прокручено на себя
            canvas.setZoomFactor(canvas.getZoomFactor() / 1.1, lastPos);//уменьшаем canvas
            canvas.repaint();
        }
    }
}
