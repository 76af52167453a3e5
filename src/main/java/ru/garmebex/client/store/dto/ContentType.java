/*
 * Declares six content kinds as enum constants, in this order.
 */
package ru.garmebex.client.store.dto;

public enum ContentType {
    PUBLIC, PRIVATE, LIC, DEV, LOCAL, OTHER;
}
