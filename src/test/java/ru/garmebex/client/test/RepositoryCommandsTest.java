/*
 * Runs console commands through run() against a copy of the example data with one extra
 * application, and compares the printed text. The tests cover list, info, listVersions,
 * infoVersion and install for applications and for modules. They also cover the messages for a
 * missing version, an unknown id and an install out of order: a module must be installed before
 * the application that needs it, and a parent before its child. dataFolder builds the data folder
 * these commands read.
 */
package ru.garmebex.client.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The console's repository commands against the web stand-in's example data and the SMC
 * stand-in.
 */
class RepositoryCommandsTest extends ConsoleTestSupport {

    /**
     * The example data and a free child of hello, hello-free, whose file is hello-pro's.
     */
    @Override
    Path dataFolder() throws IOException {
        // The copy is needed because the next line rewrites catalog.json, and the shared example
        // data must stay unchanged.
        final Path data = copyOfExampleData();
        // Puts a new application object first in the applications array by replacing the array's
        // opening text. Its parentId 1 makes it a child of hello, and its one version points at
        // hello-pro's file. If catalog.json lacked that exact text, replace would change nothing
        // and the extra application would be missing.
        Files.writeString(data.resolve("catalog.json"), Files.readString(data.resolve("catalog.json")).replace("\"applications\": [",
                "\"applications\": [{\"id\": 3, \"name\": \"hello-free\", \"parentId\": 1, \"versions\": [{\"id\": 31, \"version\": \"1.0.0\", \"file\": \"applications/hello-pro.smca\"}]},"));
        return data;
    }

    @Test
    void applicationRepositoryListAsATreeOrBelowAParent() {
        // The whole tree prints hello with its children indented by four spaces. hello-free is
        // listed above hello-pro although its id is higher.
        assertEquals("1   hello\n    3     hello-free\n    2     hello-pro\n", run("application repository list"));
        // Given parent id 1, only that parent's children print, and they are not indented.
        assertEquals("3   hello-free\n2   hello-pro\n", run("application repository list 1"));
    }

    @Test
    void applicationRepositoryInfo() {
        final String out = run("application repository info 1");
        assertTrue(out.contains("Author                        SMC stand-in"), out);
        assertTrue(out.contains("Categories                    examples"), out);
        assertTrue(out.contains("Description                   Says hello."), out);
    }

    @Test
    void applicationRepositoryListVersions() {
        assertEquals("    1.0.0\n", run("application repository listVersions 1"));
    }

    @Test
    void applicationRepositoryInfoVersion() {
        assertTrue(run("application repository infoVersion 1 1.0.0").contains("Comment                       The first version."));
        assertEquals("There is no such version of the application.\n", run("application repository infoVersion 1 9.9"));
    }

    @Test
    void applicationRepositoryInstallReportsTheImportCheckThenInstalls() {
        // The first install is refused because the application needs module PrintValue. Installing
        // module 1 at 1.0.0 then supplies it.
        assertEquals("Install the modules it needs first: PrintValue\n", run("application repository install 1 1.0.0"));
        run("module repository install 1 1.0.0");
        // Application 3 is refused even though the module is now present, because its parent hello
        // is not yet installed.
        assertEquals("Install its parent application first: hello\n", run("application repository install 3 1.0.0"));
        assertEquals("Application hello installed.\n", run("application repository install 1 1.0.0"));
        assertTrue(run("application list").endsWith(" hello\n"));
        // Installing the same version a second time prints a notice instead of installing again,
        // and an unknown version gets the missing-version text.
        assertEquals("The application is installed already.\n", run("application repository install 1 1.0.0"));
        assertEquals("There is no such version of the application.\n", run("application repository install 1 2.0"));
    }

    @Test
    void theMarketRefusesAnApplicationThatIsNotFree() {
        run("module repository install 1 1.0.0");
        run("application repository install 1 1.0.0");
        // Application 2 is not free and no licence was granted, so the install prints an error
        // line and the installed list still ends with hello alone.
        assertTrue(run("application repository install 2 1.0.0").startsWith("error: "));
        assertTrue(run("application list").endsWith(" hello\n"));
    }

    @Test
    void moduleRepositoryList() {
        assertEquals("1   basic\n2   greeter\n", run("module repository list"));
    }

    @Test
    void moduleRepositoryInfo() {
        final String out = run("module repository info 1");
        assertTrue(out.contains("Categories                    basic"), out);
        assertTrue(out.contains("Description                   The module definitions of the text mode's builders."), out);
    }

    @Test
    void moduleRepositoryListVersions() {
        assertEquals("    1.0.0\n", run("module repository listVersions 1"));
    }

    @Test
    void moduleRepositoryInfoVersion() {
        assertTrue(run("module repository infoVersion 1 1.0.0").contains("Version                       1.0.0"));
        assertEquals("There is no such version of the module.\n", run("module repository infoVersion 1 0.1"));
    }

    @Test
    void moduleRepositoryInstallThenListed() {
        // The repository lists module 1 as basic, yet the install reports PrintValue, and the
        // module list then holds TextEditor.
        assertEquals("Module PrintValue installed.\n", run("module repository install 1 1.0.0"));
        assertTrue(run("module list").contains("TextEditor\n"));
        assertEquals("The module is installed already.\n", run("module repository install 1 1.0.0"));
    }

    @Test
    void anUnknownRepositoryIdPrintsAndTheConsoleGoesOn() {
        // An unknown id prints a line beginning with "error: " instead of ending the console. The
        // last line shows that later commands still work.
        assertTrue(run("application repository info 99").startsWith("error: "));
        assertTrue(run("module repository listVersions 99").startsWith("error: "));
        assertEquals("1   basic\n2   greeter\n", run("module repository list"));
    }
}
