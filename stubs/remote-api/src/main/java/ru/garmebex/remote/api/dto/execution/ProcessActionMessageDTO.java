/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.dto.execution;

import java.io.Serializable;
import java.util.Date;

import ru.garmebex.api.enumeration.MessageType;
import ru.garmebex.api.enumeration.ValueType;

/**
 * A message of an action: data, or an error.
 */
public class ProcessActionMessageDTO implements Serializable {
    private final Date created;
    private final MessageType messageType;
    private final ValueType type;
    private final Object value;

    public ProcessActionMessageDTO(MessageType messageType, ValueType type, Object value) {
        this.created = new Date();
        this.messageType = messageType;
        this.type = type;
        this.value = value;
    }

    public Date getCreated() {
        return created;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public ValueType getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return messageType + ":" + type + ":" + value;
    }
}
