/*
 * A fixed folder shape, placed inside an execution context shape, that shows one value of that
 * context: a managed execution context, a managed configuration or a context source. GuiUtils
 * wraps the value in a helper object that becomes the user object and supplies the label. For a
 * source, rebuilding the children adds one nested wrapper for each child source. The same
 * container, configuration and owning context are carried down the whole tree.
 */
package ru.garmebex.client.gui.designer.shape;

import java.awt.Point;

import ru.garmebex.client.gui.utils.GuiUtils;
import ru.garmebex.remote.api.dto.ContainerDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationDTO;
import ru.garmebex.remote.api.dto.execution.ContextSourceDTO;
import ru.garmebex.remote.api.dto.execution.ExecutionContextDTO;
import ru.garmebex.remote.api.dto.graphics.ShapeDTO;
import ru.garmebex.remote.api.facade.RmiFacade;

public class ExecutionContextValuesWrapper extends ShapeWithFolder {
	// Длина окна
	public final static int length = 20;

	// Длина папки
	public final static int folderLength = 50;

	/**
	 * These are passed unchanged to the nested wrappers.
	 */
	private final RmiFacade rmiFacade;
	private final GuiUtils guiUtils;
	private final ContainerDTO containerDTO;
	private final ModuleConfigurationDTO moduleConfigurationDTO;
	/**
	 * This is the owning execution context, not the wrapped value.
	 */
	private final ExecutionContextDTO executionContextDTO;

	public ExecutionContextValuesWrapper(Shape parent, Point point, String description, byte[] imageBytes, boolean expanded,
										 RmiFacade rmiFacade, GuiUtils guiUtils, ContainerDTO containerDTO, ModuleConfigurationDTO moduleConfigurationDTO,
										 ExecutionContextDTO executionContextDTO, ModuleConfigurationDTO moduleConfigurationDTOValue, ExecutionContextDTO executionContextDTOValue, ContextSourceDTO contextSourceDTOValue) {
		// The text given here is the owning context's name. The user object is built from
		// whichever of the three value arguments is set.
		super(
			parent,
			point,
			description,
			imageBytes,
			length,
			length,
			executionContextDTO.getName(),
			TextPosition.RIGHT,
			guiUtils.getInstanceExecutionContextValuesWrapper(containerDTO, moduleConfigurationDTOValue, executionContextDTOValue, contextSourceDTOValue, null), folderLength, folderLength, expanded, true
		);

		this.rmiFacade = rmiFacade;
		this.guiUtils = guiUtils;
		this.containerDTO = containerDTO;
		this.moduleConfigurationDTO = moduleConfigurationDTO;
		this.executionContextDTO = executionContextDTO;

		// The shape cannot be dragged and has a zero-length resize area.
		movable = false;
		resizeAreaLength = 0;
	}

	public ExecutionContextDTO getExecutionContextDTO() {
		return executionContextDTO;
	}

	@Override
	protected String getCurrentText() {
		// The helper supplies the label through getNameAndDraw, called with null.
		return (((ru.garmebex.client.gui.utils.ExecutionContextValuesWrapper) getUserObject()).getNameAndDraw(null));
	}

	@Override
	protected void updateShapes() {
		// Only source values get child shapes; the other kinds are left without children.
		if (((ru.garmebex.client.gui.utils.ExecutionContextValuesWrapper) getUserObject()).isSource()) {
			ContextSourceDTO contextSourceDTOValue = (ContextSourceDTO) ((ru.garmebex.client.gui.utils.ExecutionContextValuesWrapper) getUserObject()).getValue();
			// Each child source becomes a nested wrapper with the source icon, and that wrapper's
			// own updateShapes adds the next level.
			for (ContextSourceDTO contextSourceDTO : contextSourceDTOValue.getChilds()) {
				getShapes().add(
					new ExecutionContextValuesWrapper(
						this,
						new Point(0, 0),
						"",
						guiUtils.getImage(GuiUtils.IMAGE_FILE_SOURCE),
						false,
						rmiFacade,
						guiUtils,
						containerDTO,
						moduleConfigurationDTO,
						executionContextDTO,
						null,
						null,
						contextSourceDTO
					)
				);
			}
		}
	}

	@Override
	public ShapeDTO build() {
		return null;
	}
}
