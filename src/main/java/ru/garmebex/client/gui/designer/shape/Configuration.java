/*
 * Shows a module configuration as an image with its name, which can open like a folder to list its
 * execution contexts as child shapes. The contexts come from a per-container cache reached through
 * guiUtils. When the configuration is selected, drawShape draws lines for one execution context
 * from the image centre. getShapeAt, when asked for an ExecutionContextDTO that belongs to this
 * collapsed configuration, builds the child shapes and remembers the match. It also leaves a flag,
 * so that the next drawShape recomputes dimensions with the Graphics2D it needs. build() saves the
 * configuration together with its container.
 */
package ru.garmebex.client.gui.designer.shape;

import java.awt.Graphics2D;
import java.awt.Point;
import java.util.List;
import java.util.Map;

import ru.garmebex.client.gui.utils.GuiUtils;
import ru.garmebex.remote.api.dto.ContainerDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationDTO;
import ru.garmebex.remote.api.dto.execution.ExecutionContextDTO;
import ru.garmebex.remote.api.dto.graphics.ModuleConfigurationShapeDTO;
import ru.garmebex.remote.api.dto.graphics.ShapeDTO;
import ru.garmebex.remote.api.facade.RmiFacade;

public class Configuration extends ShapeWithFolder {
    /**
     * Image width and height for a newly placed configuration; folderLength is used for both
     * folder width and height.
     */
    public static final int length = 25;
    public static final int folderLength = 50;
    private final RmiFacade rmiFacade;
    private final GuiUtils guiUtils;
    private final ContainerDTO containerDTO;
    /**
     * Set by getShapeAt and cleared by the next drawShape, because updating dimensions needs a
     * Graphics2D that only drawing supplies.
     */
    private boolean needUpdateDimensionsAfterSelect;
    /**
     * The execution context matched by the last getShapeAt; when it is null, drawShape picks a
     * context itself.
     */
    private ExecutionContext selectedExecutionContext;

    private Configuration(Shape parent, Point point, String description, byte[] imageBytes,
                          int widthImg, int heightImg, String text,
                          Configuration.TextPosition textPosition, Object userObject,
                          int folderWidth, int folderHeight, boolean expanded, boolean closeFolderThenUnselect,
                          RmiFacade rmiFacade, GuiUtils guiUtils, ContainerDTO containerDTO) {

        super(parent, point, description, imageBytes, widthImg, heightImg, text, textPosition, userObject,
                folderWidth, folderHeight, expanded, closeFolderThenUnselect);

        this.rmiFacade = rmiFacade;
        this.guiUtils = guiUtils;
        this.containerDTO = containerDTO;
        needUpdateDimensionsAfterSelect = false;
    }

    public Configuration(Shape parent, Point point, String description, byte[] imageBytes, boolean expanded, RmiFacade rmiFacade, GuiUtils guiUtils, ContainerDTO containerDTO, ModuleConfigurationDTO moduleConfigurationDTO) {
        this(parent, point, description, imageBytes, length, length,
                moduleConfigurationDTO.getName(), TextPosition.BOTTOM, moduleConfigurationDTO,
                folderLength, folderLength, expanded, false,
                rmiFacade, guiUtils, containerDTO);
    }

    public Configuration(ModuleConfigurationShapeDTO shapeDTO,
                         Map<Long, ShapeDTO> map,
                         RmiFacade rmiFacade,
                         GuiUtils guiUtils) {
        // A loaded configuration always starts collapsed, and it takes its container from the
        // shape DTO.
        this(null,
                GuiUtils.getAbsolutePosition(shapeDTO.getPoint(), shapeDTO.getParentId(), map),
                shapeDTO.getDescription(),
                shapeDTO.getImageBytes(),
                shapeDTO.getWidthImg().intValue(),
                shapeDTO.getHeightImg().intValue(),
                shapeDTO.getModuleConfigurationDTO().getName(),
                TextPosition.BOTTOM,
                shapeDTO.getModuleConfigurationDTO(),
                folderLength, folderLength, false, false,
                rmiFacade, guiUtils, shapeDTO.getContainer());
        setStrokeWidth(shapeDTO.getStrokeWidth());
        setColor(shapeDTO.getColor());
        setShapeId(shapeDTO.getId());
        setShapeName(shapeDTO.getName());
    }

    @Override
    protected String getCurrentText() {
        return ((ModuleConfigurationDTO) getUserObject()).getName();
    }

