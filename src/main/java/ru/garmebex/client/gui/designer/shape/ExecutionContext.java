/*
 * A fixed, non-resizable folder shape for an execution context, with the context name shown to the
 * right of its image. When its children are rebuilt, it adds one wrapper for each managed
 * execution context, managed configuration and context source. Each of these groups is added only
 * when the module definition type gives that kind a non-zero maximum. While the shape is selected,
 * it draws coloured lines from its image centre to each designer shape whose user object is a
 * related module configuration, and then does its normal drawing. Related configurations are found
 * through the GuiUtils cache and, for caller sources, through the remote facade.
 */
package ru.garmebex.client.gui.designer.shape;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import ru.garmebex.client.gui.utils.GuiUtils;
import ru.garmebex.remote.api.dto.ContainerDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationDTO;
import ru.garmebex.remote.api.dto.execution.ContextSourceDTO;
import ru.garmebex.remote.api.dto.execution.ExecutionContextDTO;
import ru.garmebex.remote.api.dto.graphics.ShapeDTO;
import ru.garmebex.remote.api.dto.module.ModuleDefinitionTypeDTO;
import ru.garmebex.remote.api.facade.RmiFacade;

public class ExecutionContext extends ShapeWithFolder {
	/**
	 * Colour of the dashed lines to the configurations of the next execution contexts.
	 */
	public final static Color BLUE_LIGHT = new Color(150, 150, 255);

	// Длина окна
	public final static int length = 20;

	// Длина папки
	public final static int folderLength = 50;

	private final GuiUtils guiUtils;

	/**
	 * These are kept to hand on to the child wrappers and to drawLines.
	 */
	private final RmiFacade rmiFacade;
	private final ContainerDTO containerDTO;
	private final ModuleConfigurationDTO moduleConfigurationDTO;

	public ExecutionContext(Shape parent, Point point, String description, byte[] imageBytes, boolean expanded,
							RmiFacade rmiFacade, GuiUtils guiUtils, ContainerDTO containerDTO, ModuleConfigurationDTO moduleConfigurationDTO, ExecutionContextDTO executionContextDTO) {
		// The image is length square and the folder folderLength square, and the execution context
		// DTO becomes the user object.
		super(parent, point, description, imageBytes, length, length, executionContextDTO.getName(), TextPosition.RIGHT, executionContextDTO, folderLength, folderLength, expanded, true);

		this.rmiFacade = rmiFacade;
		this.guiUtils = guiUtils;
		this.containerDTO = containerDTO;
		this.moduleConfigurationDTO = moduleConfigurationDTO;

		// The shape cannot be dragged and has a zero-length resize area.
		movable = false;
		resizeAreaLength = 0;
	}

	@Override
	protected String getCurrentText() {
		return ((ExecutionContextDTO) getUserObject()).getName();
	}

	/**
	 * Finds the cached entry that owns the context and asks it for the context's sources.
	 */
	private List<ContextSourceDTO> contextSourceFacadeFind(ExecutionContextDTO executionContextDTO) {
		return guiUtils.getCache().find(executionContextDTO).getContextSources(executionContextDTO);
	}

	/**
	 * Resolves a configuration to the copy held in the cache, looked up by its id.
	 */
	private static ModuleConfigurationDTO moduleConfigurationFacadeFind(GuiUtils guiUtils, ModuleConfigurationDTO moduleConfigurationDTO) {
		return guiUtils.getCache().find(moduleConfigurationDTO).findCfg(moduleConfigurationDTO.getId());
	}

