package ru.garmebex.client.gui.dynamic;

import java.util.concurrent.ScheduledExecutorService;

import javax.swing.JFrame;

import org.springframework.context.MessageSource;

import ru.garmebex.client.gui.utils.GuiUtils;
import ru.garmebex.remote.api.dto.execution.ExecutionContextDTO;
import ru.garmebex.remote.api.facade.RmiFacade;

// SKELETON: the signatures the rest of the GUI uses; the dynamic forms issue writes it.
public class DynamicDataListForm {
    public JFrame frame;

    public DynamicDataListForm(JFrame mainFrame, RmiFacade rmiFacade, GuiUtils guiUtils, MessageSource messageSource,
                               ScheduledExecutorService scheduledExecutorService, DynamicFormConfiguration dynamicFormConfiguration,
                               ExecutionContextDTO executionContextDTO) {
        throw new UnsupportedOperationException("SKELETON");
    }
}
