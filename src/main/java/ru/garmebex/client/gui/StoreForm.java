/*
 * Builds the store window: an account tab for signing in and out and for picking one of the
 * store's users, and two tabs that search applications and modules page by page. Those tabs list
 * the versions of a selected item and hand an install to GuiUtils. Each store request runs on its
 * own background thread through inBackground and is wrapped in call, which logs a failure and
 * substitutes a fallback value; screen changes are posted back with invokeLater. The account tab
 * must be built before the applications tab, which reads the users list that the account tab
 * creates. The static login, install and loadModule are public entry points, and install and
 * loadModule use goOn to turn the server's import check code into go or stop.
 */
package ru.garmebex.client.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

import ru.garmebex.client.gui.utils.GuiUtils;
import ru.garmebex.client.gui.utils.ListCounter;
import ru.garmebex.client.gui.utils.MyListCellRenderer;
import ru.garmebex.client.gui.utils.PageableList;
import ru.garmebex.client.settings.CacheElementService;
import ru.garmebex.client.settings.SettingService;
import ru.garmebex.client.store.dto.JSON_Application;
import ru.garmebex.client.store.dto.JSON_ApplicationVersion;
import ru.garmebex.client.store.dto.JSON_Module;
import ru.garmebex.client.store.dto.JSON_ModuleVersion;
import ru.garmebex.client.store.dto.JSON_UserProfile;
import ru.garmebex.client.store.dto.JsonException;
import ru.garmebex.client.store.dto.SortAppType;
import ru.garmebex.client.store.dto.SortModuleType;
import ru.garmebex.client.store.service.StoreService;
import ru.garmebex.client.utils.FileUtils;
import ru.garmebex.remote.api.dto.app.ApplicationDTO;
import ru.garmebex.remote.api.dto.module.ModuleDefinitionDTO;
import ru.garmebex.remote.api.facade.RmiFacade;

/**
 * The store: signing in and out, its users, and its applications (of the user picked, if one is)
 * and modules, searched page by page, with their versions, which install from here, and their
 * files. The static methods are the server's side of an install from the store, which GuiUtils
 * runs.
 */
public class StoreForm {
    /**
     * Static because the static login, goOn, install and loadModule log through it as well.
     */
    private static final Logger logger = LoggerFactory.getLogger(StoreForm.class);

    public JFrame frame;
    private final JPanel panel;
    private final GuiUtils guiUtils;
    private final StoreService storeService;
    private final SettingService settingService;
    private final MessageSource messageSource;
    private final ScheduledExecutorService scheduledExecutorService;
    private final JLabel labelUser;
    /**
     * Assigned by createAccountTab and null until then, which is why the constructor builds the
     * account tab first.
     */
    private JList<JSON_UserProfile> profiles;

    /**
     * A store request.
     */
    private interface Request<A, R> {
        /**
         * Lets a store call that throws checked exceptions be passed to call, which catches them.
         */
        R get(A argument) throws Exception;
    }

    /**
     * A store request for a page of what the filter finds.
     */
    private interface PageRequest<T> {
        /**
         * createItemsTab adapts this to Request so that a page fetch also goes through call.
         */
        List<T> get(String filter, int offset, int limit) throws Exception;
    }

