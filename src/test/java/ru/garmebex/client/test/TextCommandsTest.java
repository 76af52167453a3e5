/*
 * Drives the text-mode shell through run, which returns a command's answer or, if the command
 * fails, its exception. Each test compares that answer with the expected text and, where it
 * matters, reads the server state back through rmiFacade. Most tests first run a builder command
 * such as test or genPass to create a container graph, then query or change that graph. Entity
 * listings use one line per entity: a newline, then the name, three spaces, the isEnable flag and
 * a trailing space.
 */
package ru.garmebex.client.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.shell.core.ExitShellRequest;

import ru.garmebex.client.commands.Application;
import ru.garmebex.remote.api.dto.ContainerDTO;
import ru.garmebex.remote.api.dto.app.ApplicationDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationDTO;

/**
 * The text mode's commands against the stand-in server.
 */
class TextCommandsTest extends TextTestSupport {

    @Test
    void containers() {
        // containerCreate answers with the container it created, in the listing format;
        // --container makes the new one a child of box.
        assertEquals("\nbox   isEnable=true \n", run("containerCreate --name box"));
        assertEquals("\ninner   isEnable=true \n", run("containerCreate --container box --name inner"));
        assertEquals("\nbox   isEnable=true \n", run("containerFindRoots"));
        // The parent is given here as a positional name, not through --container.
        assertEquals("\ninner   isEnable=true \n", run("containerFindChilds box"));
        assertEquals("\ninner   isEnable=false \n", run("containerUpdate inner --enable false"));
        // The answer is the removed box, and the null check below shows that its child inner was
        // removed with it.
        assertEquals("\nbox   isEnable=true \n", run("containerRemove box"));
        // With no roots left, the answer is only the leading newline.
        assertEquals("\n", run("containerFindRoots"));
        assertNull(rmiFacade.containerFacadeFind("inner"));
    }

    @Test
    void configurationsAndExecutionContexts() {
        // The builder test creates the container main with the configurations listed next; its own
        // answer is not checked here.
        run("test");
        assertEquals("\nprint   isEnable=true \nping   isEnable=true \nprint setting   isEnable=true \nexecute   isEnable=true \n", run("moduleConfigurationFind"));
        assertEquals("\nping   isEnable=false \n", run("moduleConfigurationUpdate --name ping --enable false"));
        assertEquals("\nmain   isEnable=true \n", run("executionContextFind print"));
        // A context is named configuration.context, so print.main here; the facade check below
        // confirms that the flag reached the server.
        assertEquals("\nmain   isEnable=false \n", run("executionContextUpdate print.main --enable false"));
        assertFalse(rmiFacade.executionContextFacadeFind(rmiFacade.moduleConfigurationFacadeFind(rmiFacade.containerFacadeFind("main"), "print"), "main").getEnable());
    }

    @Test
    void aComplexNameIsAConfigurationAndAContextJoinedByADot() {
        run("test");
        // A complex name must split on the dot into exactly two parts, and both bad forms get the
        // message as a normal answer, not an exception.
        assertEquals("wrong complexName", run("executionContextUpdate printmain"));
        assertEquals("wrong complexName", run("executionContextUpdate print.main.x"));
    }

    @Test
    void running() {
        run("test");
        // The answer has three space-separated fields: a thread id, a time in hh:mm:ss and a
        // number with five decimals.
        final String started = (String) run("execute execute");
        assertTrue(started.matches("\\d+ \\d\\d:\\d\\d:\\d\\d \\d+\\.\\d{5}"), started);
        // The thread id is reused to match the executionThreadsWork line, which carries one more
        // field, 3 here.
        final String thread = started.split(" ")[0];
        assertTrue(((String) run("executionThreadsWork")).matches(thread + " \\d\\d:\\d\\d:\\d\\d \\d+\\.\\d{5} 3"));
        // processesWork separates its entries with a comma, a space and a newline.
        final List<String> processes = List.of(((String) run("processesWork")).split(", \n"));
        // In each entry, the text after the colon in the third space-separated field is the
        // configuration name, which gives execute, print and ping in that order.
        assertEquals(List.of("execute", "print", "ping"), processes.stream().map(p -> p.split(" ")[2].split(":")[1]).collect(Collectors.toList()));
        // The first field of an entry is the id that processStop takes, and the answer repeats the
        // stopped entry after a newline.
        final String stopped = (String) run("processStop " + processes.get(0).split(" ")[0]);
        assertEquals("\n" + processes.get(0), stopped);
        assertEquals("\n" + processes.get(1) + "\n" + processes.get(2) + "\n", run("processStopAll"));
        assertEquals("", run("processesWork"));
        // --count 1 limits the answer to the latest command of print and its action.
        assertEquals("\ncommand 1 of print\naction EXECUTE\n", run("lastCommands print --count 1"));
    }

    @Test
    void system() throws InterruptedException {
        assertTrue(((String) run("systemInfo")).matches("system works \n tact counter: \\d+"));
        assertEquals("ok", run("systemStop"));
        // the server stops once its answer is out
        for (int i = 0; i < 100 && stopCode == null; i++) {
            // Polls up to 100 times with 10 ms between polls, about one second in all, until
            // stopCode is set.
            Thread.sleep(10);
        }
        assertEquals(0, stopCode);
    }

