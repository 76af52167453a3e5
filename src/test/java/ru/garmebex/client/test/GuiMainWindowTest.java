/*
 * Exercises the main window that GuiTestSupport opens before each test; applications are installed
 * through the RMI facade, and widgets are found by name or by their text. Tables reload only after
 * Refresh is clicked on the panel that holds them, and the checks poll with await because the
 * reload is asynchronous. The ways out run inside ExitTrap, which turns System.exit into an
 * exception and keeps its code; stopCode tells whether the server was asked to stop.
 */
package ru.garmebex.client.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Container;
import java.awt.event.WindowEvent;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ru.garmebex.client.settings.SettingServiceImpl;
import ru.garmebex.remote.api.dto.app.ApplicationDTO;

/**
 * The GUI's main window: the installed applications and modules, an application's own window,
 * the local settings, the help and the ways out.
 */
class GuiMainWindowTest extends GuiTestSupport {

    @Test
    void theMainWindowOpensOnTheServer() {
        // The title joins the client's version and the server's host.
        assertEquals("SMC client 1.0.0 - 127.0.0.1", main.getTitle());
    }

    @Test
    void installedApplicationsAreListed() throws Exception {
        install(HELLO_APPLICATION);
        final JTable table = find(main, JTable.class, "applications");
        click(panelOf(table), "Refresh");
        // Waits for exactly one row, then checks the name in column 0 and the version in column 1.
        assertEquals("hello", await(() -> table.getRowCount() == 1 ? table.getValueAt(0, 0) : null));
        assertEquals("1.0.0", onEdt(() -> table.getValueAt(0, 1)));
    }

    @Test
    void installedModulesAreListed() throws Exception {
        install(HELLO_APPLICATION);
        final JTable table = find(main, JTable.class, "modules");
        click(panelOf(table), "Refresh");
        // Waits until the modules table holds 20 rows and checks that the first is Cron.
        assertEquals("Cron", await(() -> table.getRowCount() == 20 ? table.getValueAt(0, 0) : null));
    }

    /**
     * Selects the installed hello on the Applications tab and opens its chat.
     */
    JFrame openHelloChat() {
        final JTable table = find(main, JTable.class, "applications");
        click(panelOf(table), "Refresh");
        // Waiting for the row first matters: setRowSelectionInterval(0, 0) throws on an empty
        // table.
        await(() -> table.getRowCount() == 1 ? table : null);
        onEdt(() -> table.setRowSelectionInterval(0, 0));
        click(panelOf(table), "Open");
        return frame("Chat hello");
    }

    @Test
    void anApplicationsChatSendsWhatIsTypedAndShowsTheAnswersAndClosingStopsIt() throws Exception {
        final ApplicationDTO hello = install(HELLO_APPLICATION);
        // The application is started before its chat opens, so the end of the test can see closing
        // the chat stop it.
        rmiFacade.applicationFacadeStart(hello);
        final JFrame chat = openHelloChat();
        final JTextArea input = find(chat, JTextArea.class, null);
        onEdt(() -> input.setText("good <morning>\nto all"));
        click(chat, "Add");
        // the question and its answer, each once, with the two lines kept together
        await(() -> texts(chat).split("good &lt;morning&gt;<br>to all", -1).length == 3 ? chat : null);
        // "to all" also occurs exactly twice, so the second line is not shown again on its own.
        assertEquals(3, texts(chat).split("to all", -1).length);

        onEdt(chat::dispose);
        // await returns hello only once applicationFacadeIsWork reports false.
        await(() -> rmiFacade.applicationFacadeIsWork(hello) ? null : hello);
    }

    @Test
    void anAnswersRecordsKeepTheirColumnsWhenSomeLackAField() throws Exception {
        install(HELLO_APPLICATION);
        final JFrame chat = openHelloChat();
        final JTextArea input = find(chat, JTextArea.class, null);
        // The second record lacks name, so its row has to keep phone in the third column.
        onEdt(() -> input.setText("[{\"id\": 1, \"name\": \"Anna\", \"phone\": \"111\"},\n{\"id\": 2, \"phone\": \"222\"}]"));
        click(chat, "Add");
        final JTable answer = find(chat, JTable.class, null);
        assertEquals(List.of("id", "name", "phone"), onEdt(() -> List.of(answer.getColumnName(0), answer.getColumnName(1), answer.getColumnName(2))));
        // The id arrives as the text "2" and the missing name as a null cell.
        assertEquals(Arrays.asList("2", null, "222"), onEdt(() -> Arrays.asList(answer.getValueAt(1, 0), answer.getValueAt(1, 1), answer.getValueAt(1, 2))));
    }

    @Test
    void theHelpMenuShowsTheMainWindowsHelp() {
        click(find(main, JMenuItem.class, "help"));
        assertEquals("Help", dialog("For the selected one, Open shows its own window").getTitle());
    }

    @Test
    void aChangedSettingIsThereAtTheNextStartAndOneThatDoesNotReadAsTheOldIsRefused() throws Exception {
        click(find(main, JMenuItem.class, "settings"));
        // The settings table is searched for across every showing dialog until one holds a table
        // named settings.
        final JTable table = await(() -> dialogs().stream().map(d -> search(d, JTable.class, c -> "settings".equals(c.getName())))
                .flatMap(java.util.Optional::stream).findFirst().orElse(null));
        final Map<String, String> values = Map.of("timer_period_main", "abc", "auto_login", "false");
        onEdt(() -> {
            for (int i = 0; i < table.getRowCount(); i++) {
                if (values.containsKey(table.getValueAt(i, 0))) {
                    // Column 0 holds the key and column 1 the value; only the two keys in values
                    // are changed.
                    table.setValueAt(values.get(table.getValueAt(i, 0)), i, 1);
                }
            }
        });
        click(SwingUtilities.getWindowAncestor(table), "OK");
        // The refusal names the setting that did not read, and OK closes it.
        click(dialog("timer_period_main = abc"), "OK");
        await(() -> dialogs().isEmpty() ? main : null);
        // Closing the context and reading the data folder with a new SettingServiceImpl checks
        // what the next start would see: the earlier 5000 kept and false saved.
        context.close();
        final SettingServiceImpl settings = new SettingServiceImpl(dir.resolve(Path.of("data")).toString(), "1.0.0", null);
        assertEquals(List.of("5000", "false"), List.of(settings.findValue("timer_period_main").orElseThrow(), settings.findValue("auto_login").orElseThrow()));
    }

    @Test
    void closingTheWindowEndsTheClientAndLeavesTheServer() {
        try (ExitTrap exit = new ExitTrap()) {
            // Posted with invokeLater so the SecurityException that ExitTrap throws stays on the
            // event thread instead of coming back through onEdt.
            SwingUtilities.invokeLater(() -> main.dispatchEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSING)));
            assertEquals(0, await(() -> exit.code));
            // A null stopCode means the server was left running.
            assertNull(stopCode);
            assertFalse(context.isActive());
        }
    }

    @Test
    void restartEndsTheClientWithTheRestartCode() {
        try (ExitTrap exit = new ExitTrap()) {
            click(find(main, JMenuItem.class, "restart"));
            // Restart ends the client with code 100 instead of 0, and the server is not stopped.
            assertEquals(100, await(() -> exit.code));
            assertNull(stopCode);
        }
    }

    @Test
    void stopTheServerAndExit() {
        try (ExitTrap exit = new ExitTrap()) {
            click(find(main, JMenuItem.class, "stopServerAndExit"));
            assertEquals(0, await(() -> exit.code));
            // Here the server is stopped as well, with code 0.
            assertEquals(0, stopCode);
        }
    }
}
