package ru.garmebex.client.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ru.garmebex.client.gui.CanvasExecutionContextGraph;
import ru.garmebex.client.gui.designer.Canvas;
import ru.garmebex.client.gui.designer.shape.Configuration;
import ru.garmebex.client.gui.designer.shape.Rectangle;
import ru.garmebex.client.gui.designer.shape.Shape;
import ru.garmebex.client.gui.designer.shape.ShapeWithFolder;
import ru.garmebex.client.gui.designer.shape.Text;
import ru.garmebex.client.settings.SettingService;
import ru.garmebex.client.utils.FileUtils;
import ru.garmebex.remote.api.dto.ContainerDTO;
import ru.garmebex.remote.api.dto.app.ApplicationDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationDTO;
import ru.garmebex.remote.api.dto.execution.ExecutionContextDTO;
import ru.garmebex.remote.api.dto.graphics.LineShapeDTO;

/**
 * The designer, opened from the main window, against the stand-in server that holds the
 * application hello: the container hello with the configuration greeting (context main, with a
 * CALLER source) and, here, the configuration second (context main). In a container the designer
 * puts the containers, configurations and applications under each other at x 20, from y 40 every
 * 65 points: at the root the container hello; in hello greeting, second and the application hello.
 */
class DesignerTest extends GuiTestSupport {
    /**
     * Set by showDesigner, or directly in the test that opens the designer from the applications
     * panel.
     */
    JFrame designer;
    Canvas canvas;
    /**
     * Set by openDesigner.
     */
    ContainerDTO hello;
    ModuleConfigurationDTO second;

    /**
     * Loads the module and imports hello, then adds the configuration second of PrintInput with
     * its context main. The main window is refreshed before the designer is opened, so the new
     * configuration shows.
     */
    void openDesigner() throws IOException {
        rmiFacade.moduleDefinitionFacadeLoad("basic.zip", FileUtils.uploadFromFile(rmiFacade, moduleFile().toFile()), false);
        rmiFacade.applicationFacadeImportApplication(FileUtils.uploadFromFile(rmiFacade, HELLO_APPLICATION.toFile()), false, null);
        hello = rmiFacade.containerFacadeFind("hello");
        second = rmiFacade.moduleConfigurationFacadeCreate(new ModuleConfigurationDTO(hello, rmiFacade.moduleDefinitionFacadeFind("PrintInput"), "second", ""));
        rmiFacade.executionContextFacadeCreate(new ExecutionContextDTO(second, "main", null));
        click(find(main, JMenuItem.class, "refresh"));
        showDesigner();
    }

    /**
     * Opens the designer from the main window's menu.
     */
    void showDesigner() {
        click(find(main, JMenuItem.class, "designer"));
        designer = (JFrame) window("designer");
        canvas = find(designer, Canvas.class, "canvas");
    }

    /**
     * A move or drag carries no button and any other event carries button 1, with no popup
     * trigger.
     */
    MouseEvent event(int id, int x, int y, int modifiers, int clicks) {
        return new MouseEvent(canvas, id, System.currentTimeMillis(), modifiers, x, y, clicks, false,
                id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1);
    }

    void mouse(int id, int x, int y, int modifiers, int clicks) {
        // The event is dispatched inside onEdt, so it runs on the Swing event thread.
        onEdt(() -> canvas.dispatchEvent(event(id, x, y, modifiers, clicks)));
    }

    /**
     * Presses without waiting for what the press opens.
     */
    void pressLater(int x, int y) {
        mouse(MouseEvent.MOUSE_MOVED, x, y, 0, 0);
        // The press is queued with invokeLater rather than run through onEdt, so the test thread
        // stays free to find and answer a modal dialog that the press opens.
        SwingUtilities.invokeLater(() -> canvas.dispatchEvent(event(MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_DOWN_MASK, 1)));
    }

    /**
     * Presses at the one point and lets go at the other, as the hand does.
     */
    void drag(int x1, int y1, int x2, int y2) {
        mouse(MouseEvent.MOUSE_MOVED, x1, y1, 0, 0);
        mouse(MouseEvent.MOUSE_PRESSED, x1, y1, InputEvent.BUTTON1_DOWN_MASK, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, x2, y2, InputEvent.BUTTON1_DOWN_MASK, 1);
        // The release carries no modifiers because the button is already up.
        mouse(MouseEvent.MOUSE_RELEASED, x2, y2, 0, 1);
    }

