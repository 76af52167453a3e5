/*
 * Configures the GUI front end: it scans the gui package, pulls in shared and RMI configuration,
 * and serves messages from the "gui" resource bundle on the classpath.
 */
package ru.garmebex.client.configuration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.core.env.Environment;

@Configuration
@ComponentScan({
        "ru.garmebex.client.gui"
})
@Import({
        InternalConfiguration.class
        , RmiConfiguration.class
})
public class MainGuiConfiguration {

    @Autowired
    private Environment env;

    @Bean("messageSource")
    public MessageSource getMessageSource() {
        var resourceBundleMessageSource = new ResourceBundleMessageSource();
        resourceBundleMessageSource.setBasename("gui");
        return resourceBundleMessageSource;
    }
}
