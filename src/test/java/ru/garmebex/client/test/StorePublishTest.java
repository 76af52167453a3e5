/*
 * Installs hello at 1.1.0 and the greeter module locally, then publishes each to the store from
 * the main window's tables. It checks the application through the store service's version list and
 * the module through the store window's versions list.
 */
package ru.garmebex.client.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import ru.garmebex.client.settings.CacheElementService;
import ru.garmebex.client.store.dto.JSON_ApplicationVersion;
import ru.garmebex.client.utils.FileUtils;

/**
 * Publishing installed applications and modules to the store.
 */
class StorePublishTest extends StoreTestSupport {

    /**
     * The example store has anna's module greeter without a version; the example's module file
     * greeter gives its first.
     */
    @Test
    void publishAnInstalledApplicationAndModule() throws Exception {
        // 1.1.0 is newer than the store's 1.0.0, so publishing adds a version rather than
        // repeating one.
        installLocally("1.1.0");
        rmiFacade.moduleDefinitionFacadeLoad("greeter.zip", FileUtils.uploadFromFile(rmiFacade, moduleFile("greeter").toFile()), false);
        // As the applications' timer does once its pause of five minutes is over.
        context.getBean(CacheElementService.class).updateLocalApplications(true);
        store().login("anna", "secret");

        final JTable applications = table("applications");
        click(panelOf(applications), "Refresh");
        awaitTrue(() -> rows(applications).contains("hello 1.1.0"));
        // This selects row 0, the only application row in the table.
        onEdt(() -> applications.setRowSelectionInterval(0, 0));
        click(find(panelOf(applications), JButton.class, "publish"));
        click(dialog("Publish hello 1.1.0"), "OK");
        click(dialog("The application is published."), "OK");
        // After publishing, the new version is listed before the existing one.
        assertEquals("1.1.0,1.0.0", store().getAppVerList(1).stream().map(JSON_ApplicationVersion::getVERS).collect(Collectors.joining(",")));

        final JTable modules = table("modules");
        click(panelOf(modules), "Refresh");
        awaitTrue(() -> rows(modules).contains("greeter 1.0.0 anna"));
        // The row index is found from the table's text so that the matching row is selected
        // wherever it sits in the table.
        final int row = onEdt(() -> Arrays.asList(rows(modules).split("\n")).indexOf("greeter 1.0.0 anna"));
        onEdt(() -> modules.setRowSelectionInterval(row, row));
        click(find(panelOf(modules), JButton.class, "publish"));
        click(dialog("Publish greeter 1.0.0"), "OK");
        click(dialog("The module is published."), "OK");
        final Window store = openStore();
        final JList<?> storeModules = find(store, JList.class, "storeModules");
        awaitTrue(() -> "basic,greeter".equals(items(storeModules)));
        // Index 1 is greeter, whose versions list must then show the published 1.0.0.
        onEdt(() -> storeModules.setSelectedIndex(1));
        final JList<?> versions = find(store, JList.class, "storeModulesVersions");
        awaitTrue(() -> "1.0.0".equals(items(versions)));
    }
}
