/*
 * Drives a FilesForm through its tree and right-click menu and checks the effect in the
 * configuration's work folder on disk. openFiles installs the hello application, resolves the work
 * folder of its first execution context, seeds two text files, reaches the main window's GuiUtils
 * by reflection, and shows the form on the event thread. The tests chain select, popup, answer and
 * choose, each of which waits through await. That way every step sees what the previous
 * asynchronous click produced.
 */
package ru.garmebex.client.test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.MessageSource;

import ru.garmebex.client.gui.FilesForm;
import ru.garmebex.client.gui.MainWindowForm;
import ru.garmebex.client.gui.WindowBeanImpl;
import ru.garmebex.client.gui.utils.GuiUtils;
import ru.garmebex.remote.api.dto.FileDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationDTO;

/**
 * A configuration's file manager, made as the designer makes it, on the configuration's work
 * folder in the stand-in.
 */
class FilesFormTest extends GuiTestSupport {
    /**
     * The folder that the form lists, resolved from the server for the root path "/"; the tests
     * check files here.
     */
    Path work;
    JTree tree;

    @BeforeEach
    void openFiles() throws Exception {
        final ModuleConfigurationDTO cfg = install(HELLO_APPLICATION).getExecutionContextsForStart().get(0).getConfiguration();
        work = Path.of(rmiFacade.moduleConfigurationGetWorkDirectory(cfg, "/"));
        // Two seeded files let editsATextFile change the selection to a second file and check that
        // it stays untouched.
        Files.writeString(work.resolve("note.txt"), "old");
        Files.writeString(work.resolve("other.txt"), "other");
        // Reflection reads two private fields in turn, mainWindowForm from the bean and then its
        // guiUtils, so the form shares the GuiUtils the main window uses.
        final Object mainWindow = field(context.getBean(WindowBeanImpl.class), WindowBeanImpl.class, "mainWindowForm");
        final GuiUtils guiUtils = (GuiUtils) field(mainWindow, MainWindowForm.class, "guiUtils");
        // Swing components are made and shown on the event thread through onEdt.
        final FilesForm form = onEdt(() -> new FilesForm(main, guiUtils, rmiFacade, cfg, context.getBean(MessageSource.class),
                context.getBean(ScheduledExecutorService.class), true));
        onEdt(() -> {
            form.frame.setSize(700, 500);
            form.frame.setVisible(true);
        });
        // The tree is taken as the view of the scroll pane that is the panel's first child.
        tree = (JTree) ((JScrollPane) form.panel.getComponent(0)).getViewport().getView();
    }

    /**
     * getDeclaredField only looks at the given class, so the caller names the class that declares
     * the field; setAccessible lets a private field be read.
     */
    static Object field(Object object, Class<?> type, String name) throws ReflectiveOperationException {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * Selects the shown entry of that name.
     */
    void select(String name) {
        // Returns null while no shown row holds a FileDTO of that name, for example while the tree
        // is still loading, so await keeps polling; the root itself is a FileDTO named "/".
        final int row = await(() -> {
            for (int i = 0; i < tree.getRowCount(); i++) {
                final Object node = ((DefaultMutableTreeNode) tree.getPathForRow(i).getLastPathComponent()).getUserObject();
                if (node instanceof FileDTO && ((FileDTO) node).getName().equals(name)) {
                    return i;
                }
            }
            return null;
        });
        onEdt(() -> tree.setSelectionRow(row));
    }

    /**
     * The menu that a right click on the tree opens.
     */
    JPopupMenu popup() {
        // Clearing the selected menu path first makes sure the path read afterwards belongs to the
        // menu this press opens, not to one left from an earlier step.
        onEdt(() -> {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            // A press at (5, 5) with one click and the popup-trigger flag set, as a right click.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true));
        });
        return await(() -> {
            final MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            // Once the popup shows, it is the first element of the menu selection path.
            return path.length > 0 ? (JPopupMenu) path[0] : null;
        });
    }

    /**
     * Finds the prompt dialog by its words, fills the JOptionPane input field and confirms with
     * OK.
     */
    static void answer(String words, String text) {
        final JDialog dialog = dialog(words);
        final JTextField field = find(dialog, JTextField.class, "OptionPane.textField");
        onEdt(() -> field.setText(text));
        click(dialog, "OK");
    }

    static void choose(File file) {
        // A file chooser is recognised as the first component of a showing dialog's content pane.
        final JFileChooser chooser = await(() -> Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0)
                .map(w -> ((JDialog) w).getContentPane().getComponent(0))
                .filter(c -> c instanceof JFileChooser).map(c -> (JFileChooser) c).findFirst().orElse(null));
        onEdt(() -> {
            // Selecting the file and approving it acts as the user's pick and closes the chooser.
            chooser.setSelectedFiles(new File[]{file});
            chooser.approveSelection();
        });
    }

