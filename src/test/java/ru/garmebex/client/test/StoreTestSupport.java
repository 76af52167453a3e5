package ru.garmebex.client.test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import ru.garmebex.client.store.service.StoreService;
import ru.garmebex.client.utils.FileUtils;

/**
 * The GUI against the stand-ins, with the store window and ways to work it.
 */
abstract class StoreTestSupport extends GuiTestSupport {

    StoreService store() {
        return context.getBean(StoreService.class);
    }

    Window openStore() {
        click(find(main, JMenuItem.class, "store"));
        return window("store");
    }

    /**
     * The first component of that type in the container.
     */
    static <T extends Component> T first(Container root, Class<T> type) {
        return await(() -> search(root, type, c -> true).orElse(null));
    }

    /**
     * Answers the input dialog whose text holds the words.
     */
    static void answer(String words, String text) {
        final JOptionPane pane = first(dialog(words), JOptionPane.class);
        onEdt(() -> {
            pane.setInputValue(text);
            pane.setValue(JOptionPane.OK_OPTION);
        });
    }

    /**
     * The rows of a table, a line each, the cells apart by a space (on the event thread).
     */
    static String rows(JTable table) {
        return IntStream.range(0, table.getRowCount()).mapToObj(r -> IntStream.range(0, table.getColumnCount())
                .mapToObj(c -> String.valueOf(table.getValueAt(r, c))).collect(Collectors.joining(" "))).collect(Collectors.joining("\n"));
    }

    /**
     * The texts that a list shows, apart by a comma (on the event thread).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static String items(JList list) {
        return IntStream.range(0, list.getModel().getSize()).mapToObj(i -> texts(list.getCellRenderer()
                .getListCellRendererComponent(list, list.getModel().getElementAt(i), i, false, false)).trim())
                .collect(Collectors.joining(","));
    }

    JTable table(String name) {
        return find(main, JTable.class, name);
    }

    /**
     * Installs the module file and an application of the example with another version, as the
     * console does.
     */
    void installLocally(String version) throws IOException {
        final long module = FileUtils.uploadFromBytes(rmiFacade, Files.readAllBytes(moduleFile()));
        rmiFacade.moduleDefinitionFacadeLoad("basic", module, false);
        final long application = FileUtils.uploadFromBytes(rmiFacade, Files.readString(HELLO_APPLICATION)
                .replace("\"ver\": \"1.0.0\"", "\"ver\": \"" + version + "\"").getBytes(StandardCharsets.UTF_8));
        rmiFacade.applicationFacadeImportApplication(application, false, null);
    }

    /**
     * The window that an install shows while it runs is gone.
     */
    static void awaitInstalled() {
        onEdt(() -> {
        });
        await(() -> Arrays.stream(Window.getWindows()).noneMatch(w -> w.isShowing() && w instanceof JFrame && ((JFrame) w).isUndecorated()) ? true : null);
    }
}
