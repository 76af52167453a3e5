/*
 * Wraps one tree entry for a container: a module configuration, an execution context or a context
 * source, or a text header standing for one of those three, and turns it into a display label and
 * icon. Each public constructor picks a numeric type code: 1, 2 or 3 for the object itself, and
 * 11, 12 or 13 when a non-blank header is given. getNameAndDraw, getValue, the is* checks, equals
 * and hashCode all branch on that code. Labels for the object codes are built from paths found
 * through the GuiUtils cache entry for containerDTO.
 */
package ru.garmebex.client.gui.utils;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import ru.garmebex.api.enumeration.SourceGetType;
import ru.garmebex.remote.api.dto.ContainerDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationDTO;
import ru.garmebex.remote.api.dto.execution.ContextSourceDTO;
import ru.garmebex.remote.api.dto.execution.ExecutionContextDTO;

public class ExecutionContextValuesWrapper {
    private final GuiUtils guiUtils;
    /**
     * Kind code: 1 configuration, 2 context, 3 source, and the same plus 10 for their header
     * forms; it is 0 only until a public constructor overwrites it.
     */
    private int type;

    private ContainerDTO containerDTO;
    private String containerPath;
    private ModuleConfigurationDTO moduleConfigurationDTO;
    private ExecutionContextDTO executionContextDTO;
    private ContextSourceDTO contextSourceDTO;
    private String header;

    /**
     * Shared by all public constructors, which pass one of the three DTOs and null for the other
     * two, then set type themselves.
     */
    private ExecutionContextValuesWrapper(GuiUtils guiUtils, ContainerDTO containerDTO, ModuleConfigurationDTO moduleConfigurationDTO, ExecutionContextDTO executionContextDTO, ContextSourceDTO contextSourceDTO, String header) {
        this.guiUtils = guiUtils;
        this.containerDTO = containerDTO;
        if(Objects.equals(guiUtils.getDesignerCurrentContainerDTO(), containerDTO)){
            //контейнер в редакторе в данный момент. будем отображать его редактируемое значение
            containerPath = guiUtils.getDesignerCurrentContainerPath();
        }else{
            //берем из кэша
            containerPath = guiUtils.getCache().getOrCreate(containerDTO).getPath(containerDTO);
        }
        this.moduleConfigurationDTO = moduleConfigurationDTO;
        this.executionContextDTO = executionContextDTO;
        this.contextSourceDTO = contextSourceDTO;
        this.header = header;
        this.type = 0;
    }

    public ExecutionContextValuesWrapper(GuiUtils guiUtils, ContainerDTO containerDTO, ModuleConfigurationDTO moduleConfigurationDTO, String header) {
        this(guiUtils, containerDTO, moduleConfigurationDTO, null, null, header);
        // With a single argument, isNoneBlank is false for null, empty or whitespace text, so a
        // header of spaces gives the plain kind 1 and the label comes from the configuration path
        // instead.
        this.type = StringUtils.isNoneBlank(header)?11:1;
    }

    public ExecutionContextValuesWrapper(GuiUtils guiUtils, ContainerDTO containerDTO, ExecutionContextDTO executionContextDTO, String header) {
        this(guiUtils, containerDTO, null, executionContextDTO, null, header);
        this.type = StringUtils.isNoneBlank(header)?12:2;
    }

    public ExecutionContextValuesWrapper(GuiUtils guiUtils, ContainerDTO containerDTO, ContextSourceDTO contextSourceDTO, String header) {
        this(guiUtils, containerDTO, null, null, contextSourceDTO, header);
        this.type = StringUtils.isNoneBlank(header)?13:3;
    }

