/*
 * Active only under the "rmi" profile. It waits until the server's TCP port accepts connections,
 * then creates an RMI client service and exposes its remote interface as the RmiFacade bean. The
 * context calls shutdown on the client service when it closes, and aspect proxying is enabled for
 * components in the scanned utils package.
 */
package ru.garmebex.client.configuration;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Profile;
import org.springframework.context.i18n.LocaleContextHolder;

import ru.garmebex.remote.api.facade.RmiFacade;
import ru.garmebex.remote.api.myrmi.RmiClientService;
import ru.garmebex.remote.api.myrmi.RmiClientServiceImpl;

@Configuration
@Profile("rmi")
@Import(InternalConfiguration.class)
@EnableAspectJAutoProxy
@ComponentScan("ru.garmebex.client.utils")
public class RmiConfiguration {

    private final Logger logger = LoggerFactory.getLogger(getClass());


    /**
     * destroyMethod makes the container call shutdown when the context closes.
     */
    @Bean(destroyMethod = "shutdown")
    public RmiClientService<RmiFacade> rmiClientService(
            @Qualifier(InternalConfiguration.SERVER_ADDRESS) String serverAddress,
            @Qualifier(InternalConfiguration.SERVER_PORT) Integer serverPort,
            @Qualifier(InternalConfiguration.SERVER_LOGIN) String login,
            @Qualifier(InternalConfiguration.SERVER_PASSWORD) String password) {
        int i = 0;
        logger.info("start connect to server {}:{}", serverAddress, serverPort);
        // wait until the server accepts connections, at most 100 attempts
        while (unavailable(serverAddress, serverPort) && i < 100) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt is only logged, and the loop keeps polling.
                logger.warn("error", e);
            }
            i++;
        }
        logger.debug("server available {}", i);
        // The client gets the interface type, the address and credentials, the two method-name
        // literals as given, and the current thread's locale from LocaleContextHolder.
        return new RmiClientServiceImpl(RmiFacade.class
                , serverAddress
                , serverPort
                , "login"
                , "logout"
                , login
                , password
                , LocaleContextHolder.getLocale());
    }

    // returns true while the server can not be reached
    private boolean unavailable(String address, int port) {
        try (Socket socket = new Socket()) {
            SocketAddress socketAddress = new InetSocketAddress(address, port);
            // The connection is a 1000 ms probe only; try-with-resources closes the socket right
            // after it succeeds.
            socket.connect(socketAddress, 1000);
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    @Bean
    public RmiFacade getMyRemoteInvocationExecutor(RmiClientService<RmiFacade> rmiClientService) {
        // The proxy returned by getInterface becomes the RmiFacade bean that other beans, such as
        // CfgCache, receive.
        return rmiClientService.getInterface();
    }


}
