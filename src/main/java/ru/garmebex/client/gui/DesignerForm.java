/*
 * Opens a window that edits one container's diagram on a Canvas, with a bar of drawing tools and a
 * bar of actions: navigate, save, delete, style and export. update reads the container's shape
 * DTOs through the CfgCache and turns each into a Shape. It keeps element figures only for
 * containers, configurations and applications still in the container, and adds figures for those
 * that lack one. saveShapes builds DTOs back from the canvas and sends them through the same
 * cache. currentContainerDTO is the shared state: navigation goes through setCurrentContainerDTO,
 * which saves pending changes, and then update reloads. updateSelectionByCanvas keeps the text
 * field, style controls, file button and context graph in step with the canvas selection.
 */
package ru.garmebex.client.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

import ru.garmebex.client.gui.designer.Canvas;
import ru.garmebex.client.gui.designer.MouseListener;
import ru.garmebex.client.gui.designer.shape.Application;
import ru.garmebex.client.gui.designer.shape.Circle;
import ru.garmebex.client.gui.designer.shape.Configuration;
import ru.garmebex.client.gui.designer.shape.Container;
import ru.garmebex.client.gui.designer.shape.FillableShape;
import ru.garmebex.client.gui.designer.shape.Line;
import ru.garmebex.client.gui.designer.shape.Rectangle;
import ru.garmebex.client.gui.designer.shape.Rhombus;
import ru.garmebex.client.gui.designer.shape.Shape;
import ru.garmebex.client.gui.designer.shape.ShapeWithText;
import ru.garmebex.client.gui.designer.shape.Text;
import ru.garmebex.client.gui.utils.ExecutionContextValuesWrapper;
import ru.garmebex.client.gui.utils.GuiUtils;
import ru.garmebex.client.utils.CfgCache;
import ru.garmebex.remote.api.dto.ContainerDTO;
import ru.garmebex.remote.api.dto.app.ApplicationDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationDTO;
import ru.garmebex.remote.api.dto.execution.ContextSourceDTO;
import ru.garmebex.remote.api.dto.execution.ExecutionContextDTO;
import ru.garmebex.remote.api.dto.graphics.ApplicationShapeDTO;
import ru.garmebex.remote.api.dto.graphics.CircleShapeDTO;
import ru.garmebex.remote.api.dto.graphics.ContainerShapeDTO;
import ru.garmebex.remote.api.dto.graphics.FileShapeDTO;
import ru.garmebex.remote.api.dto.graphics.LineShapeDTO;
import ru.garmebex.remote.api.dto.graphics.ModuleConfigurationShapeDTO;
import ru.garmebex.remote.api.dto.graphics.RectangleShapeDTO;
import ru.garmebex.remote.api.dto.graphics.RhombusShapeDTO;
import ru.garmebex.remote.api.dto.graphics.ShapeDTO;
import ru.garmebex.remote.api.dto.graphics.TextShapeDTO;
import ru.garmebex.remote.api.dto.module.ModuleDefinitionDTO;
import ru.garmebex.remote.api.facade.RmiFacade;

/**
 * The designer: the diagram of one container on a canvas, with the tools to draw on it and to make
 * containers, module configurations and applications there. The containers, configurations and
 * applications of the container always stand on its diagram; a new one is put under the others. It
 * starts at the root container of the settings, when one is set, and goes no higher. Leaving a
 * container saves its changed diagram.
 */
