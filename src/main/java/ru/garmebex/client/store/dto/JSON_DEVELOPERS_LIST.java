package ru.garmebex.client.store.dto;

/**
 * A named list of developers, as the store sends it.
 */
public class JSON_DEVELOPERS_LIST {
}