    private List<ExecutionContextDTO> executionContextFacadeFind(ModuleConfigurationDTO cfg) {
        // The cache entry is chosen by the configuration's own container, not by the containerDTO
        // field.
        return guiUtils.getCache().getOrCreate(cfg.getContainer()).getExecutionContexts(cfg);
    }

    @Override
    protected void updateShapes() {
        // Adds one child per execution context at (0,0), with this configuration as parent, to the
        // existing child list.
        List<ExecutionContextDTO> executionContextDTOS = executionContextFacadeFind((ModuleConfigurationDTO) getUserObject());
        for (ExecutionContextDTO executionContextDTO : executionContextDTOS) {
            getShapes().add(new ExecutionContext(this, new Point(0, 0), "", guiUtils.getImage(GuiUtils.IMAGE_FILE_EXECUTION_CONTEXT),
                    false, rmiFacade, guiUtils, containerDTO, (ModuleConfigurationDTO) getUserObject(), executionContextDTO));
        }
    }

    @Override
    public void drawShape(Graphics2D g) {
        // Lines are drawn only while the configuration is selected and is either collapsed or has
        // no selected child.
        if (selected && (!expanded || getShapes().stream().noneMatch(s -> s.selected))) {
            List<Shape> shapes = guiUtils.designerGetShapes();
            if (shapes != null) {
                // Centre of the image, using integer division; for example, position (100,40) with
                // a 25 by 25 image gives (112,52).
                Point center = new Point(getPosition().x + getWidthImg() / 2, getPosition().y + getHeightImg() / 2);
                if (selectedExecutionContext != null) {
                    ExecutionContext.drawLines(rmiFacade, guiUtils, g, containerDTO,
                            (ExecutionContextDTO) selectedExecutionContext.getUserObject(), center, shapes);
                } else {
                    List<ExecutionContextDTO> executionContextDTOS = executionContextFacadeFind((ModuleConfigurationDTO) getUserObject());
                    if (!executionContextDTOS.isEmpty()) {
                        // Prefers the context named "default", otherwise the first one; for
                        // example, [a, default] gives default and [a, b] gives a.
                        ExecutionContextDTO executionContextDTO = executionContextDTOS.stream()
                                .filter(ec -> "default".equals(ec.getName()))
                                .findAny().orElseGet(() -> executionContextDTOS.get(0));
                        ExecutionContext.drawLines(rmiFacade, guiUtils, g, containerDTO, executionContextDTO, center, shapes);
                    }
                }
            }
        }
        if (needUpdateDimensionsAfterSelect) {
            // Cleared before the update, so that one getShapeAt leads to only one recompute.
            needUpdateDimensionsAfterSelect = false;
            updateShapesDimensions(g);
        }
        super.drawShape(g);
    }

    @Override
    public List<Shape> getShapeAt(Object userObject) {
        List<Shape> shapes = super.getShapeAt(userObject);
        // Both fields are reset on every lookup, so a stale match from an earlier lookup is never
        // drawn.
        needUpdateDimensionsAfterSelect = false;
        selectedExecutionContext = null;
        // The fallback applies only when the normal lookup found nothing, the folder is collapsed,
        // and the looked-up object is an execution context of this configuration.
        if (shapes == null && !expanded && userObject instanceof ExecutionContextDTO) {
            List<ExecutionContextDTO> executionContextDTOS = executionContextFacadeFind((ModuleConfigurationDTO) getUserObject());
            if (executionContextDTOS != null && executionContextDTOS.contains(userObject)) {
                updateShapes();
                shapes = super.getShapeAt(userObject);
                needUpdateDimensionsAfterSelect = true;
                // When more than one shape matches, the last one is kept if it is an
                // ExecutionContext, so that drawShape draws lines for it.
                if (shapes.size() > 1) {
                    Shape shape = shapes.get(shapes.size() - 1);
                    if (shape instanceof ExecutionContext) {
                        selectedExecutionContext = (ExecutionContext) shape;
                    }
                }
            }
        }
        return shapes;
    }

    @Override
    public ShapeDTO build() {
        // Unlike the other shapes, the container DTO is passed into the saved form.
        return new ModuleConfigurationShapeDTO(shapeId,
                getShapeName(),
                containerDTO,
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
                (ModuleConfigurationDTO) getUserObject());
    }


}
