/*
 * Builds the client's main frame: it first makes GuiUtils from the injected services, then the
 * applications and modules forms, registers both on GuiUtils, puts them in two tabs and attaches a
 * three-menu bar. The constructor ends by starting a "start-up checks" thread that may log in to
 * the store, then checks for a system update, then installs pending items. The store-update and
 * version-check menu items run on their own threads through inBackground, and the designer form is
 * made lazily and shared through GuiUtils. Closing the window and the Exit item both end in
 * GuiUtils.stopAll with the application context.
 */
package ru.garmebex.client.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

import ru.garmebex.client.gui.utils.GuiUtils;
import ru.garmebex.client.market.service.MarketApplicationService;
import ru.garmebex.client.market.service.MarketModuleService;
import ru.garmebex.client.settings.CacheElementService;
import ru.garmebex.client.settings.Setting;
import ru.garmebex.client.settings.SettingService;
import ru.garmebex.client.store.service.StoreService;
import ru.garmebex.client.update.JSON_VersionInfo;
import ru.garmebex.client.update.UpdateService;
import ru.garmebex.client.utils.CfgCache;
import ru.garmebex.remote.api.dto.ContainerDTO;
import ru.garmebex.remote.api.facade.RmiFacade;

/**
 * The main window: the installed applications and modules, and the menus that reach the designer,
 * the store, the local settings, the update check and the ways out. It makes GuiUtils and the
 * forms that GuiUtils works with. Closing it ends the client.
 */
public class MainWindowForm {
    /**
     * Used to log exceptions from the background threads, which would otherwise be lost with the
     * thread.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());

    public final JFrame frame;
    private final JPanel panel;
    private final GuiUtils guiUtils;
    private final RmiFacade rmiFacade;
    private final ConfigurableApplicationContext applicationContext;
    /**
     * Read only in exit: when TRUE, stopAll gets 0 as its third argument; when FALSE or null it
     * gets null.
     */
    private final Boolean isNeedCallSystemStop;
    private final MessageSource messageSource;
    private final String clientVersion;
    private final Boolean needPreventImportExport;
    private final UpdateService updateService;
    private final ContainerDTO rootContainer;
    private final String systemVersion;
    private final String serverAddress;
    private final StoreService storeService;
    private final SettingService settingService;
    private final ScheduledExecutorService scheduledExecutorService;
    private final CfgCache cache;
    /**
     * Null until openDesigner first runs; after that the same instance is reused.
     */
    private DesignerForm designerForm;

    public MainWindowForm(RmiFacade rmiFacade, ConfigurableApplicationContext applicationContext, Boolean isNeedCallSystemStop, Boolean isClient,
                          MarketApplicationService marketApplicationService, MarketModuleService marketModuleService, MessageSource messageSource,
                          String clientVersion, String urlDownload, Long commandsTimerPeriod, Boolean needPreventOsSleep,
                          Boolean needPreventImportExport, UpdateService updateService, ContainerDTO rootContainer, String systemVersion,
                          String serverAddress, StoreService storeService, SettingService settingService, CacheElementService cacheElementService,
                          HttpClientBuilder httpClientBuilder, ScheduledExecutorService scheduledExecutorService, CfgCache cache,
                          Boolean autoLogin, String directoryClientUpdates, List<String> processArgs) {
        this.rmiFacade = rmiFacade;
        this.applicationContext = applicationContext;
        this.isNeedCallSystemStop = isNeedCallSystemStop;
        this.messageSource = messageSource;
        this.clientVersion = clientVersion;
        this.needPreventImportExport = needPreventImportExport;
        this.updateService = updateService;
        this.rootContainer = rootContainer;
        this.systemVersion = systemVersion;
        this.serverAddress = serverAddress;
        this.storeService = storeService;
        this.settingService = settingService;
        this.scheduledExecutorService = scheduledExecutorService;
        this.cache = cache;

        // Built before anything else because the frame icon, both forms and every menu action use
        // it.
        guiUtils = new GuiUtils(rmiFacade, settingService, storeService, messageSource, cacheElementService, scheduledExecutorService, cache,
                directoryClientUpdates, processArgs);

        // The title message receives clientVersion and serverAddress as its two format arguments.
        frame = new JFrame(getMessage("window.main.name", clientVersion, serverAddress));
        frame.setName("main");
        frame.setIconImage(guiUtils.getIcon(GuiUtils.ICON_APPLICATION).getImage());

        // Gets this::openDesigner, so the applications form opens the same lazily made designer as
        // the File menu.
        ApplicationsMyForm applicationsMyForm = new ApplicationsMyForm(frame, guiUtils, rmiFacade, cache, cacheElementService, messageSource,
                httpClientBuilder, scheduledExecutorService, commandsTimerPeriod, this::openDesigner);
        // Registered after construction, since the form's own constructor already takes guiUtils.
        guiUtils.setApplicationsMyForm(applicationsMyForm);
        ModulesMyForm modulesMyForm = new ModulesMyForm(guiUtils, cache, cacheElementService, messageSource);
        guiUtils.setModulesMyForm(modulesMyForm);
        // The local modules list is loaded on the executor, so building the window does not wait
        // for it.
        scheduledExecutorService.execute(() -> modulesMyForm.updateLocal(true));

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(getMessage("tab.applications"), guiUtils.getIcon(GuiUtils.ICON_APPLICATION), applicationsMyForm.panel);
        tabs.addTab(getMessage("tab.modules"), guiUtils.getIcon(GuiUtils.ICON_MODULE), modulesMyForm.panel);
        panel = new JPanel(new BorderLayout());
        panel.add(tabs, BorderLayout.CENTER);

        frame.setJMenuBar(createMenuBar());
        frame.setContentPane(panel);
        frame.setPreferredSize(new Dimension(640, 480));
        frame.pack();
        frame.setLocationRelativeTo(null);
        // The close button neither hides nor disposes the frame; the listener below sends it to
        // exit, the same path as the Exit item.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });

        // Runs off the constructor's thread so the window can appear at once; an exception in any
        // step skips the steps after it and is only logged.
        new Thread(() -> {
            try {
                // Login happens only when autoLogin is TRUE (null counts as false) and a login is
                // saved; a missing password is sent as an empty string.
                if (Boolean.TRUE.equals(autoLogin) && settingService.findValue(SettingService.KEY_LOGIN).isPresent()) {
                    // join waits for the login to finish, so the update check and install below
                    // start only after it.
                    StoreForm.login(panel, guiUtils, storeService, settingService, settingService.findValue(SettingService.KEY_LOGIN).get(),
                            settingService.findPassword().orElse("")).join();
                }
                // Passes false as the last argument here, while the Help menu's version check
                // passes true.
                guiUtils.checkAndUpdateSystem(frame, updateService, applicationContext, systemVersion, clientVersion, false);
                guiUtils.checkAndInstall(panel, true, true, false);
            } catch (Exception e) {
                logger.warn("error", e);
            }
        }, "start-up checks").start();
    }