    public StoreForm(JFrame mainFrame, GuiUtils guiUtils, StoreService storeService, SettingService settingService,
                     MessageSource messageSource, ScheduledExecutorService scheduledExecutorService) {
        this.guiUtils = guiUtils;
        this.storeService = storeService;
        this.settingService = settingService;
        this.messageSource = messageSource;
        this.scheduledExecutorService = scheduledExecutorService;
        labelUser = new JLabel(" ");
        labelUser.setName("user");
        panel = new JPanel(new BorderLayout());

        JTabbedPane tabs = new JTabbedPane();
        // The account tab is built first because it assigns profiles. The applications tab
        // receives profiles as its users list, and developer() reads it; building that tab earlier
        // would hand it null.
        tabs.addTab(getMessage("tab.store.account"), createAccountTab());
        // Applications are filtered by the selected user at each query and sorted by name. Items
        // are titled by name, and install goes to GuiUtils.installApp with the chosen version.
        tabs.addTab(getMessage("tab.applications"), createItemsTab("storeApplications", true, JSON_Application.class, JSON_ApplicationVersion.class,
                filter -> storeService.getAppListCount(filter, developer(), null),
                (filter, offset, limit) -> storeService.getAppList(filter, developer(), null, SortAppType.NAME_ASC, offset, limit),
                JSON_Application::getNAME, JSON_Application::getID, a -> storeService.getAppVerList(a.getID()), JSON_ApplicationVersion::getVERS,
                (a, v) -> guiUtils.installApp(panel, a, v, false, null, null, null), profiles));
        // Modules have no user filter and are sorted and titled by UUID. The null users list means
        // a pick in the users list does not refresh this tab.
        tabs.addTab(getMessage("tab.modules"), createItemsTab("storeModules", false, JSON_Module.class, JSON_ModuleVersion.class,
                filter -> storeService.getModuleListCount(filter, null),
                (filter, offset, limit) -> storeService.getModuleList(filter, null, SortModuleType.UUID_ASC, offset, limit),
                JSON_Module::getUUID, JSON_Module::getID, m -> storeService.getModuleVerList(m.getID()), JSON_ModuleVersion::getVERS,
                (m, v) -> guiUtils.installModule(panel, m, v, false, null, null), null));
        panel.add(tabs, BorderLayout.CENTER);

        frame = new JFrame(getMessage("window.store.name"));
        frame.setName("store");
        frame.setContentPane(panel);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setPreferredSize(new Dimension(640, 480));
        frame.pack();
        frame.setLocationRelativeTo(mainFrame);
        // Fills in the signed-in label once the frame exists; until the store answers, the label
        // shows a single space.
        inBackground(this::showUser);
    }

    private String getMessage(String key, Object... args) {
        // A key with no arguments passes null as the message arguments rather than an empty array.
        return messageSource.getMessage(key, args.length > 0 ? args : null, LocaleContextHolder.getLocale());
    }

    private JButton button(String key, String name, ActionListener action) {
        JButton button = new JButton(getMessage(key));
        button.setName(name);
        button.addActionListener(action);
        return button;
    }

    /**
     * Runs off the event thread: the store may answer slowly, and a sign-in waits for the
     * two-factor phrase.
     */
    private static void inBackground(Runnable work) {
        // Each call starts its own thread named store rather than using scheduledExecutorService.
        new Thread(work, "store").start();
    }

    /**
     * What the store answers, or otherwise when it fails; the failure is logged.
     */
    private static <A, R> R call(Request<A, R> request, A argument, R otherwise) {
        // Example: if the count request throws, call logs it and returns the 0L given as
        // otherwise, so the list shows zero items and the exception never reaches Swing.
        try {
            return request.get(argument);
        } catch (Exception e) {
            logger.warn("error", e);
            return otherwise;
        }
    }

