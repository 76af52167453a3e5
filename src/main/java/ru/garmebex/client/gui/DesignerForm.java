package ru.garmebex.client.gui;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Consumer;

import javax.swing.JFrame;

import org.springframework.context.MessageSource;

import ru.garmebex.client.gui.designer.shape.Application;
import ru.garmebex.client.gui.designer.shape.Configuration;
import ru.garmebex.client.gui.designer.shape.Container;
import ru.garmebex.client.gui.designer.shape.Shape;
import ru.garmebex.client.gui.utils.ExecutionContextValuesWrapper;
import ru.garmebex.client.gui.utils.GuiUtils;
import ru.garmebex.client.utils.CfgCache;
import ru.garmebex.remote.api.dto.ContainerDTO;
import ru.garmebex.remote.api.dto.app.ApplicationDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationDTO;
import ru.garmebex.remote.api.dto.execution.ContextSourceDTO;
import ru.garmebex.remote.api.dto.execution.ExecutionContextDTO;
import ru.garmebex.remote.api.facade.RmiFacade;

// SKELETON: the signatures the rest of the GUI uses; the designer issue writes it.
public class DesignerForm {
    public JFrame frame;

    public DesignerForm(JFrame mainFrame, GuiUtils guiUtils, RmiFacade rmiFacade, CfgCache cache, MessageSource messageSource,
                        ScheduledExecutorService scheduledExecutorService, ContainerDTO rootContainer, Long commandsTimerPeriod,
                        boolean needPreventImportExport) {
        throw new UnsupportedOperationException("SKELETON");
    }

    public void setCurrentContainerDTO(ContainerDTO containerDTO) { throw new UnsupportedOperationException("SKELETON"); }
    public ContainerDTO getCurrentContainerDTO() { throw new UnsupportedOperationException("SKELETON"); }
    public String getCurrentContainerPath() { throw new UnsupportedOperationException("SKELETON"); }
    public void update(boolean b) { throw new UnsupportedOperationException("SKELETON"); }
    public ExecutionContextValuesWrapper getInstanceExecutionContextValuesWrapper(ContainerDTO containerDTO, ModuleConfigurationDTO moduleConfigurationDTO, ExecutionContextDTO executionContextDTO, ContextSourceDTO contextSourceDTO, String header) { throw new UnsupportedOperationException("SKELETON"); }
    public void addElement(Object obj) { throw new UnsupportedOperationException("SKELETON"); }
    public void refreshCurrentElement() { throw new UnsupportedOperationException("SKELETON"); }
    public void goToApplication(ApplicationDTO a) { throw new UnsupportedOperationException("SKELETON"); }
    public void goToContainer(ContainerDTO c) { throw new UnsupportedOperationException("SKELETON"); }
    public void goToExecutionContext(ExecutionContextDTO c) { throw new UnsupportedOperationException("SKELETON"); }
    public void updateSelectionByCanvas() { throw new UnsupportedOperationException("SKELETON"); }
    public ContainerDTO createContainer(boolean useForm, ContainerDTO parent, String name, Consumer<Container> func) { throw new UnsupportedOperationException("SKELETON"); }
    public void createConfiguration(Consumer<Configuration> func) { throw new UnsupportedOperationException("SKELETON"); }
    public ApplicationDTO createApplication(boolean useForm, ApplicationDTO parent, ContainerDTO container, String name, String author, String contacts, Consumer<Application> func) { throw new UnsupportedOperationException("SKELETON"); }
    public void stopTimerCommand() { throw new UnsupportedOperationException("SKELETON"); }
    public void moveShapeTo(Container container, Shape shape) { throw new UnsupportedOperationException("SKELETON"); }
    public void addConfigToConfig(Configuration src, Configuration dst) { throw new UnsupportedOperationException("SKELETON"); }
    public List<Shape> getShapes() { throw new UnsupportedOperationException("SKELETON"); }
    public PathChooserForm getPathChooserForm() { throw new UnsupportedOperationException("SKELETON"); }
    public PathChooserForm getPathChooserSettingsForm() { throw new UnsupportedOperationException("SKELETON"); }
    public void resetConstructorButton() { throw new UnsupportedOperationException("SKELETON"); }
    public void exportApplication(ApplicationDTO application) { throw new UnsupportedOperationException("SKELETON"); }
}