public class DesignerForm {
    /**
     * Icons by tool type. A type without an entry, such as SELECT, which the tool loop also makes
     * a button for, looks up null here.
     */
    private static final Map<Canvas.ToolType, String> TOOL_ICONS = Map.of(
            Canvas.ToolType.CIRCLE, GuiUtils.ICON_SHAPE_ELLIPSE,
            Canvas.ToolType.LINE, GuiUtils.ICON_SHAPE_LINE,
            Canvas.ToolType.LINE_ARROW, GuiUtils.ICON_SHAPE_LINE_ARROW,
            Canvas.ToolType.RECTANGLE, GuiUtils.ICON_SHAPE_RECTANGLE,
            Canvas.ToolType.RHOMBUS, GuiUtils.ICON_SHAPE_RHOMB,
            Canvas.ToolType.FILE, GuiUtils.ICON_SHAPE_FILE,
            Canvas.ToolType.CONTAINER, GuiUtils.ICON_ELEMENT_CONTAINER,
            Canvas.ToolType.CONFIGURATION, GuiUtils.ICON_ELEMENT_CFG,
            Canvas.ToolType.APPLICATION, GuiUtils.ICON_APPLICATION);

    public JFrame frame;
    private final GuiUtils guiUtils;
    private final RmiFacade rmiFacade;
    private final CfgCache cache;
    private final MessageSource messageSource;
    /**
     * The highest container the designer reaches; it may be null, standing for the top level.
     */
    private final ContainerDTO rootContainer;
    /**
     * When true, exportApplication does nothing.
     */
    private final boolean needPreventImportExport;
    private final PathChooserForm pathChooserForm = new PathChooserForm();
    private final PathChooserForm pathChooserSettingsForm = new PathChooserForm();
    private final Canvas canvas;
    private final JToggleButton selectButton;
    private final JButton upButton;
    private final JButton filesButton;
    private final JLabel pathLabel;
    private final JTextField textField;
    private final JSpinner fontSize;
    private final JCheckBox fill;
    private final JCheckBox arrow1;
    private final JCheckBox arrow2;
    private final CanvasExecutionContextGraph graph;
    private final JScrollPane graphPane;
    /**
     * The container whose diagram is shown. It is null only when rootContainer is null and
     * navigation reaches the top.
     */
    private ContainerDTO currentContainerDTO;

