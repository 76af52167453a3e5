/*
 * Declares three file access levels as enum constants, in this order.
 */
package ru.garmebex.client.store.dto;

public enum FileAccessType {
    NONE, READ, WRITE;
}