	@Override
	protected void updateShapes() {
		// With no module definition there is no type to look up, so no children are added.
		if (moduleConfigurationDTO.getModuleDefinition() == null) {
			return;
		}

		// An empty result also adds no children.
		Optional<ModuleDefinitionTypeDTO> moduleDefinitionTypeDTOOpt = guiUtils.getCache().findModuleDefinitionType(moduleConfigurationDTO.getModuleDefinition(), (ExecutionContextDTO) getUserObject());

		if (moduleDefinitionTypeDTOOpt.isPresent()) {
			ModuleDefinitionTypeDTO moduleDefinitionTypeDTO = moduleDefinitionTypeDTOOpt.get();

			// A zero maximum skips the whole group, whatever the list holds.
			if (moduleDefinitionTypeDTO.getMaxCountManagedExecutionContexts() != 0) {
				// Each wrapper receives exactly one of its three value arguments as non-null, and
				// that choice sets what it wraps; here it is the managed execution context.
				for (ExecutionContextDTO executionContextDTO : ((ExecutionContextDTO) getUserObject()).getExecutionContextList()) {
					getShapes().add(
						new ExecutionContextValuesWrapper(
							this,
							new Point(0, 0),
							"",
							guiUtils.getImage(GuiUtils.IMAGE_FILE_MANAGED_EXECUTION_CONTEXT),
							false,
							rmiFacade,
							guiUtils,
							containerDTO,
							moduleConfigurationDTO,
							(ExecutionContextDTO) getUserObject(),
							null,
							executionContextDTO,
							null
						)
					);
				}
			}

			if (moduleDefinitionTypeDTO.getMaxCountManagedConfigurations() != 0) {
				// The loop variable shadows the field, so this.moduleConfigurationDTO is passed as
				// the owning configuration and the loop value becomes the wrapped value.
				for (ModuleConfigurationDTO moduleConfigurationDTO : ((ExecutionContextDTO) getUserObject()).getManagedConfigurationList()) {
					getShapes().add(
						new ExecutionContextValuesWrapper(
							this,
							new Point(0, 0),
							"",
							guiUtils.getImage(GuiUtils.IMAGE_FILE_MANAGED_CONFIGURATION),
							false,
							rmiFacade,
							guiUtils,
							containerDTO,
							this.moduleConfigurationDTO,
							(ExecutionContextDTO) getUserObject(),
							moduleConfigurationDTO,
							null,
							null
						)
					);
				}
			}

			if (moduleDefinitionTypeDTO.getMaxCountSources() != 0) {
				// Sources come from the cache, not from the DTO.
				for (ContextSourceDTO contextSourceDTO : contextSourceFacadeFind((ExecutionContextDTO) getUserObject())) {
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
							(ExecutionContextDTO) getUserObject(),
							null,
							null,
							contextSourceDTO
						)
					);
				}
			}
		}
	}

	@Override
	public void drawShape(Graphics2D g) {
		// The lines are drawn before super.drawShape, so the shape's own image is painted over the
		// line ends at its centre.
		if (selected) {
			List<Shape> shapes = guiUtils.designerGetShapes();

			if (shapes != null) {
				// This is the centre of the image; for example, position (100, 40) with a 20 by 20
				// image gives (110, 50).
				Point executionPoint = new Point(
					getPosition().x + getWidthImg() / 2,
					getPosition().y + getHeightImg() / 2
				);
				ExecutionContextDTO executionContextDTO = (ExecutionContextDTO) this.getUserObject();

				drawLines(rmiFacade, guiUtils, g, containerDTO, executionContextDTO, executionPoint, shapes);
			}
		}

		super.drawShape(g);
	}

	/**
	 * The line style is chosen by the first list that matches, in this order: sources are green,
	 * configurations of managed execution contexts blue, managed configurations red, and
	 * configurations of next contexts dashed light blue. A shape found in several lists gets only
	 * the first style, and a shape found in none gets no line.
	 */
	public static void drawLines(
		final RmiFacade rmiFacade,
		final GuiUtils guiUtils,
		Graphics2D g,
		final ContainerDTO containerDTO,
		final ExecutionContextDTO executionContextDTO,
		final Point center,
		final List<Shape> shapes
	) {
		List<ModuleConfigurationDTO> configurationsSources = getConfigurations(rmiFacade, guiUtils, containerDTO, guiUtils.getCache().find(executionContextDTO).getContextSources(executionContextDTO));

		List<ModuleConfigurationDTO> configurationsExecutionContextList = executionContextDTO.getExecutionContextList().stream().map(ec -> moduleConfigurationFacadeFind(guiUtils, ec.getConfiguration())).collect(Collectors.toList());

		List<ModuleConfigurationDTO> configurationNextExecutionContextList = executionContextDTO.getNextExecutionContextList().stream().map(ec -> moduleConfigurationFacadeFind(guiUtils, ec.getConfiguration())).collect(Collectors.toList());

		shapes.stream().filter(s -> s.getUserObject() != null).forEach(s -> {
			// color acts as a flag: it is non-null only when a list matched, and then it holds the
			// colour to restore.
			Color color = null;

			// The stroke is saved for every shape so that the dashed stroke is undone after its
			// line.
			Stroke stroke = g.getStroke();

			if (configurationsSources.contains(s.getUserObject())) {
				color = g.getColor();
				g.setColor(Color.GREEN);
			} else if (configurationsExecutionContextList.contains(s.getUserObject())) {
				color = g.getColor();
				g.setColor(Color.BLUE);
			} else if (executionContextDTO.getManagedConfigurationList().contains(s.getUserObject())) {
				color = g.getColor();
				g.setColor(Color.RED);
			} else if (configurationNextExecutionContextList.contains(s.getUserObject())) {
				color = g.getColor();

				// The stroke is 1 pixel wide, with dashes of 6 drawn and 6 skipped.
				g.setStroke(
					new BasicStroke(
						1.0f,
						BasicStroke.CAP_BUTT,
						BasicStroke.JOIN_MITER,
						6.0f,
						new float[]{6.0f},
						0.0f
					)
				);

				g.setColor(BLUE_LIGHT);
			}

			if (color != null) {
				// Matched shapes must be ShapeWithImageAndText, since the cast reads their image
				// size to find their centre.
				Point shapeCenter = new Point(s.getPosition().x + ((ShapeWithImageAndText) s).getWidthImg() / 2, s.getPosition().y + ((ShapeWithImageAndText) s).getHeightImg() / 2);
				g.drawLine(center.x, center.y, shapeCenter.x, shapeCenter.y);
				g.setColor(color);
				g.setStroke(stroke);
			}
		});
	}

	/**
	 * Flattens sources into configurations. A module configuration source adds itself, and an
	 * execution context source adds its context's cached configuration. A caller source adds each
	 * caller's configuration, and multipart and object array sources recurse into their children.
	 * The order follows the sources, and duplicates are kept.
	 */
	private static List<ModuleConfigurationDTO> getConfigurations(RmiFacade rmiFacade, final GuiUtils guiUtils, final ContainerDTO containerDTO, final List<ContextSourceDTO> contextSourceDTOS) {
		List<ModuleConfigurationDTO> result = new LinkedList<>();

		if (contextSourceDTOS.isEmpty()) {
			return result;
		}

		for (ContextSourceDTO contextSourceDTO : contextSourceDTOS) {
			switch (contextSourceDTO.getSourceType()) {
				case MODULE_CONFIGURATION:
					result.add(contextSourceDTO.getSource());
					break;
				case EXECUTION_CONTEXT:
					result.add(moduleConfigurationFacadeFind(guiUtils, contextSourceDTO.getExecutionContextSource().getConfiguration()));
					break;
				case MULTIPART:
					result.addAll(getConfigurations(rmiFacade, guiUtils, containerDTO, contextSourceDTO.getChilds()));
					break;
				case CALLER:
					// The callers are fetched from the remote facade on every call, so each
					// repaint of a selected context with a caller source makes a remote call.
					result.addAll(rmiFacade.executionContextGetCallers(contextSourceDTO.getExecutionContext()).stream().map(ec -> moduleConfigurationFacadeFind(guiUtils, ec.getConfiguration())).collect(Collectors.toList()));
					break;
				case OBJECT_ARRAY:
					result.addAll(getConfigurations(rmiFacade, guiUtils, containerDTO, contextSourceDTO.getChilds()));
					break;
			}
		}

		return result;
	}

	@Override
	public ShapeDTO build() {
		return null;
	}
}
