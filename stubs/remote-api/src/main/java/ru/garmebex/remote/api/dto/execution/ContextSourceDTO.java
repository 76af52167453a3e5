/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.dto.execution;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.garmebex.api.enumeration.SourceGetType;
import ru.garmebex.api.enumeration.SourceType;
import ru.garmebex.api.enumeration.ValueType;
import ru.garmebex.remote.api.dto.EntityDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationDTO;

/**
 * Where an execution context takes its input from: the last output of a configuration or of
 * another context. Sources form a tree through their parent.
 */
public class ContextSourceDTO extends EntityDTO {
    private Date created;
    private ContextSourceDTO parent;
    private final List<ContextSourceDTO> childs = new ArrayList<>();
    private final ExecutionContextDTO executionContext;
    private final SourceType sourceType;
    private ModuleConfigurationDTO source;
    private ExecutionContextDTO executionContextSource;
    private SourceGetType getType = SourceGetType.LAST;
    private Integer countLast = 1;
    private Object value;
    private ValueType type;

    public ContextSourceDTO(ExecutionContextDTO executionContext, ModuleConfigurationDTO source) {
        this.executionContext = executionContext;
        this.sourceType = SourceType.MODULE_CONFIGURATION;
        this.source = source;
    }

    public ContextSourceDTO(ExecutionContextDTO executionContext, ExecutionContextDTO executionContextSource) {
        this.executionContext = executionContext;
        this.sourceType = SourceType.EXECUTION_CONTEXT;
        this.executionContextSource = executionContextSource;
    }

    /**
     * A source of another kind, such as CALLER: the input its caller hands on.
     */
    public ContextSourceDTO(ExecutionContextDTO executionContext, SourceType sourceType) {
        this.executionContext = executionContext;
        this.sourceType = sourceType;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public ContextSourceDTO getParent() {
        return parent;
    }

    public List<ContextSourceDTO> getChilds() {
        return childs;
    }

    public ExecutionContextDTO getExecutionContext() {
        return executionContext;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public ModuleConfigurationDTO getSource() {
        return source;
    }

    public ExecutionContextDTO getExecutionContextSource() {
        return executionContextSource;
    }

    public SourceGetType getGetType() {
        return getType;
    }

    public Integer getCountLast() {
        return countLast;
    }

    public Object getValue() {
        return value;
    }

    public ValueType getType() {
        return type;
    }

    @Override
    public String toString() {
        return getId() + ":" + sourceType + ":" + (source != null ? source.getName() : executionContextSource != null ? executionContextSource.getName() : value);
    }
}