    public DesignerForm(JFrame mainFrame, GuiUtils guiUtils, RmiFacade rmiFacade, CfgCache cache, MessageSource messageSource,
                        ScheduledExecutorService scheduledExecutorService, ContainerDTO rootContainer,
                        boolean needPreventImportExport) {
        this.guiUtils = guiUtils;
        this.rmiFacade = rmiFacade;
        this.cache = cache;
        this.messageSource = messageSource;
        this.rootContainer = rootContainer;
        this.needPreventImportExport = needPreventImportExport;
        currentContainerDTO = rootContainer;

        // The save button stays enabled: the canvas's style setters mark a change without telling.
        canvas = new Canvas(new Dimension(800, 600), needSave -> {
        });
        canvas.setName("canvas");
        new MouseListener(canvas, guiUtils);

        JToolBar tools = new JToolBar();
        ButtonGroup group = new ButtonGroup();
        // Makes one toggle button per tool type, in enum order. All share one ButtonGroup, so only
        // one tool is active at a time.
        for (Canvas.ToolType type : Canvas.ToolType.values()) {
            JToggleButton button = new JToggleButton(getMessage("designer.tool." + type.name()), guiUtils.getIcon(TOOL_ICONS.get(type)));
            button.setName(type.name());
            button.addActionListener(e -> canvas.setToolType(type));
            group.add(button);
            tools.add(button);
        }
        // Takes the first tool button as the select button. This relies on the first ToolType
        // constant being the one that resetConstructorButton pairs with this button,
        // Canvas.ToolType.SELECT.
        selectButton = (JToggleButton) tools.getComponent(0);
        selectButton.setSelected(true);

        // A null parent is mapped to rootContainer by setCurrentContainerDTO. update disables this
        // button at the root.
        upButton = button("up", "designer.up", GuiUtils.ICON_STAIRS, () -> goToContainer(currentContainerDTO.getParent()));
        pathLabel = new JLabel();
        pathLabel.setName("path");
        // The spinner ranges from 1 to 200 in steps of 1, starting at the canvas's current font
        // size.
        fontSize = new JSpinner(new SpinnerNumberModel(canvas.getFontSize(), 1, 200, 1));
        fontSize.setName("fontSize");
        fontSize.setToolTipText(getMessage("designer.font.size"));
        fontSize.addChangeListener(e -> {
            // Showing the selected text's own size changes nothing.
            if (!(getLastSelected() instanceof Text) || ((Text) getLastSelected()).getFontSize() != (Integer) fontSize.getValue()) {
                canvas.setFontSize((Integer) fontSize.getValue());
            }
        });
        textField = new JTextField(15);
        textField.setName("text");
        textField.setToolTipText(getMessage("designer.text"));
        // The text is applied only on Enter, and only to the last selected figure that carries
        // text.
        textField.addActionListener(e -> {
            if (getLastSelected() instanceof ShapeWithText) {
                ((ShapeWithText) getLastSelected()).setText(textField.getText());
                canvas.setNeedSave(true);
                canvas.repaint();
            }
        });
        // Opens the file form for the first selected configuration; update keeps this button
        // disabled while none is selected.
        filesButton = button("files", "window.files.form.name", GuiUtils.ICON_FILE_CONFIG, () -> new FilesForm(frame, guiUtils, rmiFacade,
                getSelectedConfiguration(), messageSource, scheduledExecutorService, true).frame.setVisible(true));

        JToolBar actions = new JToolBar();
        actions.add(upButton);
        actions.add(pathLabel);
        actions.addSeparator();
        // Saves, then reloads, so the canvas shows what the cache now holds and needSave is reset.
        actions.add(button("save", "designer.save", null, () -> {
            saveShapes();
            update(false);
        }));
        actions.add(button("delete", "button.delete", null, () -> {
            // The loop walks a copy, so removing shapes, which may change the selection list, does
            // not disturb it.
            new ArrayList<>(canvas.getSelection()).forEach(canvas::removeShape);
            canvas.repaint();
        }));
        actions.add(button("color", "designer.color", null, () -> {
            // The dialog returns null on cancel, and the colour stays as it was.
            Color color = JColorChooser.showDialog(frame, getMessage("designer.color"), canvas.getColor());
            if (color != null) {
                canvas.setColor(color);
            }
        }));
        fill = checkBox("fill", "designer.fill", canvas::setFill);
        // Index 0 is the first line end and index 1 the second, matching arrow1 and arrow2.
        arrow1 = checkBox("arrow1", "designer.arrow1", show -> canvas.setLineArrow(0, show));
        arrow2 = checkBox("arrow2", "designer.arrow2", show -> canvas.setLineArrow(1, show));
        actions.add(fill);
        actions.add(arrow1);
        actions.add(arrow2);
        actions.add(fontSize);
        actions.add(textField);
        // saveToFile calls the supplier only after a file has been chosen, so the PNG is rendered
        // only then.
        actions.add(button("picture", "designer.export.picture", null, () -> saveToFile(null, "png", () -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(canvas.getImage(), "png", out);
            return out.toByteArray();
        })));
        actions.add(filesButton);

        JPanel toolBars = new JPanel(new GridLayout(2, 1));
        toolBars.add(tools);
        toolBars.add(actions);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(toolBars, BorderLayout.NORTH);
        panel.add(new JScrollPane(canvas), BorderLayout.CENTER);
        graph = new CanvasExecutionContextGraph(rmiFacade);
        graph.setName("graph");
        graphPane = new JScrollPane(graph);
        // The graph pane sits on the east side; updateSelectionByCanvas shows it only while an
        // execution context is the last figure selected.
        panel.add(graphPane, BorderLayout.EAST);

        frame = new JFrame(getMessage("window.designer.name"));
        frame.setName("designer");
        frame.setIconImage(guiUtils.getIcon(GuiUtils.ICON_APPLICATION).getImage());
        frame.setContentPane(panel);
        frame.setPreferredSize(new Dimension(1200, 700));
        frame.pack();
        frame.setLocationRelativeTo(mainFrame);

