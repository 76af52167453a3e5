/*
 * Subtypes a dynamic form field can be given, starting with AUTO.
 */
package ru.garmebex.client.gui.dynamic;

public enum DynamicFormConfigurationFieldSubType
{
    AUTO, DATE_TIME, TEXT, CHECK, HIDDEN, BYTES, BYTES_STR
}