    void doubleClick(int x, int y) {
        // A press and release at one point, followed by a CLICKED event with a count of 2.
        drag(x, y, x, y);
        mouse(MouseEvent.MOUSE_CLICKED, x, y, 0, 2);
    }

    /**
     * Presses with a tool whose press opens a dialog, and answers it with the texts.
     */
    void pressAndAnswer(String tool, int x, int y, String... texts) {
        click(find(designer, AbstractButton.class, tool));
        pressLater(x, y);
        // Waits for the dialog titled Name, which the queued press opens.
        final JDialog dialog = dialog("Name");
        // The dialog's text fields are collected in component-tree order, and texts fill them in
        // that order.
        final List<JTextField> fields = onEdt(() -> tree(dialog).filter(c -> c instanceof JTextField).map(c -> (JTextField) c).collect(Collectors.toList()));
        onEdt(() -> {
            for (int i = 0; i < texts.length; i++) {
                fields.get(i).setText(texts[i]);
            }
        });
        click(dialog, "OK");
        // The press's gesture is finished with a release once the dialog is closed.
        mouse(MouseEvent.MOUSE_RELEASED, x, y, 0, 1);
    }

    List<Shape> shapes() {
        return onEdt(() -> canvas.getShapes());
    }

    Shape shapeOf(Object userObject) {
        // Matches on the figure's user object, the DTO it shows, and throws when no figure shows
        // it.
        return shapes().stream().filter(s -> userObject.equals(s.getUserObject())).findFirst().orElseThrow();
    }

