package ru.garmebex.client.console;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jline.reader.LineReader;
import org.jline.terminal.Terminal;
import org.jline.utils.AttributedStringBuilder;
import org.jline.utils.AttributedStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

import ru.garmebex.client.configuration.InternalConfiguration;
import ru.garmebex.client.settings.SettingService;
import ru.garmebex.client.update.JSON_VersionInfo;
import ru.garmebex.client.update.UpdateService;
import ru.garmebex.client.utils.UpdateUtil;
import ru.garmebex.remote.api.facade.RmiFacade;
import ru.garmebex.remote.api.tool.VersionUtils;

/**
 * The start-up check for a newer server or client version, as GuiUtils.checkAndUpdateSystem does
 * it for the GUI: at most once a day, it shows what is new and asks. "yes" installs it, "no"
 * stores that version as the one not to notify of, anything else asks again at the next check.
 */
@Component
public class UpdateChecker {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    private final RmiFacade rmiFacade;
    private final UpdateService updateService;
    private final SettingService settingService;
    private final MessageSource messageSource;
    private final String clientVersion;
    private final String directoryClientUpdates;

    @Autowired
    public UpdateChecker(RmiFacade rmiFacade,
                         UpdateService updateService,
                         SettingService settingService,
                         MessageSource messageSource,
                         @Qualifier(InternalConfiguration.CLIENT_VERSION) String clientVersion,
                         @Qualifier(InternalConfiguration.DIRECTORY_CLIENT_UPDATE) String directoryClientUpdates) {
        this.rmiFacade = rmiFacade;
        this.updateService = updateService;
        this.settingService = settingService;
        this.messageSource = messageSource;
        this.clientVersion = clientVersion;
        this.directoryClientUpdates = directoryClientUpdates;
    }

    /**
     * True when an update was installed and the client must end. Any failure, such as an
     * unreachable update service, counts as "no update".
     */
    public boolean check(Terminal terminal, LineReader reader) {
        try {
            if (settingService.getServerVersionLastTimeUpdate() > Instant.now().minus(1, ChronoUnit.DAYS).toEpochMilli()) {
                return false;
            }
            final String systemVersion = rmiFacade.systemFacadeGetSystemVersion();
            // As in the GUI, the server exclusion is reset to the running version on every real
            // check, which also stamps the time of the check.
            settingService.setMinServerVersionForNotifyExclude(systemVersion);
            final Boolean updateResultServer = update(terminal, reader, systemVersion, false);
            final Boolean updateResultClient = update(terminal, reader, clientVersion, true);
            if (Boolean.TRUE.equals(updateResultServer) || Boolean.TRUE.equals(updateResultClient)) {
                println(terminal, getMessage("info.new.version.update.success"));
                return true;
            }
            if (updateResultServer != null || updateResultClient != null) {
                println(terminal, getMessage("info.new.version.update.error"));
            }
        } catch (Exception e) {
            logger.debug("update check failed", e);
        }
        return false;
    }

    /**
     * Null when nothing was asked or the answer was not "yes", else the result of the update.
     */
    private Boolean update(Terminal terminal, LineReader reader, String runningVersion, boolean isClient) throws Exception {
        final List<JSON_VersionInfo> lastVersions = updateService.getLastVersions(isClient);
        if (lastVersions == null) {
            return null;
        }
        final List<JSON_VersionInfo> newVersions = lastVersions.stream().filter(v -> UpdateUtil.check(v, runningVersion)).filter(Objects::nonNull).collect(Collectors.toList());
        final JSON_VersionInfo lastVersionInfo = !newVersions.isEmpty() ? newVersions.get(newVersions.size() - 1) : null;
        if (lastVersionInfo == null || VersionUtils.versionCompare(lastVersionInfo.getVersion(),
                isClient ? settingService.getMinClientVersionForNotifyExclude() : settingService.getMinServerVersionForNotifyExclude()) <= 0) {
            return null;
        }
        println(terminal, new AttributedStringBuilder().style(AttributedStyle.BOLD)
                .append(getMessage(isClient ? "info.new.version.client.title" : "info.new.version.title"))
                .style(AttributedStyle.DEFAULT).toAnsi(terminal));
        println(terminal, UpdateUtil.buildInfo(messageSource, newVersions, isClient));
        final String answer = reader.readLine(getMessage("info.new.version.question")).trim();
        if (answer.equalsIgnoreCase("y") || answer.equalsIgnoreCase("yes")) {
            return UpdateUtil.update(rmiFacade, updateService, newVersions, isClient, directoryClientUpdates);
        }
        if (answer.equalsIgnoreCase("n") || answer.equalsIgnoreCase("no")) {
            if (isClient) {
                settingService.setMinClientVersionForNotifyExclude(lastVersionInfo.getVersion());
            } else {
                settingService.setMinServerVersionForNotifyExclude(lastVersionInfo.getVersion());
            }
        }
        return null;
    }

    private String getMessage(String key) {
        return messageSource.getMessage(key, null, LocaleContextHolder.getLocale());
    }

    private static void println(Terminal terminal, String text) {
        terminal.writer().println(text);
        terminal.flush();
    }
}
