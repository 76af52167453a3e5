package ru.garmebex.client.gui;

import java.util.concurrent.ScheduledExecutorService;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.springframework.context.MessageSource;

import ru.garmebex.client.gui.utils.GuiUtils;
import ru.garmebex.client.settings.CacheElementService;
import ru.garmebex.client.settings.SettingService;
import ru.garmebex.client.store.service.StoreService;
import ru.garmebex.remote.api.dto.app.ApplicationDTO;
import ru.garmebex.remote.api.dto.module.ModuleDefinitionDTO;
import ru.garmebex.remote.api.facade.RmiFacade;

// SKELETON: the signatures the rest of the GUI uses; the store issue writes it.
public class StoreForm {
    public JFrame frame;

    public StoreForm(JFrame mainFrame, GuiUtils guiUtils, RmiFacade rmiFacade, StoreService storeService, SettingService settingService,
                     CacheElementService cacheElementService, MessageSource messageSource, ScheduledExecutorService scheduledExecutorService) {
        throw new UnsupportedOperationException("SKELETON");
    }

    /**
     * Signs in to the store with the two-factor prompt, and keeps the login and password for the
     * next start.
     */
    public static Thread login(JPanel panel, GuiUtils guiUtils, StoreService storeService, SettingService settingService, String login, String password) {
        throw new UnsupportedOperationException("SKELETON");
    }

    public static ApplicationDTO install(RmiFacade rmiFacade, JPanel panel, byte[] bytes, Long appId, Long parentId, GuiUtils guiUtils,
                                         MessageSource messageSource, StoreService storeService, JProgressBar bar, JLabel label,
                                         boolean b1, boolean silent, boolean b3, CacheElementService cacheElementService, String newName) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    public static ModuleDefinitionDTO loadModule(RmiFacade rmiFacade, JPanel panel, String fileName, byte[] bytes, Long moduleId, GuiUtils guiUtils,
                                                 MessageSource messageSource, StoreService storeService, boolean b1, boolean silent, boolean b3,
                                                 JProgressBar bar, JLabel label, CacheElementService cacheElementService) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }
}
