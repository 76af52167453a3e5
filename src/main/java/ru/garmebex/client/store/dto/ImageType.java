/*
 * Declares three image kinds as enum constants, in this order.
 */
package ru.garmebex.client.store.dto;

public enum ImageType {
    ICON, IMAGE_JPEG, IMAGE_PNG;
}
