/*
 * Four application sort orders: by name or creation, ascending or descending.
 */
package ru.garmebex.client.store.dto;

public enum SortAppType {
    NAME_ASC, NAME_DESC, CREATE_ASC, CREATE_DESC
}
