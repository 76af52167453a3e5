package ru.garmebex.client.test;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import ru.garmebex.client.configuration.MainGuiConfiguration;
import ru.garmebex.client.utils.FileUtils;
import ru.garmebex.remote.api.dto.app.ApplicationDTO;
import stub.web.WebServer;

/**
 * The GUI as Main starts it, against the stand-ins, on the display of DISPLAY; and ways to find
 * and work its windows.
 */
abstract class GuiTestSupport extends StandInSupport {
    WebServer web;
    JFrame main;

    static {
        // The toolkit's own file dialog, which chooseFile can answer.
        System.setProperty("sun.awt.disableGtkFileDialogs", "true");
    }

    @BeforeEach
    void startGui() throws IOException {
        web = new WebServer(0, dataFolder());
        openGui();
    }

    /**
     * Starts the client against the stand-ins that run, as after a restart.
     */
    void openGui() throws IOException {
        startClient(Map.of("URL_SERVER_SERVICES", "http://127.0.0.1:" + web.getPort() + "/",
                "directory.client.updates", dir.resolve("updates").toString()), MainGuiConfiguration.class);
        main = (JFrame) window("main");
    }

    @AfterEach
    void stopGui() throws Exception {
        web.close();
        onEdt(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    /**
     * The web stand-in's data: the example data without the releases of the server and the
     * client, so that no update is offered at the start.
     */
    Path dataFolder() throws IOException {
        final Path data = copyOfExampleData();
        Files.writeString(data.resolve("catalog.json"), Files.readString(data.resolve("catalog.json"))
                .replaceAll("(?s)\"serverVersions\".*?],\\s*\"clientVersions\".*?],", ""));
        return data;
    }

    /**
     * Installs the shipped module file and then the application file in the stand-in.
     */
    ApplicationDTO install(Path application) throws IOException {
        final Path zip = moduleFile();
        rmiFacade.moduleDefinitionFacadeLoad(zip.getFileName().toString(), FileUtils.uploadFromFile(rmiFacade, zip.toFile()), false);
        return rmiFacade.applicationFacadeImportApplication(FileUtils.uploadFromFile(rmiFacade, application.toFile()), false, null);
    }

    /**
     * What the supplier gives once it is not null, waiting at most ten seconds.
     */
    static <T> T await(Supplier<T> supplier) {
        final long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            final T value = onEdt(supplier);
            if (value != null) {
                return value;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("not there in time");
    }

    static void awaitTrue(Supplier<Boolean> condition) {
        await(() -> condition.get() ? true : null);
    }

    static <T> T onEdt(Supplier<T> supplier) {
        final AtomicReference<T> result = new AtomicReference<>();
        onEdt(() -> result.set(supplier.get()));
        return result.get();
    }

    static void onEdt(Runnable runnable) {
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (InterruptedException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The visible window of that name.
     */
    static Window window(String name) {
        return await(() -> Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && name.equals(w.getName())).findFirst().orElse(null));
    }

    /**
     * The visible frame of that title.
     */
    static JFrame frame(String title) {
        return await(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof JFrame && w.isShowing() && title.equals(((JFrame) w).getTitle()))
                .map(w -> (JFrame) w).findFirst().orElse(null));
    }

    /**
     * The panel that holds the table with its buttons.
     */
    static Container panelOf(javax.swing.JTable table) {
        return table.getParent().getParent().getParent();
    }

    static List<Window> dialogs() {
        return Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing()).collect(Collectors.toList());
    }

    /**
     * A visible dialog whose text holds the words.
     */
    static JDialog dialog(String words) {
        return await(() -> dialogs().stream().filter(w -> texts(w).contains(words)).map(w -> (JDialog) w).findFirst().orElse(null));
    }

    /**
     * The component of that type and name in the window or its menus.
     */
    static <T extends Component> T find(Container root, Class<T> type, String name) {
        return await(() -> search(root, type, c -> java.util.Objects.equals(name, c.getName())).orElse(null));
    }

    /**
     * Clicks the button or menu item with that text in the container, without waiting for what
     * it opens.
     */
    static void click(Container root, String text) {
        click(await(() -> search(root, AbstractButton.class, b -> text.equals(((AbstractButton) b).getText())).orElse(null)));
    }

    static void click(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    /**
     * Answers the file dialog that is open with the file, as a user who picks it.
     */
    static void chooseFile(Path file) {
        final FileDialog dialog = (FileDialog) await(() -> Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof FileDialog && w.isShowing()).findFirst().orElse(null));
        onEdt(() -> {
            dialog.setDirectory(file.getParent().toString());
            final List<Component> all = tree(dialog).collect(Collectors.toList());
            final java.awt.List files = (java.awt.List) all.stream().filter(c -> c instanceof java.awt.List).reduce((a, b) -> b).orElseThrow();
            final int index = Arrays.asList(files.getItems()).indexOf(file.getFileName().toString());
            if (index >= 0) {
                files.select(index);
            }
            ((TextField) all.stream().filter(c -> c instanceof TextField).reduce((a, b) -> b).orElseThrow()).setText(file.toString());
            final Button ok = (Button) all.stream().filter(c -> c instanceof Button).findFirst().orElseThrow();
            ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, ok.getActionCommand()));
        });
    }

    static Stream<Component> tree(Component c) {
        return Stream.concat(Stream.of(c), c instanceof Container ? Arrays.stream(((Container) c).getComponents()).flatMap(GuiTestSupport::tree) : Stream.empty());
    }

    static <T extends Component> Optional<T> search(Component c, Class<T> type, java.util.function.Predicate<Component> test) {
        if (type.isInstance(c) && test.test(c)) {
            return Optional.of(type.cast(c));
        }
        final Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
                : c instanceof JFrame ? new Component[]{((JFrame) c).getContentPane(), ((JFrame) c).getJMenuBar()}
                : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        return Arrays.stream(children).filter(java.util.Objects::nonNull).map(child -> search(child, type, test))
                .flatMap(Optional::stream).findFirst();
    }

    /**
     * Every text that labels, buttons and text fields of the component show.
     */
    static String texts(Component c) {
        final StringBuilder sb = new StringBuilder();
        if (c instanceof javax.swing.JLabel) {
            sb.append(((javax.swing.JLabel) c).getText()).append('\n');
        } else if (c instanceof javax.swing.text.JTextComponent) {
            sb.append(((javax.swing.text.JTextComponent) c).getText()).append('\n');
        } else if (c instanceof AbstractButton) {
            sb.append(((AbstractButton) c).getText()).append('\n');
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                sb.append(texts(child));
            }
        }
        return sb.toString();
    }
}