    /**
     * Builds the label for the current kind and, when a renderer is given, sets its icon as a side
     * effect; passing null only computes the text. Object kinds show the DTO's path taken from the
     * cache entry of containerDTO, and header kinds show the header text.
     */
    public String getNameAndDraw(MyTreeCellRenderer renderer) {
        StringBuilder result = new StringBuilder();
        try {
            switch (type) {
                case 1:
                    if(renderer != null) {
                        renderer.setIcon(guiUtils.getIcon(GuiUtils.ICON_ELEMENT_MANAGED_CFG));
                    }
                    result.append(guiUtils.getCache().getOrCreate(containerDTO).getPath(moduleConfigurationDTO, containerDTO));
                    break;
                case 2:
                    if(renderer != null) {
                        renderer.setIcon(guiUtils.getIcon(GuiUtils.ICON_ELEMENT_MANAGED_EC));
                    }
                    result.append(guiUtils.getCache().getOrCreate(containerDTO).getPath(executionContextDTO, containerDTO));
                    break;
                case 3:
                    if(renderer != null) {
                        renderer.setIcon(guiUtils.getIcon(GuiUtils.ICON_ELEMENT_SOURCE));
                    }
                    // The label depends on where the source value comes from; a source type not
                    // listed here leaves the label empty.
                    switch (contextSourceDTO.getSourceType()) {
                        case MODULE_CONFIGURATION:
                            // The label is the source's path, the get type's name and, only for
                            // LAST or LAST_ALL, the count, e.g. "cfgPath LAST 5"; for any other
                            // get type the last slot is empty and the label ends with a space.
                            result.append(
                                    String.format("%s %s %s",
                                            guiUtils.getCache().getOrCreate(containerDTO).getPath(contextSourceDTO.getSource(), containerDTO),
                                            contextSourceDTO.getGetType().name(),
                                            SourceGetType.LAST.equals(contextSourceDTO.getGetType()) || SourceGetType.LAST_ALL.equals(contextSourceDTO.getGetType())
                                                    ? contextSourceDTO.getCountLast()
                                                    : ""));
                            break;
                        case EXECUTION_CONTEXT:
                            // Same layout as the module configuration case, but the path is that
                            // of the execution context source.
                            result.append(
                                    String.format("%s %s %s",
                                            guiUtils.getCache().getOrCreate(containerDTO).getPath(contextSourceDTO.getExecutionContextSource(), containerDTO),
                                            contextSourceDTO.getGetType().name(),
                                            SourceGetType.LAST.equals(contextSourceDTO.getGetType()) || SourceGetType.LAST_ALL.equals(contextSourceDTO.getGetType())
                                                    ? contextSourceDTO.getCountLast()
                                                    : ""));
                            break;
                        case STATIC_VALUE:
                            String valueString = contextSourceDTO.getValue().toString();
                            // Caps the text at 500 characters: a 600-character value keeps its
                            // first 497 characters plus "...", which is exactly 500; a value of
                            // 500 characters or fewer is kept whole.
                            valueString = valueString.length() > 500 ? valueString.substring(0, 497) + "..." : valueString;
                            result.append(String.format("%s %s", contextSourceDTO.getType(), valueString));
                            break;
                        case MULTIPART:
                            result.append(contextSourceDTO.getSourceType().name());
                            break;
                        case CALLER:
                            result.append(contextSourceDTO.getSourceType().name());
                            break;
                        case CALLER_RELATIVE_NAME:
                            result.append(String.format("%s %s", contextSourceDTO.getSourceType(), contextSourceDTO.getValue()));
                            break;
                        case OBJECT_ARRAY:
                            valueString = contextSourceDTO.getValue().toString();
                            valueString = valueString.length() > 500 ? valueString.substring(0, 497) + "..." : valueString;
                            // Uses the same 500-character cap as a static value, but returns
                            // straight away instead of breaking out of the switch.
                            return String.format("%s %s", contextSourceDTO.getType(), valueString);
                    }
                    break;
                case 11:
                    if(renderer != null) {
                        renderer.setIcon(guiUtils.getIcon(GuiUtils.ICON_ELEMENT_MANAGED_CFG));
                    }
                    result.append(header);
                    break;
                case 12:
                    if(renderer != null) {
                        renderer.setIcon(guiUtils.getIcon(GuiUtils.ICON_ELEMENT_MANAGED_EC));
                    }
                    result.append(header);
                    break;
                case 13:
                    if(renderer != null) {
                        renderer.setIcon(guiUtils.getIcon(GuiUtils.ICON_ELEMENT_SOURCE));
                    }
                    result.append(header);
                    break;
            }
        }catch (Throwable e){
            result.append(" ");
        }
        return result.toString();
    }

    /**
     * Returns the object that decides identity for equals and hashCode: the wrapped DTO for kinds
     * 1 to 3, and the header text for 11 to 13.
     */
    public Object getValue(){
        switch (type) {
            case 1:
                return moduleConfigurationDTO;
            case 2:
                return executionContextDTO;
            case 3:
                return contextSourceDTO;
            case 11:
            case 12:
            case 13:
                return header;
        }
        return null;
    }

    public boolean isConfiguration() {
        return type == 1;
    }

    public boolean isConfigurationHeader() {
        return type == 11;
    }

    public boolean isContext() {
        return type == 2;
    }

    public boolean isContextHeader() {
        return type == 12;
    }

    public boolean isSource() {
        return type == 3;
    }

    public boolean isSourceHeader() {
        return type == 13;
    }

    public ContainerDTO getContainerDTO() {
        return containerDTO;
    }

    public ModuleConfigurationDTO getModuleConfigurationDTO() {
        return moduleConfigurationDTO;
    }

    public ExecutionContextDTO getExecutionContextDTO() {
        return executionContextDTO;
    }

    public ContextSourceDTO getContextSourceDTO() {
        return contextSourceDTO;
    }

    /**
     * Two wrappers are equal when their kind and value match. containerDTO is not compared, so the
     * same DTO under different containers counts as equal, and so do two headers of one kind with
     * the same text.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExecutionContextValuesWrapper that = (ExecutionContextValuesWrapper) o;
        return Objects.equals(type, that.type) && Objects.equals(getValue(), that.getValue());
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, getValue());
    }
}
