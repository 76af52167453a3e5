/*
 * Starts a WebServer on a free port with the example data and a client context built from
 * RmiConfiguration that points at it. It then checks the licence rules and the server's import
 * check directly through StoreService, CacheElementService and StoreForm's static methods. The
 * install helper runs StoreForm.install on another thread, so the test thread can answer the
 * dialog it opens, and waits at most ten seconds for the result.
 */
package ru.garmebex.client.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ResourceBundleMessageSource;

import ru.garmebex.client.configuration.RmiConfiguration;
import ru.garmebex.client.gui.StoreForm;
import ru.garmebex.client.settings.CacheElementService;
import ru.garmebex.client.store.dto.JSON_Application;
import ru.garmebex.client.store.dto.JsonException;
import ru.garmebex.client.store.service.StoreService;
import ru.garmebex.remote.api.dto.app.ApplicationDTO;
import stub.web.WebServer;

/**
 * The rules an install from the store rests on: the licence gate and the server's import check.
 */
class StoreRulesTest extends StandInSupport {
    WebServer web;
    StoreService store;

    @BeforeEach
    void start() throws IOException {
        web = new WebServer(0, EXAMPLE_DATA);
        // The services URL is built from the port the web server chose and ends with a slash.
        startClient(Map.of("URL_SERVER_SERVICES", "http://127.0.0.1:" + web.getPort() + "/"), RmiConfiguration.class);
        store = context.getBean(StoreService.class);
    }

    @AfterEach
    void stopWeb() {
        web.close();
    }

    @Test
    void aFreeItemGetsItsLicenceAPaidOneOnlyOnceGranted() throws Exception {
        store.login("anna", "secret");
        final CacheElementService cache = context.getBean(CacheElementService.class);
        // Module 1 is free, so the check adds its licence and returns true.
        assertTrue(cache.checkOrAddModuleFreeLic(1, store.getModule(1).orElseThrow()));
        final JSON_Application paid = store.getApp(2).orElseThrow();
        // The application is paid and not yet granted, so the check returns false, and downloading
        // version 21 fails with code 403.
        assertFalse(cache.checkOrAddAppFreeLic(1, paid));
        assertEquals(403, assertThrows(JsonException.class, () -> store.downloadAppVer(21)).getCode());
        web.grantLicence(1, true, 2);
        // After the grant, the same check returns true and the download yields bytes.
        assertTrue(cache.checkOrAddAppFreeLic(1, paid));
        assertTrue(store.downloadAppVer(21).length > 0);
    }

    @Test
    void theImportCheckStopsAnInstallOrReplacesTheInstalled() throws Exception {
        final byte[] hello = Files.readAllBytes(HELLO_APPLICATION);
        // With no modules installed, the dialog names PrintValue; answering OK ends the install
        // with null and no application.
        assertNull(install(hello, false, "Install the modules it needs first: PrintValue", "OK"));
        // Loading the basic module file through StoreForm supplies PrintValue for the following
        // installs.
        StoreForm.loadModule(rmiFacade, null, "basic-1.0.0.smcm", Files.readAllBytes(moduleFile()), 1L, null, messages(), store,
                true, false, false, new JProgressBar(), new JLabel(), null);
        // hello-pro's file is refused because its parent hello is not yet installed.
        assertNull(install(Files.readAllBytes(HELLO_APPLICATION.resolveSibling("hello-pro.smca")), false, "Install its parent application first: hello", "OK"));
        final Long id = install(hello, false, null, null).getId();
        // A second, non-silent install asks first; answering No returns null and keeps the
        // installed application with the same id.
        assertNull(install(hello, false, "It is installed already.", "No"));
        assertEquals(id, rmiFacade.applicationFacadeFindByName("hello").getId());
        // A silent install replaces the installed application without a dialog, so its id changes.
        install(hello, true, null, null);
        assertFalse(id.equals(rmiFacade.applicationFacadeFindByName("hello").getId()));
    }

    private static ResourceBundleMessageSource messages() {
        final ResourceBundleMessageSource messages = new ResourceBundleMessageSource();
        // StoreForm draws its dialog texts from the "gui" bundle.
        messages.setBasename("gui");
        return messages;
    }

    /**
     * Installs the application file as an install from the store does, answering the dialog with
     * that text (none: no dialog) with the button.
     */
    private ApplicationDTO install(byte[] bytes, boolean silent, String dialog, String button) throws Exception {
        // The install runs on the common pool; its checked exceptions are wrapped in a
        // CompletionException, and get then reports them as an ExecutionException.
        final CompletableFuture<ApplicationDTO> installed = CompletableFuture.supplyAsync(() -> {
            try {
                return StoreForm.install(rmiFacade, null, bytes, 1L, null, null, messages(), store, new JProgressBar(), new JLabel(),
                        true, silent, false, null, null);
            } catch (Exception e) {
                throw new CompletionException(e);
            }
        });
        // The dialog is answered from the test thread while the install waits for it.
        if (dialog != null) {
            GuiTestSupport.click(GuiTestSupport.dialog(dialog), button);
        }
        // If a dialog is left unanswered, the timeout ends the test with a TimeoutException
        // instead of hanging.
        return installed.get(10, TimeUnit.SECONDS);
    }
}
