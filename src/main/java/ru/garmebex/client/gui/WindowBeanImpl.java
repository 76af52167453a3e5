/*
 * Spring service that prepares and opens the main client window. The constructor reads GUI
 * settings through SettingService and falls back to defaults when a key is missing. It may resolve
 * a root container by path through the remote facade, and it checks that the server's system
 * version shares the client's major.minor prefix. It then blocks until the remote system reports a
 * tact counter above 1. Only after that does Spring call init, which hands every collected
 * dependency and setting to MainWindowForm and brings its frame to the front; stop hides that
 * frame on context shutdown.
 */
package ru.garmebex.client.gui;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

import ru.garmebex.client.configuration.InternalConfiguration;
import ru.garmebex.client.market.service.MarketApplicationService;
import ru.garmebex.client.market.service.MarketModuleService;
import ru.garmebex.client.settings.CacheElementService;
import ru.garmebex.client.settings.SettingService;
import ru.garmebex.client.store.service.StoreService;
import ru.garmebex.client.update.UpdateService;
import ru.garmebex.client.utils.CfgCache;
import ru.garmebex.remote.api.dto.ContainerDTO;
import ru.garmebex.remote.api.facade.RmiFacade;

@Service
public class WindowBeanImpl {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Remote facade used here for the version check, the startup polling and the root container
     * lookup, and handed on to the main form.
     */
    private final RmiFacade rmiFacade;
    private final ConfigurableApplicationContext applicationContext;
    /**
     * Qualified configuration values such as this one are only stored here and passed on to
     * MainWindowForm in init.
     */
    private final Boolean isNeedCallSystemStop;
    private final Boolean isClient;

    private final MarketApplicationService marketApplicationService;
    private final MarketModuleService marketModuleService;
    private final MessageSource messageSource;
    private final String clientVersion;
    private final String urlDownload;

    /**
     * Derived from settings rather than injected: it is 5000 when the timer period key is absent,
     * and a stored value that is not numeric makes Long.valueOf throw, which fails bean creation.
     */
    private final Long commandsTimerPeriod;
    /**
     * Both flags default to false when the setting is missing; Boolean.valueOf yields true only
     * for the text true, ignoring case, so any other stored value also means false.
     */
    private final Boolean needPreventOsSleep;
    private final Boolean needPreventImportExport;
    private final UpdateService updateService;
    /**
     * Null when the tree root setting is absent or blank; otherwise it holds the container the
     * facade returns for that path.
     */
    private final ContainerDTO rootContainer;
    private final String systemVersion;
    private final String serverAddress;
    private final StoreService storeService;
    private final SettingService settingService;
    private final String treeRoot;
    private final CacheElementService cacheElementService;
    private final HttpClientBuilder httpClientBuilder;
    private final ScheduledExecutorService scheduledExecutorService;
    private final String directoryClientUpdates;
    private final CfgCache cache;
    private final Boolean autoLogin;
    private final List<String> processArgs;

    // формы
    private MainWindowForm mainWindowForm;

