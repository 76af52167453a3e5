/*
 * Two text kinds: a short description or a long description.
 */
package ru.garmebex.client.store.dto;

public enum TextType {
    SHORT_DESCRIPTION, LONG_DESCRIPTION
}
