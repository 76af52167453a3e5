/*
 * Defines the shared Spring beans that the console, GUI and text front ends all import: property
 * values, working directories, server connection settings, the settings service, an HTTP client
 * builder and a scheduler. Values come from the listed property files through the injected
 * Environment, so most beans fall back to a default or to null when a key is absent. Some beans
 * call other bean methods directly, such as directoryDataClient and clientVersion, and a full
 * @Configuration class returns the container's singleton for those calls. Others take a bean as a
 * parameter, and httpClientBuilder reads its proxy setup from values the settings service already
 * holds at creation time.
 */
package ru.garmebex.client.configuration;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;

import ru.garmebex.client.settings.CacheElementService;
import ru.garmebex.client.settings.CacheElementServiceImpl;
import ru.garmebex.client.settings.SettingService;
import ru.garmebex.client.settings.SettingServiceImpl;
import ru.garmebex.client.utils.CfgCache;
import ru.garmebex.remote.api.facade.RmiFacade;

@Configuration
@PropertySource(value = {"classpath:app.properties", "file:./app.properties", "classpath:client.internal.properties"}, ignoreResourceNotFound = true)
@ComponentScan({
        "ru.garmebex.client.market",
        "ru.garmebex.client.update",
        "ru.garmebex.client.store"
})
public class InternalConfiguration {

    // These constants serve as bean names, used with @Qualifier or @Bean, and also as property
    // keys read through env.
    public static final String STOP_SERVER_ON_CLOSE = "stopServerOnClose";
    public static final String IS_CLIENT = "isClient";
    public static final String CLIENT_VERSION = "CLIENT_VERSION";
    public static final String URL_SERVER_SERVICES = "URL_SERVER_SERVICES";
    public static final String URL_MARKET = "URL_MARKET";
    public static final String URL_UPDATE = "URL_UPDATE";
    public static final String URL_STORE = "URL_STORE";
    public static final String URL_DOWNLOAD = "URL_DOWNLOAD";
    // The *_MANUAL names are property keys only; when set, they override the defaults that the
    // matching beans below would otherwise use.
    public static final String SERVER_ADDRESS_MANUAL = "SERVER_ADDRESS_MANUAL";
    public static final String SERVER_PORT_MANUAL = "SERVER_PORT_MANUAL";
    public static final String SERVER_LOGIN_MANUAL = "SERVER_LOGIN_MANUAL";
    public static final String SERVER_PASSWORD_MANUAL = "SERVER_PASSWORD_MANUAL";
    public static final String DIRECTORY_DATA_CLIENT_MANUAL = "DIRECTORY_DATA_CLIENT_MANUAL";
    public static final String SERVER_ADDRESS = "SERVER_ADDRESS";
    public static final String SERVER_PORT = "SERVER_PORT";
    public static final String SERVER_LOGIN = "SERVER_LOGIN";
    public static final String SERVER_PASSWORD = "SERVER_PASSWORD";
    public static final String DIRECTORY_DATA_CLIENT = "directoryDataClient";
    public static final String DIRECTORY_CLIENT_UPDATE = "directoryClientUpdates";
    public static final String PROCESS_ARGS = "processArgs";
    public static final String PROCESS_ARGS_MANUAL = "PROCESS_ARGS_MANUAL";

    @Autowired
    private Environment env;

    @Bean
    public File workDirectory() {
        // An empty path resolves to the process's current directory; mkdirs does nothing when the
        // directory already exists.
        var path = Paths.get("").toAbsolutePath().normalize();
        var file = path.toFile();
        file.mkdirs();
        return file;
    }

    @Bean(DIRECTORY_DATA_CLIENT)
    public String directoryDataClient() {
        // A blank or absent override falls back to the Data/Client folder under the work
        // directory, built with the platform separator; for example, running from /opt/app gives
        // /opt/app/Data/Client.
        var workDirectoryClient = env.getProperty(DIRECTORY_DATA_CLIENT_MANUAL, "");
        var file = workDirectoryClient.isBlank()
                ? new File(workDirectory(), (Path.of("Data", "Client")).toString())
                : new File(workDirectoryClient);
        file.mkdirs();
        return file.getAbsolutePath();
    }

    @Bean(STOP_SERVER_ON_CLOSE)
    public Boolean stopServerOnClose() {
        // Boolean.valueOf returns false for null or any text other than a case-insensitive "true",
        // so an unset key means false.
        return Boolean.valueOf(env.getProperty(STOP_SERVER_ON_CLOSE));
    }

    @Bean(IS_CLIENT)
    public Boolean isClient() {
        return Boolean.valueOf(env.getProperty(IS_CLIENT));
    }

    @Bean(CLIENT_VERSION)
    public String clientVersion() {
        return env.getProperty("smc.client.ver");
    }

    @Bean(URL_DOWNLOAD)
    public String urlDownload() {
        // The URL is a plain concatenation of the base service URL and a relative part, so the
        // separators must already be right in the properties.
        return env.getProperty(URL_SERVER_SERVICES) + env.getProperty("smc.web.download");
    }

