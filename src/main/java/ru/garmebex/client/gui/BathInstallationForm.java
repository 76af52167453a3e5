package ru.garmebex.client.gui;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.apache.http.impl.client.HttpClientBuilder;

import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationDTO;
import ru.garmebex.remote.api.facade.RmiFacade;

// SKELETON: the signatures the rest of the GUI uses; the designer issue writes it.
public class BathInstallationForm {

    public static void downloadFile(RmiFacade rmiFacade, ModuleConfigurationDTO moduleConfigurationDTO, JPanel panel, String pathToFolder,
                                    String url, HttpClientBuilder httpClientBuilder, JProgressBar bar, JLabel label) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }
}