    /**
     * Sign-in and sign-out, and the store's users.
     */
    private JPanel createAccountTab() {
        // The login field is filled from the saved setting, or left empty when none is stored.
        JTextField textFieldLogin = new JTextField(settingService.findValue(SettingService.KEY_LOGIN).orElse(""), 12);
        textFieldLogin.setName("login");
        JPasswordField passwordField = new JPasswordField(12);
        passwordField.setName("password");
        JPanel panelLogin = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panelLogin.add(new JLabel(getMessage("field.login")));
        panelLogin.add(textFieldLogin);
        panelLogin.add(new JLabel(getMessage("field.password")));
        panelLogin.add(passwordField);
        panelLogin.add(button("button.login", "signIn", e -> {
            // The fields are read on the event thread, and login starts the two-factor flow and
            // returns its thread. A second background thread waits for that thread so the label
            // refreshes only after the sign-in attempt ends, and it still refreshes if the wait is
            // interrupted.
            Thread thread = login(panel, guiUtils, storeService, settingService, textFieldLogin.getText(), new String(passwordField.getPassword()));
            inBackground(() -> {
                try {
                    thread.join();
                } catch (InterruptedException ignored) {
                }
                showUser();
            });
        }));
        panelLogin.add(button("button.logout", "signOut", e -> inBackground(() -> {
            // The argument is unused. A failure is logged with false as the result, and the label
            // is refreshed either way.
            call(x -> storeService.logout(), null, false);
            showUser();
        })));

        JPanel panelUser = new JPanel(new BorderLayout());
        panelUser.add(labelUser, BorderLayout.NORTH);
        panelUser.add(panelLogin, BorderLayout.CENTER);
        JPanel panelUsers = new JPanel();
        panelUsers.setLayout(new BoxLayout(panelUsers, BoxLayout.Y_AXIS));
        panelUsers.add(new JLabel(getMessage("field.users")));
        // GuiUtils creates the users list and adds it to panelUsers; the reference is kept for
        // developer() and for the applications tab.
        profiles = guiUtils.addProfileList(panelUsers);
        profiles.setName("profiles");

        JPanel account = new JPanel(new BorderLayout());
        account.add(panelUser, BorderLayout.NORTH);
        account.add(panelUsers, BorderLayout.CENTER);
        return account;
    }

    /**
     * Shows who is signed in; it asks the store.
     */
    private void showUser() {
        // This is a blocking store call, so callers run it in the background and send only the
        // label update to the event thread. A null profile means nobody is signed in.
        JSON_UserProfile profile = storeService.getProfileOwn();
        String text = profile != null ? getMessage("label.store.user", profile.getNICK_NAME()) : getMessage("label.store.user.none");
        SwingUtilities.invokeLater(() -> labelUser.setText(text));
    }

    /**
     * The user picked in the list of the store's users, whose applications the store shows; null
     * when none is.
     */
    private Long developer() {
        // Read at each application query, so a query uses the user selected at the moment it runs.
        JSON_UserProfile profile = profiles.getSelectedValue();
        return profile != null ? profile.getUSER_ID() : null;
    }