    @Bean(URL_MARKET)
    public String urlMarket() {
        return env.getProperty(URL_SERVER_SERVICES) + env.getProperty("smc.web.service.market");
    }

    @Bean(URL_UPDATE)
    public String urlUpdate() {
        return env.getProperty(URL_SERVER_SERVICES) + env.getProperty("smc.web.service.update");
    }

    @Bean(SERVER_ADDRESS)
    public String serverAddress() {
        return env.getProperty(SERVER_ADDRESS_MANUAL, "127.0.0.1");
    }

    @Bean(SERVER_PORT)
    public Integer serverPort() {
        // Precedence is the manual port, then rmi.port.service, then 40002; Integer.valueOf throws
        // NumberFormatException on non-numeric text.
        return Integer.valueOf(env.getProperty(SERVER_PORT_MANUAL, env.getProperty("rmi.port.service", "40002")));
    }

    @Bean(SERVER_LOGIN)
    public String serverLogin() {
        return env.getProperty(SERVER_LOGIN_MANUAL, env.getProperty("rmi.sec.login", "user"));
    }

    @Bean(SERVER_PASSWORD)
    public String serverPassword() {
        return env.getProperty(SERVER_PASSWORD_MANUAL, env.getProperty("rmi.sec.password", "pass"));
    }

    @Bean
    public SettingService settingService() throws IOException {
        return new SettingServiceImpl(directoryDataClient(), clientVersion(), env.getProperty(SERVER_ADDRESS_MANUAL));
    }

    @Bean
    public CacheElementService cacheService(SettingService settingService) {
        return new CacheElementServiceImpl(settingService);
    }

    @Bean
    public HttpClientBuilder httpClientBuilder(SettingService settingService) throws KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        // The builder is returned unbuilt, so each consumer builds its own client from the same
        // proxy and SSL settings.
        var httpClientBuilder = HttpClientBuilder
                .create()
                .setSSLSocketFactory(SSLConnectionSocketFactory.getSocketFactory());

        var proxyAddress = settingService.findValue(SettingService.KEY_PROXY_ADDRESS).orElse(null);
        // A proxy is configured only when a non-blank proxy address is stored; otherwise the
        // builder keeps direct connections.
        if (StringUtils.isNotBlank(proxyAddress)) {
            // A missing port becomes -1, which HttpHost treats as the scheme's default port, and a
            // missing protocol makes HttpHost default to http; parseInt throws on non-numeric
            // text.
            var proxyPort = settingService.findValue(SettingService.KEY_PROXY_PORT).map(Integer::parseInt).orElse(-1);
            var proxyProtocol = settingService.findValue(SettingService.KEY_PROXY_PROTOCOL).orElse(null);
            var proxy = new HttpHost(proxyAddress, proxyPort, proxyProtocol);
            httpClientBuilder.setProxy(proxy);

            var proxyAuthLogin = settingService.findValue(SettingService.KEY_PROXY_AUTH_LOGIN).orElse(null);
            if (StringUtils.isNotBlank(proxyAuthLogin)) {
                var proxyAuthPassword = settingService.findValue(SettingService.KEY_PROXY_AUTH_PASSWORD).orElse("");
                BasicCredentialsProvider basicCredentialsProvider =
                        new BasicCredentialsProvider();
                // The credentials are scoped to the proxy host and port, so they answer only that
                // host's challenges; with port -1, AuthScope matches any port, and a missing
                // password becomes an empty string.
                basicCredentialsProvider.setCredentials(
                        new AuthScope(proxyAddress, proxyPort),
                        new UsernamePasswordCredentials(proxyAuthLogin, proxyAuthPassword));
                httpClientBuilder.setDefaultCredentialsProvider(basicCredentialsProvider);
            }
        }
        return httpClientBuilder;
    }

    @Bean(URL_STORE)
    public String urlStore() {
        return env.getProperty(URL_SERVER_SERVICES) + env.getProperty("smc.web.service.store");
    }

    @Bean
    public ScheduledExecutorService scheduledExecutorService() {
        // The pool has five core threads and is shared by every component that injects this
        // executor.
        return Executors.newScheduledThreadPool(5);
    }

    @Bean
    public CfgCache cfgCache(RmiFacade rmiFacade) {
        return new CfgCache(rmiFacade);
    }

    @Bean(DIRECTORY_CLIENT_UPDATE)
    public String directoryClientUpdates() {
        // This is a relative name by default and is not resolved against the work directory here.
        return env.getProperty("directory.client.updates", "UpdatesClient");
    }

    @Bean(PROCESS_ARGS)
    public List<String> processArgs() {
        // When the key is unset, the default is a one-element list holding an empty string, not an
        // empty list.
        return env.getProperty(PROCESS_ARGS_MANUAL, List.class, List.of(""));
    }
}
