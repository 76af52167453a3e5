package ru.garmebex.client.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The console's repository commands against the web stand-in's example data and the SMC
 * stand-in.
 */
class RepositoryCommandsTest extends ConsoleTestSupport {

    @Test
    void applicationRepositoryListAsATreeOrBelowAParent() {
        assertEquals("1   hello\n    2     hello-pro\n", run("application repository list"));
        assertEquals("2   hello-pro\n", run("application repository list 1"));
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
    void applicationRepositoryInstallThenListed() {
        run("module repository install 1 1.0.0");
        assertEquals("Application hello installed.\n", run("application repository install 1 1.0.0"));
        assertTrue(run("application list").endsWith("   hello\n"));
    }

    @Test
    void applicationRepositoryInstallReportsTheImportCheck() {
        assertEquals("Install the modules it needs first: PrintValue\n", run("application repository install 1 1.0.0"));
        run("module repository install 1 1.0.0");
        assertEquals("Install its parent application first: hello\n", run("application repository install 2 1.0.0"));
        run("application repository install 1 1.0.0");
        assertEquals("The application is installed already.\n", run("application repository install 1 1.0.0"));
        assertEquals("There is no such version of the application.\n", run("application repository install 1 2.0"));
        assertEquals("Application hello-pro installed.\n", run("application repository install 2 1.0.0"));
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
        assertEquals("Module PrintValue installed.\n", run("module repository install 1 1.0.0"));
        assertTrue(run("module list").contains("TextEditor\n"));
        assertEquals("The module is installed already.\n", run("module repository install 1 1.0.0"));
    }

    @Test
    void anUnknownRepositoryIdPrintsAndTheConsoleGoesOn() {
        assertTrue(run("application repository info 99").startsWith("error: java.lang.NullPointerException"));
        assertTrue(run("module repository listVersions 99").startsWith("error: java.lang.IndexOutOfBoundsException"));
        assertEquals("1   basic\n2   greeter\n", run("module repository list"));
    }
}
