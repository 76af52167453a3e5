/*
 * Two subscription kinds; LicenseType has its own, separate FREE constant.
 */
package ru.garmebex.client.store.dto;

public enum SubscriptionType {
    FREE, STANDARD
}
