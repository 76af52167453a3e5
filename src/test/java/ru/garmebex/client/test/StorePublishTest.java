package ru.garmebex.client.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import ru.garmebex.client.settings.CacheElementService;
import ru.garmebex.client.store.dto.JSON_ApplicationVersion;
import ru.garmebex.client.store.dto.JSON_ModuleVersion;
import ru.garmebex.client.utils.FileUtils;

/**
 * Publishing installed applications and modules to the store.
 */
class StorePublishTest extends StoreTestSupport {

    /**
     * The store has a module of anna's, Greeter, without a version yet.
     */
    @Override
    Path dataFolder() throws IOException {
        final Path data = super.dataFolder();
        Files.writeString(data.resolve("catalog.json"), Files.readString(data.resolve("catalog.json"))
                .replace("\"modules\": [", "\"modules\": [{\"id\": 2, \"name\": \"Greeter\", \"provider\": \"DEVELOPER\", \"userId\": 1},"));
        return data;
    }

    @Test
    void publishAnInstalledApplicationAndModule() throws Exception {
        installLocally("1.1.0");
        final ByteArrayOutputStream greeter = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(greeter)) {
            zip.putNextEntry(new ZipEntry("module.properties"));
            zip.write("ver=1.0.0\nauthor=anna\nprovider=DEVELOPER\n".getBytes(StandardCharsets.UTF_8));
        }
        rmiFacade.moduleDefinitionFacadeLoad("Greeter", FileUtils.uploadFromBytes(rmiFacade, greeter.toByteArray()), false);
        // As the applications' timer does once its pause of five minutes is over.
        context.getBean(CacheElementService.class).updateLocalApplications(true);
        store().login("anna", "secret");

        final JTable applications = table("applications");
        click(panelOf(applications), "Refresh");
        awaitTrue(() -> rows(applications).contains("hello 1.1.0"));
        onEdt(() -> applications.setRowSelectionInterval(0, 0));
        click(find(panelOf(applications), JButton.class, "publish"));
        click(dialog("Publish hello 1.1.0"), "OK");
        click(dialog("The application is published."), "OK");
        assertEquals("1.1.0,1.0.0", store().getAppVerList(1).stream().map(JSON_ApplicationVersion::getVERS).collect(Collectors.joining(",")));

        final JTable modules = table("modules");
        click(panelOf(modules), "Refresh");
        awaitTrue(() -> rows(modules).contains("Greeter 1.0.0 anna"));
        final int row = onEdt(() -> Arrays.asList(rows(modules).split("\n")).indexOf("Greeter 1.0.0 anna"));
        onEdt(() -> modules.setRowSelectionInterval(row, row));
        click(find(panelOf(modules), JButton.class, "publish"));
        click(dialog("Publish Greeter 1.0.0"), "OK");
        click(dialog("The module is published."), "OK");
        assertEquals("1.0.0", store().getModuleVerList(2).stream().map(JSON_ModuleVersion::getVERS).collect(Collectors.joining(",")));
    }
}