    /**
     * The store's applications or modules: a search, the items it finds page by page, the
     * versions of the selected item, newest first, and the buttons that install the selected
     * version (without one, the newest) and open the item's files. A pick in the users' list,
     * when there is one, finds the items again and shows them.
     */
    private <T, V> JPanel createItemsTab(String name, boolean isApp, Class<T> type, Class<V> versionType, Request<String, Long> count,
                                         PageRequest<T> page, Function<T, String> title, Function<T, Long> id, Request<T, List<V>> versions,
                                         Function<V, String> versionTitle, BiConsumer<T, V> install, JList<?> users) {
        JTextField textFieldFind = new JTextField(14);
        textFieldFind.setName(name + "Filter");
        // The count and page lambdas read the filter field each time they run, so Find and paging
        // use the current text. A failing count counts as 0 and a failing page as empty. The
        // renderer map is keyed by the item class and casts each value before taking its title.
        PageableList<T> items = new PageableList<>(BorderLayout.SOUTH, new ListCounter().pageSize,
                () -> call(count, textFieldFind.getText(), 0L).intValue(),
                (offset, limit) -> call(filter -> page.get(filter, offset, limit), textFieldFind.getText(), List.of()),
                new MyListCellRenderer(Map.of(type, o -> title.apply(type.cast(o)))));
        JList<T> list = items.getList();
        list.setName(name);

        DefaultListModel<V> versionsModel = new DefaultListModel<>();
        JList<V> versionList = new JList<>(versionsModel);
        versionList.setName(name + "Versions");
        versionList.setCellRenderer(new MyListCellRenderer(Map.of(versionType, o -> versionTitle.apply(versionType.cast(o)))));
        list.addListSelectionListener(e -> {
            // The item is read before the adjusting check and captured by the background task, so
            // the task fetches versions for the item selected at that moment.
            T item = list.getSelectedValue();
            if (!e.getValueIsAdjusting()) {
                // Cleared at once, so versions of the previous item never show while the new ones
                // load.
                versionsModel.clear();
                if (item != null) {
                    inBackground(() -> {
                        List<V> found = call(versions, item, List.of());
                        SwingUtilities.invokeLater(() -> {
                            // The identity check drops an answer that arrives after the selection
                            // moved to another item or was cleared, so a slow reply for an earlier
                            // item cannot fill the list.
                            if (item == list.getSelectedValue()) {
                                versionsModel.addAll(found);
                            }
                        });
                    });
                }
            }
        });

        JPanel panelFind = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panelFind.add(textFieldFind);
        panelFind.add(button("button.find", name + "Find", e -> items.updateAll()));
        JPanel panelVersions = new JPanel(new BorderLayout());
        panelVersions.add(new JLabel(getMessage("field.versions")), BorderLayout.NORTH);
        panelVersions.add(new JScrollPane(versionList), BorderLayout.CENTER);
        JPanel panelLists = new JPanel(new GridLayout(1, 2));
        panelLists.add(items);
        panelLists.add(panelVersions);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(button("button.install", name + "Install", e -> {
            T item = list.getSelectedValue();
            // With no version selected, the first listed version is used; if no versions are
            // loaded yet, version is null and nothing installs. Example: with versions [3.0, 2.0]
            // and none selected, the item installs with 3.0.
            V version = versionList.getSelectedValue() != null ? versionList.getSelectedValue() : versionsModel.isEmpty() ? null : versionsModel.get(0);
            if (item != null && version != null) {
                install.accept(item, version);
            }
        }));
        buttons.add(button("button.files", name + "Files", e -> {
            T item = list.getSelectedValue();
            if (item != null) {
                // Each press opens a new files window for the item's id, and isApp tells FilesForm
                // whether the id belongs to an application or a module.
                FilesForm filesForm = new FilesForm(frame, storeService, id.apply(item), isApp, messageSource, scheduledExecutorService);
                filesForm.frame.setName("storeFiles");
                filesForm.frame.setVisible(true);
            }
        }));

        JPanel tab = new JPanel(new BorderLayout());
        tab.add(panelFind, BorderLayout.NORTH);
        tab.add(panelLists, BorderLayout.CENTER);
        tab.add(buttons, BorderLayout.SOUTH);
        if (users != null) {
            // Picking or clearing a user reruns the search through developer(), but only a pick
            // switches to this tab. The cast holds once the constructor has added the tab straight
            // into the JTabbedPane.
            users.addListSelectionListener(e -> {
                if (!e.getValueIsAdjusting()) {
                    items.updateAll();
                    if (users.getSelectedValue() != null) {
                        ((JTabbedPane) tab.getParent()).setSelectedComponent(tab);
                    }
                }
            });
        }
        return tab;
    }

    /**
     * Signs in to the store with the two-factor prompt, and keeps the login and password for the
     * next start.
     */
    public static Thread login(JPanel panel, GuiUtils guiUtils, StoreService storeService, SettingService settingService, String login, String password) {
        // checkTfa receives the sign-in as a task and returns the thread that runs it. The login
        // and password are saved only when the store returns a non-null answer. A JsonException
        // with code 5 and message x is shown as "5: x"; other failures are only logged.
        return guiUtils.checkTfa(panel, () -> {
            try {
                if (storeService.login(login, password) != null) {
                    settingService.setValue(SettingService.KEY_LOGIN, login);
                    settingService.setPassword(password);
                }
            } catch (JsonException e) {
                logger.warn("error", e);
                JOptionPane.showMessageDialog(panel, String.format("%d: %s", e.getCode(), e.getMessage()));
            } catch (Exception e) {
                logger.warn("error", e);
            }
        });
    }

