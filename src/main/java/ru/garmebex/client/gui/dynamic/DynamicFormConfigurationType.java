/*
 * Display kinds a dynamic form configuration can take; CHAT is the default.
 */
package ru.garmebex.client.gui.dynamic;

public enum DynamicFormConfigurationType
{
    CHAT, FORM, TABLE, TABLE_WITH_SEARCH
}