    @Test
    void goesIntoAContainerOpensTheFoldersAndTheFileManagerAndGoesBack() throws IOException {
        openDesigner();
        // At the root, (30,50) hits the container hello, and the double click goes into it.
        doubleClick(30, 50);
        final JLabel path = find(designer, JLabel.class, "path");
        assertEquals("/hello", onEdt(path::getText));
        // Inside hello, the first figure is greeting, and the double click expands it.
        doubleClick(30, 50);
        final Configuration greeting = (Configuration) shapes().get(0);
        assertTrue(greeting.isExpanded());
        click(find(designer, JButton.class, "files"));
        // Waits for a showing frame titled Files.
        await(() -> Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w instanceof JFrame && "Files".equals(((JFrame) w).getTitle())).findFirst().orElse(null));
        final ShapeWithFolder main = (ShapeWithFolder) greeting.getShapes().get(0);
        assertEquals("main", ((ExecutionContextDTO) main.getUserObject()).getName());
        // The canvas is rendered before main's position is read for the clicks below.
        onEdt(() -> canvas.getImage());
        // a click selects the context inside the configuration and so opens it
        drag(main.getPosition().x + 5, main.getPosition().y + 5, main.getPosition().x + 5, main.getPosition().y + 5);
        // The expanded context shows one figure inside it.
        assertEquals(1, main.getShapes().size());
        doubleClick(main.getPosition().x + 5, main.getPosition().y + 5);
        assertFalse(main.isExpanded());
        final JButton up = find(designer, JButton.class, "up");
        click(up);
        // Going up returns to the root, where hello is the only figure, and the up button is then
        // disabled there.
        await(() -> canvas.getShapes().size() == 1 && hello.equals(canvas.getShapes().get(0).getUserObject()) ? true : null);
        assertFalse(onEdt(up::isEnabled));
    }

    @Test
    void aConfigurationDroppedOnAnotherBecomesItsSourceAndTheLinkShows() throws IOException {
        openDesigner();
        doubleClick(30, 50);
        // Drags second, at (20,105) with 65 points of spacing, onto greeting at (20,40).
        drag(30, 115, 30, 50);
        final ModuleConfigurationDTO greeting = rmiFacade.moduleConfigurationFacadeFind(hello, "greeting");
        // The drop makes second a source of greeting's context main on the server.
        assertTrue(rmiFacade.contextSourceFacadeFind(rmiFacade.executionContextFacadeFind(greeting, "main")).stream()
                .anyMatch(s -> second.equals(s.getSource())));
        // second stays at its own place, (20,105), after the drop.
        assertEquals(new Point(20, 105), shapeOf(second).getPosition());
        drag(30, 50, 30, 50);
        // With greeting selected, the pixel at (32,95), between greeting and second, is green,
        // which shows the link.
        assertEquals(Color.GREEN.getRGB(), onEdt(() -> canvas.getImage().getRGB(32, 95)));
    }

    @Test
    void makesAContainerAConfigurationAndAnApplicationAndMovesOneIntoTheContainer() throws IOException {
        openDesigner();
        doubleClick(30, 50);
        // Each tool's press is answered in its Name dialog: the container and configuration take
        // one name, and the application takes a name, an author and contacts.
        pressAndAnswer("CONTAINER", 200, 40, "inner");
        pressAndAnswer("CONFIGURATION", 300, 40, "third");
        pressAndAnswer("APPLICATION", 400, 40, "app", "me", "me@localhost");
        final ModuleConfigurationDTO third = rmiFacade.moduleConfigurationFacadeFind(hello, "third");
        // The new configuration is placed where it was pressed.
        assertEquals(new Point(300, 40), shapeOf(third).getPosition());
        final ApplicationDTO app = rmiFacade.applicationFacadeFindByName("app");
        assertEquals(List.of(hello, "me", "me@localhost"), List.of(app.getContainer(), app.getAuthor(), app.getContacts()));
        // Dragging third from (310,50) onto inner at (210,50) moves it into /hello/inner on the
        // server and removes it from the view of hello.
        drag(310, 50, 210, 50);
        assertEquals(rmiFacade.containerFacadeFindByPath("/hello/inner", null), rmiFacade.moduleConfigurationFacadeFind(third.getId()).getContainer());
        assertTrue(shapes().stream().noneMatch(s -> third.equals(s.getUserObject())));
    }

    @Test
    void aConfigurationAtTheTopLevelIsRefusedWithTheServersMessage() throws IOException {
        openDesigner();
        // At the root there is no container to hold a configuration, so the server refuses it and
        // its message is shown in a dialog.
        pressAndAnswer("CONFIGURATION", 300, 40, "top");
        click(dialog("no such container"), "OK");
        await(() -> dialogs().isEmpty() ? true : null);
        // After the dialog closes, the root still shows only hello.
        assertEquals(List.of(hello), shapes().stream().map(Shape::getUserObject).collect(Collectors.toList()));
    }

    @Test
    void theToolbarShowsTheStyleOfTheSelectedFigureSoOneClickRemovesAnArrowHead() {
        // Opens the designer without openDesigner, so nothing is set up on the server here.
        showDesigner();
        final JCheckBox fill = find(designer, JCheckBox.class, "fill");
        final JCheckBox arrow2 = find(designer, JCheckBox.class, "arrow2");
        // a filled rectangle, then one left empty, then an arrow
        for (int x : new int[]{100, 300}) {
            click(find(designer, AbstractButton.class, "RECTANGLE"));
            drag(x, 200, x + 100, 250);
            // Clicking fill after each drawing turns fill on for the first rectangle and off again
            // for the second.
            click(fill);
        }
        click(find(designer, AbstractButton.class, "LINE_ARROW"));
        drag(100, 100, 200, 100);
        click(find(designer, AbstractButton.class, "SELECT"));
        // Selecting the first rectangle at (150,225) shows its fill in the toolbar.
        drag(150, 225, 150, 225);
        assertTrue(onEdt(fill::isSelected));
        drag(150, 100, 150, 100);
        assertTrue(onEdt(arrow2::isSelected));
        // One click on arrow2 while the arrow is selected removes its second head.
        click(arrow2);
        drag(350, 225, 350, 225);
        assertFalse(onEdt(fill::isSelected));
        // Selecting the arrow again shows arrow2 cleared, so the click changed the line itself.
        drag(150, 100, 150, 100);
        assertFalse(onEdt(arrow2::isSelected));
    }

    @Test
    void theApplicationsButtonsShowAnApplicationAndItsStartContextInTheDesignerAndExportIt() throws Exception {
        final ApplicationDTO app = install(HELLO_APPLICATION);
        final JTable table = find(main, JTable.class, "applications");
        click(panelOf(table), "Refresh");
        await(() -> table.getRowCount() == 1 ? table : null);
        onEdt(() -> table.setRowSelectionInterval(0, 0));
        // the designer, not open yet, opens at the context
        click(find(main, JButton.class, "startContext"));
        designer = (JFrame) window("designer");
        canvas = find(designer, Canvas.class, "canvas");
        final ExecutionContextDTO start = app.getExecutionContextsForStart().get(0);
        assertEquals(List.of(start.getConfiguration(), start), onEdt(() -> canvas.getSelection().stream().map(Shape::getUserObject).collect(Collectors.toList())));
        click(find(main, JButton.class, "designer"));
        // The designer button then selects the application's figure.
        assertEquals(List.of(shapeOf(app)), onEdt(() -> canvas.getSelection()));
        click(find(main, JButton.class, "export"));
        final Path file = dir.resolve("hello.smca");
        chooseFile(file);
        // The exported application file is expected to hold the configuration name greeting.
        assertTrue(Files.readString(await(() -> Files.exists(file) ? file : null)).contains("\"greeting\""));
    }

    @Test
    void aSelectedContextShowsTheTreeOfItsChildrenBesideTheDiagram() throws IOException {
        openDesigner();
        final ExecutionContextDTO ec = rmiFacade.executionContextFacadeFind(rmiFacade.moduleConfigurationFacadeFind(hello, "greeting"), "main");
        // Makes second's context main a child of greeting's context main on the server, then
        // refreshes the main window.
        ec.getExecutionContextList().add(rmiFacade.executionContextFacadeFind(second, "main"));
        rmiFacade.executionContextFacadeUpdate(ec);
        click(find(main, JMenuItem.class, "refresh"));
        doubleClick(30, 50);
        doubleClick(30, 50);
        final CanvasExecutionContextGraph graph = find(designer, CanvasExecutionContextGraph.class, "graph");
        // The graph stays hidden until a context is selected.
        assertFalse(onEdt(graph::isShowing));
        final Shape shape = ((Configuration) shapes().get(0)).getShapes().get(0);
        drag(shape.getPosition().x + 5, shape.getPosition().y + 5, shape.getPosition().x + 5, shape.getPosition().y + 5);
        assertTrue(onEdt(graph::isShowing));
        assertEquals(ec, onEdt(graph::getExecutionContextDTO));
        // two rows: the context and its child
        onEdt(() -> graph.paint(new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB).getGraphics()));
        // The height is 30 plus 2 rows of font height plus 10.
        assertEquals(30 + 2 * (graph.getFontMetrics(graph.getFont()).getHeight() + 10), onEdt(graph::getPreferredSize).height);
        // A click on an empty place at (700,500) clears the selection and hides the graph.
        drag(700, 500, 700, 500);
        assertFalse(onEdt(graph::isShowing));
    }

    @Test
    void selectsMovesResizesZoomsExportsThePictureAndDeletes() throws IOException {
        openDesigner();
        click(find(designer, AbstractButton.class, "RECTANGLE"));
        // Draws a rectangle from (100,100) to (200,150) at the root, beside hello.
        drag(100, 100, 200, 150);
        click(find(designer, AbstractButton.class, "SELECT"));
        // Dragging from inside by (20,10) moves the rectangle to (120,110).
        drag(150, 125, 170, 135);
        final Shape rectangle = shapes().get(0);
        assertEquals(new Point(120, 110), rectangle.getPosition());
        // (220,160) is the moved rectangle's bottom-right corner, 120+100 and 110+50, so dragging
        // it to (260,200) gives size 140 by 90 and leaves the position as it was.
        drag(220, 160, 260, 200);
        assertEquals(List.of(new Point(120, 110), new Point(140, 90)), List.of(rectangle.getPosition(), rectangle.getSize()));
        mouse(MouseEvent.MOUSE_MOVED, 10, 10, 0, 0);
        // One wheel notch up, with a rotation of -1, sets the zoom factor to 1.1.
        onEdt(() -> canvas.dispatchEvent(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1)));
        assertEquals(1.1, canvas.getZoomFactor(), 1e-9);
        click(find(designer, JButton.class, "picture"));
        final Path file = dir.resolve("diagram.png");
        chooseFile(file);
        // The saved picture is as wide as the canvas's preferred width.
        assertEquals(onEdt(() -> canvas.getPreferredSize().width), ImageIO.read(await(() -> Files.exists(file) ? file : null).toFile()).getWidth());
        click(find(designer, JButton.class, "delete"));
        // Delete removes the selected rectangle, leaving hello.
        await(() -> canvas.getShapes().size() == 1 ? true : null);
        assertEquals(hello, shapes().get(0).getUserObject());
    }

    @Test
    void drawsWithEachToolAndStylesAndTheDiagramIsThereAfterARestart() throws Exception {
        openDesigner();
        // Works inside hello, which already holds three figures: greeting, second and the
        // application hello.
        doubleClick(30, 50);
        int x = 120;
        // The five tools draw at x 120, 200, 280, 360 and 440, each 50 by 50 from y 100.
        for (String tool : List.of("CIRCLE", "LINE", "LINE_ARROW", "RECTANGLE", "RHOMBUS")) {
            click(find(designer, AbstractButton.class, tool));
            drag(x, 100, x + 50, 150);
            x += 80;
        }
        click(find(designer, AbstractButton.class, "TEXT"));
        drag(120, 250, 120, 250);
        final JTextField text = find(designer, JTextField.class, "text");
        final JSpinner fontSize = find(designer, JSpinner.class, "fontSize");
        onEdt(() -> {
            text.setText("note");
            // The action event applies the typed text to the text figure.
            text.postActionEvent();
            fontSize.setValue(20);
        });
        click(find(designer, AbstractButton.class, "FILE"));
        // The file tool's press opens a file chooser, so it is queued.
        pressLater(220, 250);
        chooseFile(Files.writeString(dir.resolve("notes.txt"), "notes"));
        // Three existing figures, five drawn ones, the text and the file make ten.
        await(() -> canvas.getShapes().size() == 10 ? true : null);
        mouse(MouseEvent.MOUSE_RELEASED, 220, 250, 0, 1);
        pressAndAnswer("CONTAINER", 320, 250, "inner");
        // (385,125) falls in the rectangle drawn at x 360; it is filled and turned red.
        drag(385, 125, 385, 125);
        click(find(designer, JCheckBox.class, "fill"));
        onEdt(() -> canvas.setColor(Color.RED));
        // (225,125) is on the plain line from (200,100) to (250,150); arrow1 gives it a first
        // head.
        drag(225, 125, 225, 125);
        click(find(designer, JCheckBox.class, "arrow1"));
        onEdt(() -> canvas.getImage());
        final List<String> before = onEdt(() -> canvas.getShapes().stream().map(Shape::toString).collect(Collectors.toList()));
        click(find(designer, JButton.class, "save"));
        assertFalse(onEdt(canvas::isNeedSave));
        // The tree root is set to /hello, so after the restart the designer opens inside hello,
        // where the up button is disabled.
        context.getBean(SettingService.class).setValue(SettingService.KEY_GUI_TREE_ROOT, "/hello");
        // The context is closed and every window disposed, then the GUI and the designer are
        // opened again against the same server.
        context.close();
        onEdt(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
        openGui();
        showDesigner();
        onEdt(() -> canvas.getImage());
        assertEquals(before, onEdt(() -> canvas.getShapes().stream().map(Shape::toString).collect(Collectors.toList())));
        assertFalse(onEdt(find(designer, JButton.class, "up")::isEnabled));
        final List<Shape> shapes = shapes();
        // After the restart, index 1 is the plain line, 2 the arrow, 3 the rectangle and 5 the
        // text.
        final LineShapeDTO line1 = (LineShapeDTO) shapes.get(1).build();
        final LineShapeDTO line2 = (LineShapeDTO) shapes.get(2).build();
        assertEquals(List.of(true, false, false, true), List.of(line1.getShowArrow1(), line1.getShowArrow2(), line2.getShowArrow1(), line2.getShowArrow2()));
        assertEquals(List.of(Color.RED, true), List.of(shapes.get(3).getColor(), ((Rectangle) shapes.get(3)).getFilled()));
        assertEquals(List.of("note", 20), List.of(((Text) shapes.get(5)).getText(), ((Text) shapes.get(5)).getFontSize()));
    }
}