    private String getMessage(String key, Object... args) {
        // With no arguments null is passed instead of an empty array; LocaleContextHolder gives
        // the current thread's locale, or the default one when none is set.
        return messageSource.getMessage(key, args.length > 0 ? args : null, LocaleContextHolder.getLocale());
    }

    /**
     * Each item gets a component name besides its visible text; the action event itself is
     * ignored.
     */
    private static JMenuItem item(String name, String text, Runnable action) {
        JMenuItem item = new JMenuItem(text);
        item.setName(name);
        item.addActionListener(e -> action.run());
        return item;
    }

    /**
     * Runs off the event thread: the checks ask the services and may wait long.
     */
    private void inBackground(String name, Runnable work) {
        // Only Exception is caught and logged; an Error still ends the thread uncaught.
        new Thread(() -> {
            try {
                work.run();
            } catch (Exception e) {
                logger.warn("error", e);
            }
        }, name).start();
    }

    private JMenuBar createMenuBar() {
        JMenu file = new JMenu(getMessage("menu.file"));
        file.add(item("designer", getMessage("menu.designer"), this::openDesigner));
        file.add(item("settings", getMessage("menu.settings"), this::showSettings));
        // Clears the cache, then asks GuiUtils to update the designer, all applications and all
        // modules, in that order, on the event thread.
        file.add(item("refresh", getMessage("menu.refresh"), () -> {
            cache.clearCache();
            guiUtils.updateDesigner();
            guiUtils.updateAllApplications();
            guiUtils.updateAllModules();
        }));
        file.addSeparator();
        // Restart passes EXIT_CODE_RESTART with null; the next item always passes 0 as the third
        // argument, while exit does so only when isNeedCallSystemStop is TRUE.
        file.add(item("restart", getMessage("menu.restart"), () -> guiUtils.stopAll(applicationContext, GuiUtils.EXIT_CODE_RESTART, null)));
        file.add(item("stopServerAndExit", getMessage("menu.stop.server.exit"), () -> guiUtils.stopAll(applicationContext, 0, 0)));
        file.add(item("exit", getMessage("menu.exit"), this::exit));

        JMenu store = new JMenu(getMessage("menu.store"));
        // A new StoreForm is made on every click.
        store.add(item("store", getMessage("menu.store.open"), () -> new StoreForm(frame, guiUtils, storeService, settingService,
                messageSource, scheduledExecutorService).frame.setVisible(true)));
        // Same call as at start-up except the last argument, true here and false there.
        store.add(item("installedUpdates", getMessage("menu.store.updates"),
                () -> inBackground("store updates", () -> guiUtils.checkAndInstall(panel, true, true, true))));

        JMenu help = new JMenu(getMessage("menu.help"));
        help.add(item("help", getMessage("menu.help.main"), () -> guiUtils.showHelp(frame, "help.main")));
        // checkAndUpdateSystem throws a checked exception, so it is wrapped to fit Runnable;
        // inBackground then logs it.
        help.add(item("newVersion", getMessage("menu.new.version"), () -> inBackground("update check", () -> {
            try {
                guiUtils.checkAndUpdateSystem(frame, updateService, applicationContext, systemVersion, clientVersion, true);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        })));
        help.add(item("about", getMessage("menu.about"), this::showAbout));

        JMenuBar menuBar = new JMenuBar();
        menuBar.add(file);
        menuBar.add(store);
        menuBar.add(help);
        return menuBar;
    }

    /**
     * The designer is made when it is first opened; it starts at the root container of the
     * settings, when one is set.
     */
    private void openDesigner() {
        if (designerForm == null) {
            designerForm = new DesignerForm(frame, guiUtils, rmiFacade, cache, messageSource, scheduledExecutorService, rootContainer,
                    needPreventImportExport);
            guiUtils.setDesignerForm(designerForm);
        }
        // toFront brings a designer that is already open in front of the main window.
        designerForm.frame.setVisible(true);
        designerForm.frame.toFront();
    }

    /**
     * The local settings; a changed value is saved with the others when the client ends. A value
     * that does not read as the type of the one it replaces is refused, and the old one is kept.
     */
    private void showSettings() {
        List<Setting> settings = settingService.getAll();
        // Only the value column can be edited; names stay fixed so row i always names
        // settings.get(i).
        DefaultTableModel model = new DefaultTableModel(new Object[]{getMessage("column.name"), getMessage("column.value")}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return column == 1;
            }
        };
        // Rows follow the order of the list, which the save loop relies on when it compares with
        // settings.get(i).
        settings.forEach(s -> model.addRow(new Object[]{s.getName(), s.getValue()}));
        JTable table = new JTable(model);
        table.setName("settings");
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setPreferredSize(new Dimension(480, 320));
        if (JOptionPane.showConfirmDialog(frame, scrollPane, getMessage("window.settings.name"), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            // A cell still being edited when OK is pressed has not reached the model yet; stopping
            // the edit commits the typed text so the loop sees it.
            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }
            List<String> refused = new ArrayList<>();
            for (int i = 0; i < model.getRowCount(); i++) {
                String name = (String) model.getValueAt(i, 0);
                // String.valueOf turns a null cell into the text "null" rather than failing.
                String value = String.valueOf(model.getValueAt(i, 1));
                String old = settings.get(i).getValue();
                // Unchanged rows are skipped, so setValue is called only for edited values.
                if (value.equals(old)) {
                    continue;
                }
                // The old value fixes the allowed type: old "true" accepts only true or false in
                // any case, so "yes" is refused; old "42" accepts only whole numbers, so "4x" is
                // refused; old "abc" accepts anything, so "4x" is saved.
                if (isBoolean(old) ? isBoolean(value) : !isLong(old) || isLong(value)) {
                    settingService.setValue(name, value);
                } else {
                    refused.add(name + " = " + value);
                }
            }
            // All refused edits are shown together in one dialog, one "name = value" per line.
            if (!refused.isEmpty()) {
                JOptionPane.showMessageDialog(frame, getMessage("error.settings.type", String.join("\n", refused)), getMessage("window.error"),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private static boolean isBoolean(String value) {
        // Case is ignored, so "TRUE" and "False" both count.
        return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
    }

    private static boolean isLong(String value) {
        try {
            // parseLong rejects blanks, decimals and numbers outside the long range, but accepts a
            // leading sign such as "+5".
            Long.parseLong(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void showAbout() {
        // The last check is an entry whose value is a pair of version infos; a null check or a
        // null pair gives an empty Optional, shown as "-" for both versions.
        Optional<Map.Entry<JSON_VersionInfo, JSON_VersionInfo>> lastCheck = Optional.ofNullable(guiUtils.getLastVerCheck()).map(Map.Entry::getValue);
        JOptionPane.showMessageDialog(frame, getMessage("window.about.text", clientVersion, systemVersion, serverAddress,
                        lastCheck.map(Map.Entry::getKey).map(JSON_VersionInfo::getVersion).orElse("-"),
                        lastCheck.map(Map.Entry::getValue).map(JSON_VersionInfo::getVersion).orElse("-")),
                getMessage("menu.about"), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Ends the client, stopping the server too when the client was started so.
     */
    private void exit() {
        guiUtils.stopAll(applicationContext, 0, Boolean.TRUE.equals(isNeedCallSystemStop) ? 0 : null);
    }
}
