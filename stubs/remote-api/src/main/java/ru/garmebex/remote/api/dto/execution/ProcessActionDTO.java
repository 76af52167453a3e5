/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.dto.execution;

import java.io.Serializable;
import java.util.List;

import ru.garmebex.api.enumeration.ActionType;

/**
 * One action of a command, with the messages it gave.
 */
public class ProcessActionDTO implements Serializable {
    private final ActionType actionType;
    private final List<ProcessActionMessageDTO> dataList;

    public ProcessActionDTO(ActionType actionType, List<ProcessActionMessageDTO> dataList) {
        this.actionType = actionType;
        this.dataList = dataList;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public List<ProcessActionMessageDTO> getDataList() {
        return dataList;
    }

    @Override
    public String toString() {
        return "action " + actionType;
    }
}