    /**
     * Returns null instead of throwing, so it can sit inside awaitTrue while the file is still
     * missing.
     */
    static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            return null;
        }
    }

    @Test
    void createsBrowsesRenamesAndDeletes() {
        click(popup(), "New folder");
        answer("Name:", "dir");
        // With dir selected, New file creates the file inside it, which is why the wait checks
        // dir/a.txt.
        select("dir");
        click(popup(), "New file");
        answer("Name:", "a.txt");
        awaitTrue(() -> Files.exists(work.resolve("dir/a.txt")));

        select("dir");
        // Expanding dir makes its children into rows that select can find.
        onEdt(() -> tree.expandPath(tree.getSelectionPath()));
        select("a.txt");
        click(popup(), "Rename");
        answer("New name:", "b.txt");
        awaitTrue(() -> Files.exists(work.resolve("dir/b.txt")) && !Files.exists(work.resolve("dir/a.txt")));
        // the tree was read again, so nothing is selected: the menu is the root's
        assertFalse(texts(popup()).contains("Delete"));

        // After the rename the tree was reloaded with dir collapsed, so it is selected and
        // expanded again.
        select("dir");
        onEdt(() -> tree.expandPath(tree.getSelectionPath()));
        select("b.txt");
        click(popup(), "Delete");
        // The confirmation names the file by its path from the work folder's root.
        click(dialog("Delete /dir/b.txt?"), "OK");
        awaitTrue(() -> !Files.exists(work.resolve("dir/b.txt")));
    }

    @Test
    void uploadsAndDownloads() throws Exception {
        final Path local = Files.writeString(dir.resolve("up.txt"), "data");
        click(popup(), "Upload");
        choose(local.toFile());
        awaitTrue(() -> Files.exists(work.resolve("up.txt")));
        assertEquals("data", Files.readString(work.resolve("up.txt")));

        select("up.txt");
        click(popup(), "Download");
        // Download is given a folder, and the file lands in it under its own name.
        choose(Files.createDirectory(dir.resolve("out")).toFile());
        awaitTrue(() -> Files.exists(dir.resolve("out/up.txt")));
        assertEquals("data", Files.readString(dir.resolve("out/up.txt")));
    }

    @Test
    void editsATextFile() throws Exception {
        select("note.txt");
        click(popup(), "Edit");
        final Window editor = window("textEdit");
        final JTextArea text = find(editor, JTextArea.class, "text");
        assertEquals("old", onEdt(() -> text.getText()));
        onEdt(() -> text.setText("new"));
        // the text goes to the file it came from, whatever is selected now
        select("other.txt");
        click(editor, "Save");
        awaitTrue(() -> "new".equals(read(work.resolve("note.txt"))));
        // The other file still holds its seeded text.
        assertEquals("other", Files.readString(work.resolve("other.txt")));
    }

    @Test
    void installsFromAUrl() throws Exception {
        // The root node is selected so that the upload goes into the work folder itself.
        select("/");
        click(popup(), "Upload from a URL");
        answer("The URL to upload from:", "http://127.0.0.1:" + web.getPort() + "/market/rest/app/version/file/11");
        // The file is stored under the URL's last path segment, "11", and holds the application
        // file's bytes.
        awaitTrue(() -> Files.exists(work.resolve("11")));
        assertArrayEquals(Files.readAllBytes(HELLO_APPLICATION), Files.readAllBytes(work.resolve("11")));
    }
}