    /**
     * Whether an import goes on after the server's import check, whose answer starts with a code.
     * A blank answer goes on. "1", installed already, goes on over the installed one when silent,
     * as in an update, or when the user agrees. Any other answer stops it; the known ones are
     * shown unless silent: codes with the message key and where the detail starts.
     */
    private static boolean goOn(JPanel panel, MessageSource messageSource, String check, boolean silent, Map<Character, Map.Entry<String, Integer>> messages) {
        // install and loadModule pass an empty string when checkImport is off, and that lands here
        // and continues.
        if (StringUtils.isBlank(check)) {
            return true;
        }
        // Code 1 continues without asking when silent; otherwise the yes/no dialog decides.
        if (check.charAt(0) == '1') {
            return silent || JOptionPane.showConfirmDialog(panel, messageSource.getMessage("dialog.install.replace", null, LocaleContextHolder.getLocale()),
                    messageSource.getMessage("window.confirm.name", null, LocaleContextHolder.getLocale()), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
        }
        // Looks up the first character. An unknown code has no entry, so it stops with only the
        // log line. Example: "2:abc" with the application map gives error.application.need.parent
        // with offset 2, so the dialog receives "abc"; "3abc" with offset 1 also gives "abc".
        Map.Entry<String, Integer> message = messages.get(check.charAt(0));
        logger.warn("not installed: {}", check);
        if (!silent && message != null) {
            JOptionPane.showMessageDialog(panel,
                    messageSource.getMessage(message.getKey(), new Object[]{check.substring(message.getValue())}, LocaleContextHolder.getLocale()),
                    messageSource.getMessage("window.warn", null, LocaleContextHolder.getLocale()), JOptionPane.WARNING_MESSAGE);
        }
        return false;
    }

    /**
     * Installs an application file on the server, after its import check when checkImport; an
     * installed one is replaced when replace, or as goOn says. Null when it is not installed.
     */
    public static ApplicationDTO install(RmiFacade rmiFacade, JPanel panel, byte[] bytes, Long appId, Long parentId, GuiUtils guiUtils,
                                         MessageSource messageSource, StoreService storeService, JProgressBar bar, JLabel label,
                                         boolean checkImport, boolean silent, boolean replace, CacheElementService cacheElementService, String newName) throws Exception {
        // The bytes are uploaded first to get the server file id, which both the check and the
        // import use.
        label.setText(messageSource.getMessage("window.status.bar.status.install", null, LocaleContextHolder.getLocale()));
        long fileId = FileUtils.uploadFromBytes(rmiFacade, bytes);
        String check = checkImport ? rmiFacade.applicationFacadeCheckForImport(fileId, replace) : "";
        // Application codes: 2 carries its detail from index 2, 3 from index 1.
        if (!goOn(panel, messageSource, check, silent,
                Map.of('2', Map.entry("error.application.need.parent", 2), '3', Map.entry("error.need.modules", 1)))) {
            return null;
        }
        // A non-blank check that gets past goOn starts with 1, so replacing is forced even when
        // replace is false. Example: replace false, check "1" and the user agrees, so the import
        // runs with true.
        return rmiFacade.applicationFacadeImportApplication(fileId, replace || StringUtils.isNotBlank(check), null);
    }

    /**
     * Installs a module file on the server as install does an application file.
     */
    public static ModuleDefinitionDTO loadModule(RmiFacade rmiFacade, JPanel panel, String fileName, byte[] bytes, Long moduleId, GuiUtils guiUtils,
                                                 MessageSource messageSource, StoreService storeService, boolean checkImport, boolean silent, boolean replace,
                                                 JProgressBar bar, JLabel label, CacheElementService cacheElementService) throws Exception {
        label.setText(messageSource.getMessage("window.status.bar.status.install", null, LocaleContextHolder.getLocale()));
        long fileId = FileUtils.uploadFromBytes(rmiFacade, bytes);
        // The module check takes only the file id, with no replace flag, unlike the application
        // check.
        String check = checkImport ? rmiFacade.moduleDefinitionFacadeCheckForImport(fileId) : "";
        if (!goOn(panel, messageSource, check, silent, Map.of('2', Map.entry("error.need.modules", 1)))) {
            return null;
        }
        // As in install, a non-blank check that passed goOn forces replace to true.
        return rmiFacade.moduleDefinitionFacadeLoad(fileName, fileId, replace || StringUtils.isNotBlank(check));
    }
}
