/*
 * Shell commands that move export data between the server and local files through the RmiFacade.
 * The export commands resolve a container or an application by name and ask the facade to export
 * it. FileUtils.downloadToFile then writes the result to a local file. The import commands check
 * for a local regular file, read it with FileUtils.uploadFromFile and pass the result to the
 * facade's import call. Both FileUtils helpers also receive the facade, so transfers in either
 * direction run through it.
 */
package ru.garmebex.client.commands;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.CommandMarker;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

import ru.garmebex.client.utils.FileUtils;
import ru.garmebex.remote.api.facade.RmiFacade;

@Component
public class Xml implements CommandMarker {

    private final RmiFacade rmiFacade;

    @Autowired
    public Xml(RmiFacade rmiFacade) {
        this.rmiFacade = rmiFacade;
    }

    @CliCommand(value = "export", help = "export all from container.")
    public String export(
            @CliOption(key = {"", "container"}, specifiedDefaultValue = "main", unspecifiedDefaultValue = "main",
                    help = "The container name") String containerName,
            @CliOption(key = "fileName", specifiedDefaultValue = "main.smca", unspecifiedDefaultValue = "main.smca",
                    help = "File name") String fileName
    ) throws Exception {

        // The container name and file name both have defaults, so plain "export" writes container
        // "main" to main.smca, resolved against the working directory.
        FileUtils.downloadToFile(
                rmiFacade,
                rmiFacade.containerFacadeExportContainer(rmiFacade.containerFacadeFind(containerName)),
                new File(fileName)
        );

        return "ok";
    }

    /**
     * Without --fileName the option is null and the file name is built from the application name.
     * For example, application app1 is written to app1.smca.
     */
    @CliCommand(value = "applicationExport", help = "export application.")
    public String applicationExport(
            @CliOption(key = {"", "application"}, mandatory = true,
                    help = "The application name") String applicationName,
            @CliOption(key = "fileName",
                    help = "File name, the application name with .smca by default") String fileName
    ) throws Exception {

        // As export: the server's export file is written to the local file.
        FileUtils.downloadToFile(
                rmiFacade,
                rmiFacade.applicationFacadeExportApplication(rmiFacade.applicationFacadeFindByName(applicationName)),
                new File(fileName != null ? fileName : applicationName + ".smca")
        );

        return "ok";
    }

    @CliCommand(value = "import", help = "import all to container.")
    public String importXml(
            @CliOption(key = {"", "fileName"}, help = "File name", mandatory = true) String fileName
    ) throws Exception {

        final File file = new File(fileName);
        // Only an existing regular file is uploaded; a directory or a missing path raises
        // IllegalArgumentException with the message "fileName".
        if (file.exists() && file.isFile()) {

            // A null first argument is passed as the target container.
            rmiFacade.containerFacadeImportContainer(null, FileUtils.uploadFromFile(rmiFacade, file));

            return "ok";
        } else {
            throw new IllegalArgumentException("fileName");
        }
    }

    @CliCommand(value = "applicationImport", help = "import application.")
    public String applicationImport(
            @CliOption(key = {"", "fileName"}, help = "File name", mandatory = true) String fileName
    ) throws Exception {

        final File file = new File(fileName);
        // Same check as importXml: anything but an existing regular file is rejected before any
        // remote call.
        if (file.exists() && file.isFile()) {

            // The upload result is passed on with the literal arguments false and null.
            rmiFacade.applicationFacadeImportApplication(FileUtils.uploadFromFile(rmiFacade, file), false, null);

            return "ok";
        } else {
            throw new IllegalArgumentException("fileName");
        }
    }
}
