/*
 * Runs console command lines through run and checks the printed text, then cross-checks the
 * server's state through rmiFacade. run, OUT, rmiFacade, moduleFile, HELLO_APPLICATION and
 * installHello come from ConsoleTestSupport. Most tests first install the modules from moduleFile,
 * since the hello application needs them.
 */
package ru.garmebex.client.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import ru.garmebex.remote.api.dto.execution.ProcessDTO;

/**
 * The console's commands against the stand-in server.
 */
class ConsoleCommandsTest extends ConsoleTestSupport {

    @Test
    void helpListsEveryCommandWithItsInfo() {
        final String out = run("help");
        for (String c : List.of("application", "help", "module", "process", "quit", "system", "thread")) {
            assertTrue(out.contains(c), c);
        }
        assertTrue(out.contains("the server's working processes"));
    }

    @Test
    void commandHelpComesForSlashQuestionAndDashDashHelp() {
        // Both "/?" and "--help" after a command print that command's usage.
        assertTrue(run("process /?").contains("process stop <id>"));
        assertTrue(run("module --help").contains("module repository install <id> <ver>"));
    }

    @Test
    void wrongArgumentsAndFailuresPrintAndTheConsoleGoesOn() {
        // An unknown sub-command prints nothing at all.
        run("system frob");
        assertTrue(OUT.toString().isEmpty());
        // Failures print "error: " followed by the exception, such as a non-numeric id or an
        // unknown process; the final command shows the console still answers.
        assertTrue(run("application info x").startsWith("error: java.lang.NumberFormatException"));
        assertTrue(run("process info 12345").startsWith("error: java.util.NoSuchElementException"));
        assertTrue(run("application info 12345").startsWith("error: "));
        assertTrue(run("system info").contains("Server version            1.0.0"));
    }

    @Test
    void systemInfo() {
        final String out = run("system info");
        assertTrue(out.contains("Server version            1.0.0"), out);
        assertTrue(out.contains("Client version            1.0.0"), out);
        // The Tact line must carry a whole number.
        assertTrue(out.matches("(?s).*Tact\\s+\\d+.*"), out);
    }

    @Test
    void moduleInstallFromFile() throws Exception {
        // The message names PrintValue, yet TextEditor is found as well, so one file installs
        // several modules.
        assertEquals("Module PrintValue installed.\n", run("module install " + moduleFile()));
        assertEquals("1.0.0", rmiFacade.moduleDefinitionFacadeFind("TextEditor").getVer());
    }

    @Test
    void moduleList() throws Exception {
        run("module install " + moduleFile());
        final String out = run("module list");
        assertTrue(out.startsWith("PrintValue\nPrintInput\n"), out);
        // Twenty module names, one per line, starting with PrintValue and PrintInput.
        assertEquals(20, out.lines().count());
    }

    @Test
    void moduleInfo() throws Exception {
        run("module install " + moduleFile());
        final String out = run("module info Socket");
        assertTrue(out.contains("Author                        SMC stand-in"), out);
        assertTrue(out.contains("Description                   Opens a connection to an address and port."), out);
    }

    @Test
    void moduleRemove() throws Exception {
        run("module install " + moduleFile());
        assertEquals("Module Get removed.\n", run("module remove Get"));
        assertNull(rmiFacade.moduleDefinitionFacadeFind("Get"));
    }

    @Test
    void applicationInstallFromFile() throws Exception {
        run("module install " + moduleFile());
        assertEquals("Application hello installed.\n", run("application install " + HELLO_APPLICATION));
        // A second install of the same application is refused with code 1, and a missing file
        // fails with an IllegalArgumentException about fileName.
        assertTrue(run("application install " + HELLO_APPLICATION).contains("the application can not be installed: 1"));
        assertTrue(run("application install nowhere.smca").startsWith("error: java.lang.IllegalArgumentException: fileName"));
    }

    @Test
    void applicationList() throws Exception {
        final Long id = installHello();
        // Each list line is the id, three spaces, then the name.
        assertEquals(id + "   hello\n", run("application list"));
    }

    @Test
    void applicationInfo() throws Exception {
        final Long id = installHello();
        final String out = run("application info " + id);
        assertTrue(out.contains("Container                     hello"), out);
        assertTrue(out.contains("Copyright and licence         Free to use with the SMC stand-in."), out);
        assertTrue(out.contains("Working                       false"), out);
    }

    @Test
    void applicationStartAndStop() throws Exception {
        final Long id = installHello();
        final String started = run("application start " + id);
        assertTrue(started.matches("Application hello started in thread \\d+\\.\n"), started);
        assertTrue(rmiFacade.applicationFacadeIsWork(rmiFacade.applicationFacadeFindOne(id)));
        assertEquals("Application hello stopped.\n", run("application stop " + id));
        assertFalse(rmiFacade.applicationFacadeIsWork(rmiFacade.applicationFacadeFindOne(id)));
    }

    @Test
    void applicationRemove() throws Exception {
        final Long id = installHello();
        assertEquals("Application hello removed.\n", run("application remove " + id));
        assertEquals("", run("application list"));
        // Removing the application also removes its container.
        assertNull(rmiFacade.containerFacadeFind("hello"));
    }

    @Test
    void processListInfoAndStop() throws Exception {
        rmiFacade.applicationFacadeStart(rmiFacade.applicationFacadeFindOne(installHello()));
        final ProcessDTO p = rmiFacade.executionFacadeGetAllProcessWorks().get(0);
        final String line = run("process list");
        // A list line starts with the process id, its uuid, and its configuration id joined to the
        // name "greeting"; info prints the same line.
        assertTrue(line.startsWith(p.getId() + " " + p.getUuid() + " " + p.getConfiguration().getId() + ":greeting "), line);
        assertEquals(line, run("process info " + p.getId()));
        assertEquals("Process " + p.getId() + " stopped.\n", run("process stop " + p.getId()));
        assertEquals("", run("process list"));
    }

    @Test
    void threadListInfoAndStop() throws Exception {
        final Long thread = rmiFacade.applicationFacadeStart(rmiFacade.applicationFacadeFindOne(installHello()));
        final String line = run("thread list");
        // A thread line is its id, a time as hh:mm:ss, a number with five decimals, then 1.
        assertTrue(line.matches(thread + " \\d\\d:\\d\\d:\\d\\d \\d+\\.\\d{5} 1\n"), line);
        assertTrue(run("thread info " + thread).startsWith(thread + " "));
        assertEquals("Thread " + thread + " stopped.\n", run("thread stop " + thread));
        assertEquals("", run("thread list"));
    }
}