    @Test
    void applications() throws Exception {
        assertEquals("ok", run("applicationImport " + HELLO_APPLICATION));
        assertEquals("hello \n", run("applicationList"));
        // applicationStart answers with the execution thread id as text, and this id must match
        // the first working thread that the facade reports.
        final Long thread = Long.valueOf((String) run("applicationStart hello"));
        assertTrue(((String) run("applicationStatus hello")).contains("executionContextsForStart:\n       greeting.main\n"));
        assertTrue(((String) run("applicationStatus hello")).endsWith("isWork=true\n"));
        assertEquals(thread, rmiFacade.executionFacadeGetAllExecutionThreadWorks().get(0).getId());
        assertEquals("ok", run("applicationStop hello"));
        assertTrue(((String) run("applicationStatus hello")).endsWith("isWork=false\n"));
        // The setting is named configuration.setting; the new value is read back from greeting in
        // the application's container.
        assertEquals("ok", run("applicationSettingChange hello --name greeting.value --value Hi"));
        final ApplicationDTO hello = rmiFacade.applicationFacadeFindByName("hello");
        assertEquals("Hi", rmiFacade.moduleConfigurationSettingFacadeFind(rmiFacade.moduleConfigurationFacadeFind(hello.getContainer(), "greeting"), "value").getValue());
        assertEquals("ok", run("applicationRemove hello"));
        assertEquals("", run("applicationList"));
    }

    @Test
    void aMissingApplicationSettingFails() {
        run("applicationImport " + HELLO_APPLICATION);
        // The configuration has no setting named type, so the command fails, run returns the
        // exception and its message is checked.
        assertEquals("ApplicationSetting not find", ((Exception) run("applicationSettingChange hello --name greeting.type --value X")).getMessage());
        // genName rejects a blank configuration name and trims both parts, so " greeting " and
        // "value " give greeting.value.
        assertThrows(IllegalArgumentException.class, () -> Application.genName(" ", "value"));
        assertEquals("greeting.value", Application.genName(" greeting ", "value "));
    }

    @Test
    void anExportedContainerImportsAgain() throws Exception {
        run("genPass");
        final String file = dir.resolve("genPass.smca").toString();
        assertEquals("ok", run("export genPass --fileName " + file));
        assertTrue(Files.readString(dir.resolve("genPass.smca")).contains("\"module\": \"SymbolsGenerator\""));
        // The container is removed first, so the import below must rebuild it from the file alone,
        // including the size setting 8.
        run("containerRemove genPass");
        assertEquals("ok", run("import " + file));
        assertEquals("\nform   isEnable=true \nsplit   isEnable=true \nconvertToLong   isEnable=true \ngenPass   isEnable=true \nexecute   isEnable=true \ncron   isEnable=true \n",
                run("moduleConfigurationFind genPass"));
        assertEquals("\ngetter   isEnable=true \nsetter   isEnable=true \n", run("executionContextFind --container genPass form"));
        final ModuleConfigurationDTO generator = rmiFacade.moduleConfigurationFacadeFind(rmiFacade.containerFacadeFind("genPass"), "genPass");
        assertEquals("8", rmiFacade.moduleConfigurationSettingFacadeFind(generator, "size").getValue());
    }

    @Test
    void anExportedApplicationImportsAgain() {
        run("applicationImport " + HELLO_APPLICATION);
        final String file = dir.resolve("hello.smca").toString();
        assertEquals("ok", run("applicationExport hello --fileName " + file));
        // Removing the application and seeing an empty list shows that the next import restores
        // hello from the exported file.
        run("applicationRemove hello");
        assertEquals("", run("applicationList"));
        assertEquals("ok", run("applicationImport " + file));
        assertEquals("hello \n", run("applicationList"));
    }

    @Test
    void theBuildersMakeTheirWholeGraphs() {
        assertTrue(((String) run("test")).endsWith("ModuleConfiguration: execute\nExecutionContext: main\n"));
        assertEquals("ok", run("genPass"));
        assertEquals("ok", run("textEditor"));
        assertEquals("ok", run("webApp"));
        // Each builder adds one root, and both test and webApp name theirs main, so main appears
        // twice, in creation order.
        assertEquals("\nmain   isEnable=true \ngenPass   isEnable=true \ntextEditor   isEnable=true \nmain   isEnable=true \n", run("containerFindRoots"));
        final List<ContainerDTO> roots = rmiFacade.containerFacadeGetAllRoot();
        // These are the configuration counts per root in the same order: test's main 4, genPass 6,
        // textEditor 12, webApp's main 13.
        assertEquals(List.of(4, 6, 12, 13), roots.stream().map(c -> rmiFacade.moduleConfigurationFacadeFind(c).size()).collect(Collectors.toList()));
        assertEquals("\ngetter   isEnable=true \nsetter   isEnable=true \n", run("executionContextFind --container genPass form"));
        // roots.get(1) is genPass, and the context main of its execute configuration holds five
        // nested contexts.
        assertEquals(5, rmiFacade.executionContextFacadeFind(rmiFacade.moduleConfigurationFacadeFind(roots.get(1), "execute"), "main").getExecutionContextList().size());
    }

    @Test
    void exitEndsTheShell() {
        assertEquals(ExitShellRequest.NORMAL_EXIT, run("exit"));
    }
}