        // The first load must come last, because update uses upButton, pathLabel, graph, graphPane
        // and frame.
        update(false);
    }

    private String getMessage(String key) {
        return messageSource.getMessage(key, null, LocaleContextHolder.getLocale());
    }

    private JButton button(String name, String key, String icon, Runnable action) {
        JButton button = new JButton(getMessage(key), guiUtils.getIcon(icon));
        button.setName(name);
        button.addActionListener(e -> action.run());
        return button;
    }

    private JCheckBox checkBox(String name, String key, Consumer<Boolean> action) {
        JCheckBox checkBox = new JCheckBox(getMessage(key));
        checkBox.setName(name);
        checkBox.addActionListener(e -> action.accept(checkBox.isSelected()));
        return checkBox;
    }

    /**
     * Null goes to the root container of the settings, or to the root when there is none. The
     * changed diagram of the container left is saved.
     */
    public void setCurrentContainerDTO(ContainerDTO containerDTO) {
        // Changes to the diagram being left are saved here. The new container is not loaded;
        // callers call update afterwards.
        if (canvas.isNeedSave()) {
            saveShapes();
        }
        currentContainerDTO = containerDTO != null ? containerDTO : rootContainer;
    }

    public ContainerDTO getCurrentContainerDTO() {
        return currentContainerDTO;
    }

    /**
     * The path of the current container from the root; null for the root.
     */
    public String getCurrentContainerPath() {
        return cache.getOrCreate(currentContainerDTO).getPath(null);
    }

    /**
     * Reads the diagram of the current container again; the flag is of no use here. Figures of
     * containers, configurations and applications that are no longer there are left out, and those
     * without a figure get one.
     */
    public void update(boolean b) {
        // Clears the shapes and the selection before the reload, so no stale figure or selection
        // survives.
        canvas.clearShapes();
        canvas.clearSelection();
        CfgCache.ContainerCache containerCache = cache.getOrCreate(currentContainerDTO);
        // getShapes alone never reads the root's diagram.
        containerCache.update((List<ShapeDTO>) null);
        List<ShapeDTO> shapeDTOS = containerCache.getShapes();
        // Figures such as lines look up the figures they link to by id. Collectors.toMap needs
        // distinct ids: a repeated id throws IllegalStateException.
        Map<Long, ShapeDTO> map = shapeDTOS.stream().collect(Collectors.toMap(ShapeDTO::getId, s -> s));
        // Every element that should have a figure; each one is removed from this list once a
        // figure claims it.
        List<Object> elements = new ArrayList<>(containerCache.getContainers());
        elements.addAll(containerCache.getCfgs());
        elements.addAll(containerCache.getApps());
        for (ShapeDTO shapeDTO : shapeDTOS) {
            Shape shape = toShape(shapeDTO, map);
            // Plain figures go on layer 0. An element figure goes on layer 1 only if remove finds
            // its object, which drops figures of moved elements and second figures of the same
            // object. A container moved elsewhere, for example, is no longer in elements, so its
            // figure is skipped.
            if (shape.getUserObject() == null) {
                canvas.addShape(0, shape);
            } else if (elements.remove(shape.getUserObject())) {
                canvas.addShape(1, shape);
            }
        }
        // Elements left over get new figures, stacked below the rest.
        elements.forEach(this::addElement);
        // Lines link to the figures only once all are there.
        canvas.getShapes().forEach(canvas::updateShapes);
        canvas.setNeedSave(false);
        // The button is disabled at the root, and at the top level when there is no root.
        upButton.setEnabled(currentContainerDTO != null && !currentContainerDTO.equals(rootContainer));
        // A null path shows as "/".
        pathLabel.setText(Objects.toString(getCurrentContainerPath(), "/"));
        canvas.repaint();
        // Syncs the controls with the selection that was just cleared.
        updateSelectionByCanvas();
    }

    /**
     * Picks the figure class by DTO subclass. Any DTO not matched above is cast to FileShapeDTO,
     * so an unlisted subtype throws ClassCastException.
     */
    private Shape toShape(ShapeDTO shapeDTO, Map<Long, ShapeDTO> map) {
        if (shapeDTO instanceof ContainerShapeDTO) {
            return new Container((ContainerShapeDTO) shapeDTO, map);
        } else if (shapeDTO instanceof ModuleConfigurationShapeDTO) {
            return new Configuration((ModuleConfigurationShapeDTO) shapeDTO, map, rmiFacade, guiUtils);
        } else if (shapeDTO instanceof ApplicationShapeDTO) {
            return new Application((ApplicationShapeDTO) shapeDTO, map);
        } else if (shapeDTO instanceof CircleShapeDTO) {
            return new Circle((CircleShapeDTO) shapeDTO, map);
        } else if (shapeDTO instanceof LineShapeDTO) {
            return new Line((LineShapeDTO) shapeDTO, map);
        } else if (shapeDTO instanceof RectangleShapeDTO) {
            return new Rectangle((RectangleShapeDTO) shapeDTO, map);
        } else if (shapeDTO instanceof RhombusShapeDTO) {
            return new Rhombus((RhombusShapeDTO) shapeDTO, map);
        } else if (shapeDTO instanceof TextShapeDTO) {
            return new Text((TextShapeDTO) shapeDTO, map);
        }
        return new ru.garmebex.client.gui.designer.shape.File((FileShapeDTO) shapeDTO, map);
    }

    /**
     * The figure of a container, configuration or application of the current container.
     */
    private Shape getElementShape(Object obj, Point point) {
        // A new element figure has no DTO of its own, empty text and a fixed image for its kind.
        // Anything that is neither a container nor a configuration is cast to ApplicationDTO.
        if (obj instanceof ContainerDTO) {
            return new Container(null, point, "", guiUtils.getImage(GuiUtils.IMAGE_FILE_CONTAINER), (ContainerDTO) obj);
        } else if (obj instanceof ModuleConfigurationDTO) {
            return new Configuration(null, point, "", guiUtils.getImage(GuiUtils.IMAGE_FILE_CONFIGURATION), false, rmiFacade, guiUtils,
                    currentContainerDTO, (ModuleConfigurationDTO) obj);
        }
        return new Application(null, point, "", guiUtils.getImage(GuiUtils.IMAGE_FILE_APPLICATION), (ApplicationDTO) obj);
    }

    /**
     * Sends the diagram to the server.
     */
    private void saveShapes() {
        // Figures whose build returns null are left out of what is sent.
        cache.getOrCreate(currentContainerDTO).update(canvas.getShapes().stream().map(Shape::build).filter(Objects::nonNull).collect(Collectors.toList()));
    }

    public ExecutionContextValuesWrapper getInstanceExecutionContextValuesWrapper(ContainerDTO containerDTO, ModuleConfigurationDTO moduleConfigurationDTO, ExecutionContextDTO executionContextDTO, ContextSourceDTO contextSourceDTO, String header) {
        // The first argument present wins: the configuration, then the execution context, then the
        // context source.
        if (moduleConfigurationDTO != null) {
            return new ExecutionContextValuesWrapper(guiUtils, containerDTO, moduleConfigurationDTO, header);
        } else if (executionContextDTO != null) {
            return new ExecutionContextValuesWrapper(guiUtils, containerDTO, executionContextDTO, header);
        }
        return new ExecutionContextValuesWrapper(guiUtils, containerDTO, contextSourceDTO, header);
    }

    /**
     * Puts a container, configuration or application of the current container on the diagram,
     * under the figures there.
     */
    public void addElement(Object obj) {
        // The bottom edge is the largest y + height. Figures ending at 120 and 300 place the new
        // one at (20, 340); an empty canvas gives (20, 40).
        int bottom = canvas.getShapes().stream().mapToInt(s -> s.getPosition().y + s.getSize().y).max().orElse(0);
        canvas.addShape(1, getElementShape(obj, new Point(20, bottom + 40)));
    }

    /**
     * Reads the selected configuration or execution context from the server again.
     */
    public void refreshCurrentElement() {
        // Only the last selected figure is refreshed; other kinds just get a repaint.
        Shape shape = getLastSelected();
        if (shape != null && shape.getUserObject() instanceof ModuleConfigurationDTO) {
            ModuleConfigurationDTO moduleConfigurationDTO = (ModuleConfigurationDTO) shape.getUserObject();
            // cache.find locates the container cache that holds the object.
            cache.find(moduleConfigurationDTO).refresh(moduleConfigurationDTO);
        } else if (shape != null && shape.getUserObject() instanceof ExecutionContextDTO) {
            ExecutionContextDTO executionContextDTO = (ExecutionContextDTO) shape.getUserObject();
            cache.find(executionContextDTO).refresh(executionContextDTO);
        }
        canvas.repaint();
    }

    public void goToApplication(ApplicationDTO a) {
        goTo(a.getContainer(), a);
    }

    public void goToContainer(ContainerDTO c) {
        goTo(c, null);
    }

    public void goToExecutionContext(ExecutionContextDTO c) {
        // The context is shown in the container of its configuration.
        goTo(c.getConfiguration().getContainer(), c);
    }

    /**
     * Shows the container's diagram with the figure of the object selected.
     */
    private void goTo(ContainerDTO containerDTO, Object userObject) {
        // Saves pending changes, then reloads the diagram before the object is selected in it.
        setCurrentContainerDTO(containerDTO);
        update(false);
        canvas.select(null, true, null, userObject);
        canvas.repaint();
        updateSelectionByCanvas();
        // The frame is shown last, so it opens already on the new diagram.
        frame.setVisible(true);
    }

    /**
     * The text field and the style show those of the last figure selected (the fill and font size
     * of new figures when it has none); the file manager is for a selected configuration; the tree
     * of an execution context's children shows beside the diagram while the context is the last
     * figure selected.
     */
    public void updateSelectionByCanvas() {
        Shape shape = getLastSelected();
        textField.setText(shape instanceof ShapeWithText ? ((ShapeWithText) shape).getText() : "");
        // With no selection, or a figure that cannot be filled, the box shows the fill setting for
        // new figures.
        fill.setSelected(shape instanceof FillableShape ? ((FillableShape) shape).getFilled() : canvas.getFill());
        fontSize.setValue(shape instanceof Text ? ((Text) shape).getFontSize() : canvas.getFontSize());
        // A line's arrow heads as it saves them.
        LineShapeDTO line = shape instanceof Line ? (LineShapeDTO) shape.build() : null;
        // A non-line figure clears both arrow boxes.
        arrow1.setSelected(line != null && line.getShowArrow1());
        arrow2.setSelected(line != null && line.getShowArrow2());
        // The button is enabled when any selected figure is a configuration, not only the last
        // one.
        filesButton.setEnabled(getSelectedConfiguration() != null);
        ExecutionContextDTO executionContextDTO = shape != null && shape.getUserObject() instanceof ExecutionContextDTO
                ? (ExecutionContextDTO) shape.getUserObject() : null;
        graph.setExecutionContextDTO(executionContextDTO);
        // revalidate lays the panel out again after the east pane shows or hides.
        graphPane.setVisible(executionContextDTO != null);
        frame.getContentPane().revalidate();
    }

    private Shape getLastSelected() {
        List<Shape> selection = canvas.getSelection();
        // The last entry of the selection list is taken as the most recent.
        return selection.isEmpty() ? null : selection.get(selection.size() - 1);
    }

    private ModuleConfigurationDTO getSelectedConfiguration() {
        // Takes the first configuration figure in the selection, or null when there is none.
        return canvas.getSelection().stream().filter(s -> s instanceof Configuration)
                .map(s -> (ModuleConfigurationDTO) s.getUserObject()).findFirst().orElse(null);
    }

    /**
     * Asks for the values of the fields, each under the text of its key; true when confirmed.
     */
    @SafeVarargs
    private boolean showForm(String titleKey, Map.Entry<String, JComponent>... fields) {
        // Lays the form out as a label and a field per row; 0 rows lets the grid grow, with 5 px
        // gaps.
        JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));
        for (Map.Entry<String, JComponent> field : fields) {
            panel.add(new JLabel(getMessage(field.getKey())));
            panel.add(field.getValue());
        }
        // Closing the dialog returns CLOSED_OPTION, which counts as not confirmed.
        return JOptionPane.showConfirmDialog(frame, panel, getMessage(titleKey), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
    }

    public ContainerDTO createContainer(boolean useForm, ContainerDTO parent, String name, Consumer<Container> func) {
        JTextField nameField = new JTextField(name);
        // With useForm false, the given name is used without asking.
        if (useForm && !showForm("designer.container.new", Map.entry("column.name", nameField))) {
            return null;
        }
        // The container is created through the parent's cache, which may be a different container
        // than the one shown.
        ContainerDTO containerDTO = cache.getOrCreate(parent).create(new ContainerDTO(parent, nameField.getText()), true);
        handOver(func, containerDTO);
        return containerDTO;
    }

    public void createConfiguration(Consumer<Configuration> func) {
        // The combo box lists definition names, and the chosen name is looked up again through
        // getModuleDefinition.
        JComboBox<String> definitions = new JComboBox<>(cache.getModuleDefinitions().stream().map(ModuleDefinitionDTO::getName).toArray(String[]::new));
        JTextField nameField = new JTextField();
        if (!showForm("designer.configuration.new", Map.entry("designer.module.definition", definitions), Map.entry("column.name", nameField))) {
            return;
        }
        ModuleConfigurationDTO moduleConfigurationDTO;
        try {
            moduleConfigurationDTO = cache.getOrCreate(currentContainerDTO).create(new ModuleConfigurationDTO(currentContainerDTO,
                    cache.getModuleDefinition((String) definitions.getSelectedItem()), nameField.getText(), ""), true);
        } catch (RuntimeException e) {
            // The server refuses a configuration outside a container, at the top level.
            guiUtils.showWarning(frame, e.getMessage(), true);
            return;
        }
        handOver(func, moduleConfigurationDTO);
    }

    public ApplicationDTO createApplication(boolean useForm, ApplicationDTO parent, ContainerDTO container, String name, String author, String contacts, Consumer<Application> func) {
        JTextField nameField = new JTextField(name);
        JTextField authorField = new JTextField(author);
        JTextField contactsField = new JTextField(contacts);
        if (useForm && !showForm("designer.application.new", Map.entry("column.name", nameField), Map.entry("column.author", authorField),
                Map.entry("designer.contacts", contactsField))) {
            return null;
        }
        ApplicationDTO applicationDTO = new ApplicationDTO(null, parent, container, nameField.getText());
        // Author and contacts are set before create, so they are part of the object that is
        // created.
        applicationDTO.setAuthor(authorField.getText());
        applicationDTO.setContacts(contactsField.getText());
        // The object returned by create replaces the local one, and that is what the caller and
        // the figure get.
        applicationDTO = cache.getOrCreate(container).create(applicationDTO, true);
        handOver(func, applicationDTO);
        return applicationDTO;
    }

    /**
     * Hands the figure of the new element over once the mouse press that asked for it is done: the
     * press only puts on the canvas what it drew itself.
     */
    @SuppressWarnings("unchecked")
    private <T extends Shape> void handOver(Consumer<T> func, Object obj) {
        // The figure is made at (0, 0); the receiver places it.
        Shape shape = getElementShape(obj, new Point(0, 0));
        // The unchecked cast means the consumer's type must match the element's kind.
        // createContainer's Consumer<Container>, for example, gets a Container figure; a mismatch
        // throws ClassCastException inside the consumer.
        SwingUtilities.invokeLater(() -> func.accept((T) shape));
    }

    /**
     * The designer runs no timer of its own.
     */
    public void stopTimerCommand() {
    }

    /**
     * Moves the container, configuration or application of the figure into the container; its
     * figure leaves the diagram. Other figures stay where they are.
     */
    public void moveShapeTo(Container container, Shape shape) {
        // The target is the object of the figure the shape was dropped on.
        ContainerDTO target = (ContainerDTO) container.getUserObject();
        CfgCache.ContainerCache containerCache = cache.getOrCreate(currentContainerDTO);
        // The change goes through the current container's cache, whatever the kind of the element.
        if (shape.getUserObject() instanceof ContainerDTO) {
            ((ContainerDTO) shape.getUserObject()).setParent(target);
            containerCache.update((ContainerDTO) shape.getUserObject(), true);
        } else if (shape.getUserObject() instanceof ModuleConfigurationDTO) {
            ((ModuleConfigurationDTO) shape.getUserObject()).setContainer(target);
            containerCache.update((ModuleConfigurationDTO) shape.getUserObject(), true);
        } else if (shape.getUserObject() instanceof ApplicationDTO) {
            ((ApplicationDTO) shape.getUserObject()).setContainer(target);
            containerCache.update((ApplicationDTO) shape.getUserObject(), true);
        } else {
            // Plain figures cannot move, so nothing changes.
            return;
        }
        canvas.removeShape(shape);
        // The diagram is saved without the moved figure before the cache is cleared and reloaded.
        saveShapes();
        // The cache keeps what moved in the lists of the container it left.
        cache.clearCache();
        update(false);
    }

    /**
     * The source configuration becomes a source of the execution context "default" of the other,
     * or else of its first; nothing happens when it has none.
     */
    public void addConfigToConfig(Configuration src, Configuration dst) {
        ModuleConfigurationDTO target = (ModuleConfigurationDTO) dst.getUserObject();
        CfgCache.ContainerCache containerCache = cache.find(target);
        List<ExecutionContextDTO> executionContextDTOS = containerCache.getExecutionContexts(target);
        // A context named exactly "default" is preferred, then the first one; with an empty list
        // nothing is created.
        executionContextDTOS.stream().filter(ec -> "default".equals(ec.getName())).findAny().or(() -> executionContextDTOS.stream().findFirst())
                .ifPresent(ec -> containerCache.create(new ContextSourceDTO(ec, (ModuleConfigurationDTO) src.getUserObject()), true));
        canvas.repaint();
    }

    public List<Shape> getShapes() {
        return canvas.getShapes();
    }

    public PathChooserForm getPathChooserForm() {
        return pathChooserForm;
    }

    public PathChooserForm getPathChooserSettingsForm() {
        return pathChooserSettingsForm;
    }

    public void resetConstructorButton() {
        // Both are set because setSelected does not fire the button's action listener, which is
        // what calls canvas.setToolType.
        selectButton.setSelected(true);
        canvas.setToolType(Canvas.ToolType.SELECT);
    }

    /**
     * Saves the export of the application to a file the user picks, unless the settings prevent
     * import and export.
     */
    public void exportApplication(ApplicationDTO application) {
        if (!needPreventImportExport) {
            // The application's name is offered as the file name, with the "smca" extension. The
            // export is fetched only after a file has been picked.
            saveToFile(application.getName(), "smca", () -> ru.garmebex.client.utils.FileUtils.downloadToBytes(rmiFacade,
                    rmiFacade.applicationFacadeExportApplication(application)));
        }
    }

    /**
     * Unlike Supplier, this lets the byte source throw IOException.
     */
    private interface BytesSupplier {
        byte[] get() throws IOException;
    }

    private void saveToFile(String fileName, String extension, BytesSupplier bytes) {
        File file = guiUtils.saveFile(frame, "form.save.to", fileName, extension);
        // A null file means the user cancelled.
        if (file == null) {
            return;
        }
        try {
            FileUtils.writeByteArrayToFile(file, bytes.get());
        } catch (IOException e) {
            // Failures of the supplier or of the write are shown as a warning, and the frame stays
            // open.
            guiUtils.showWarning(frame, e.getMessage(), true);
        }
    }
}