    /**
     * Makes remote calls, may show a modal dialog and may exit the JVM, so creating this bean
     * holds up context startup until the user answers and the remote system has loaded.
     */
    @Autowired
    public WindowBeanImpl(RmiFacade rmiFacade,
                          ConfigurableApplicationContext applicationContext,
                          @Qualifier(InternalConfiguration.STOP_SERVER_ON_CLOSE) Boolean isNeedCallSystemStop,
                          @Qualifier(InternalConfiguration.IS_CLIENT) Boolean isClient,
                          MarketApplicationService marketApplicationService,
                          MarketModuleService marketModuleService, MessageSource messageSource,
                          @Qualifier(InternalConfiguration.CLIENT_VERSION) String clientVersion,
                          @Qualifier(InternalConfiguration.URL_DOWNLOAD) String urlDownload,
                          UpdateService updateService,
                          @Qualifier(InternalConfiguration.SERVER_ADDRESS) String serverAddress,
                          StoreService storeService, SettingService settingService, 
                          CacheElementService cacheElementService, 
                          HttpClientBuilder httpClientBuilder, 
                          ScheduledExecutorService scheduledExecutorService, 
                          CfgCache cache, 
                          @Qualifier(InternalConfiguration.DIRECTORY_CLIENT_UPDATE) String directoryClientUpdates, 
                          @Qualifier(InternalConfiguration.PROCESS_ARGS) List<String> processArgs) {

        this.rmiFacade = rmiFacade;
        this.applicationContext = applicationContext;
        this.isNeedCallSystemStop = isNeedCallSystemStop;
        this.isClient = isClient;
        this.marketApplicationService = marketApplicationService;
        this.marketModuleService = marketModuleService;
        this.messageSource = messageSource;
        this.clientVersion = clientVersion;
        this.urlDownload = urlDownload;
        commandsTimerPeriod = settingService.findValue(SettingService.KEY_TIMER_PERIOD_MAIN).map(Long::valueOf).orElse(5000L);
        needPreventOsSleep = settingService.findValue(SettingService.KEY_GUI_PREVENT_OS_SLEEP).map(Boolean::valueOf).orElse(false);
        needPreventImportExport = settingService.findValue(SettingService.KEY_GUI_PREVENT_IMPORT_EXPORT).map(Boolean::valueOf).orElse(false);
        this.updateService = updateService;
        this.serverAddress = serverAddress;
        this.storeService = storeService;
        this.settingService = settingService;
        treeRoot = settingService.findValue(SettingService.KEY_GUI_TREE_ROOT).orElse("");
        // StringUtils.isNoneBlank with a single argument is true only for a non-null, non-blank
        // string, so an empty setting skips the remote lookup entirely.
        rootContainer = StringUtils.isNoneBlank(treeRoot) ? rmiFacade.containerFacadeFindByPath(treeRoot, null) : null;
        // Unlike the other flags, auto login defaults to true when the setting is absent.
        autoLogin = settingService.findValue(SettingService.KEY_AUTO_LOGIN).map(Boolean::valueOf).orElse(true);
        this.directoryClientUpdates = directoryClientUpdates;
        this.processArgs = processArgs;

        // проверяем совместимость версий
        systemVersion = rmiFacade.systemFacadeGetSystemVersion();
        this.cacheElementService = cacheElementService;
        this.httpClientBuilder = httpClientBuilder;
        this.scheduledExecutorService = scheduledExecutorService;
        this.cache = cache;
        
        // Only major.minor is compared. For client "1.2.3" the second dot is at index 3, so the
        // prefix is "1.2." and a system version of "1.2.7" passes, but "1.20.0" does not. With
        // fewer than two dots the whole client version is the prefix.
        int indexOf = StringUtils.ordinalIndexOf(clientVersion, ".", 2);
        String clientVersionForSearch = indexOf > 0 ? clientVersion.substring(0, indexOf + 1) : clientVersion;
        // With a non-null client version, a null system version fails startsWith and is therefore
        // treated as incompatible.
        if (!StringUtils.startsWith(systemVersion, clientVersionForSearch)) {
            // The mismatch goes to standard output before the user is asked whether to continue.
            System.out.println(messageSource.getMessage("error.system.not.compatible",
                    new Object[]{systemVersion, clientVersion},
                    LocaleContextHolder.getLocale()));

            // Only an explicit No ends the process; choosing Yes or closing the dialog returns a
            // different option, so startup goes on with mismatched versions.
            if (JOptionPane.showConfirmDialog(null, messageSource.getMessage(
                    "error.system.versions.different",
                    new Object[]{systemVersion, clientVersion},
                    LocaleContextHolder.getLocale()),
                    messageSource.getMessage("window.confirm.title", null, LocaleContextHolder.getLocale()),
                    JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                System.exit(0);
            }
        }

        // ожидаем загрузку системы
        while (rmiFacade.systemFacadeCurrentTactCounter() <= 1) {
            // Polls every 200 ms until the remote tact counter exceeds 1, with no upper limit on
            // how long it waits.
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // An interruption is only logged; catching the exception clears the interrupt
                // flag, and the loop keeps polling.
                logger.warn("error", e);
            }
        }

        mainWindowForm = null;

    }

    /**
     * Spring calls this after construction, so the version check and the wait for the remote
     * system have already finished when the form is built.
     */
    @SuppressWarnings("deprecation")
    @PostConstruct
    public void init() {
        // создаем основную форму
        mainWindowForm = new MainWindowForm(rmiFacade, 
                applicationContext, 
                isNeedCallSystemStop, 
                isClient, 
                marketApplicationService, 
                marketModuleService, 
                messageSource, 
                clientVersion, 
                urlDownload,
                commandsTimerPeriod, 
                needPreventOsSleep, 
                needPreventImportExport, 
                updateService, 
                rootContainer, 
                systemVersion, 
                serverAddress, 
                storeService, 
                settingService, 
                cacheElementService, 
                httpClientBuilder,
                scheduledExecutorService,
                cache,
                autoLogin,
                directoryClientUpdates, 
                processArgs
        );
        // The frame is shown before focus is requested and it is raised, because focus requests
        // only take effect on a displayable, visible window.
        mainWindowForm.frame.setVisible(true);
        mainWindowForm.frame.requestFocus();
        mainWindowForm.frame.requestFocusInWindow();
        mainWindowForm.frame.toFront();        
    }

    /**
     * Runs on context shutdown and only hides the frame and drops the reference; the null check
     * makes it do nothing if init never ran or stop was already called.
     */
    @PreDestroy
    public void stop() {
        if (mainWindowForm != null) {
            mainWindowForm.frame.setVisible(false);
            mainWindowForm = null;
        }
    }
}
