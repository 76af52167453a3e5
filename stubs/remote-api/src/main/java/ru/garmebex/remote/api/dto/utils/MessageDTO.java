/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.dto.utils;

import java.io.Serializable;

/**
 * A text in one language.
 */
public class MessageDTO implements Serializable {
    private final String value;

    public MessageDTO(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
