/*
 * Four module sort orders: by UUID or creation, ascending or descending.
 */
package ru.garmebex.client.store.dto;

public enum SortModuleType {
    UUID_ASC, UUID_DESC, CREATE_ASC, CREATE_DESC
}
