package ru.garmebex.client.gui;

import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

import ru.garmebex.client.utils.FileUtils;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationDTO;
import ru.garmebex.remote.api.facade.RmiFacade;

/**
 * Installs files from URLs into a configuration's work folder.
 */
public class BathInstallationForm {

    /**
     * Fetches the URL and puts what it answers into the folder of the configuration's work folder,
     * named as the last segment of the URL's path: "http://host/a/b.zip" gives "b.zip". An answer
     * other than 200 throws. The panel, bar and label are not used here.
     */
    public static void downloadFile(RmiFacade rmiFacade, ModuleConfigurationDTO moduleConfigurationDTO, JPanel panel, String pathToFolder,
                                    String url, HttpClientBuilder httpClientBuilder, JProgressBar bar, JLabel label) throws Exception {
        HttpGet request = new HttpGet(url);
        try (CloseableHttpClient client = httpClientBuilder.build();
             CloseableHttpResponse response = client.execute(request)) {
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new IOException(String.format("%s answered %s", url, response.getStatusLine()));
            }
            String path = request.getURI().getPath();
            rmiFacade.moduleConfigurationFacadeUploadFileInWorkDirectory(moduleConfigurationDTO, pathToFolder,
                    path.substring(path.lastIndexOf('/') + 1), FileUtils.uploadFromStream(rmiFacade, response.getEntity().getContent()));
        }
    }
}
