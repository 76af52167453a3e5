/*
 * Wraps a single boxed COUNT value that stays null until it is set or passed in.
 */
package ru.garmebex.client.store.dto;

public class JSON_Count {
    private Long COUNT;

    public JSON_Count(Long COUNT) {
        this.COUNT = COUNT;
    }

    public JSON_Count() {
        this(null);
    }

    public Long getCOUNT() {
        return COUNT;
    }

    public void setCOUNT(Long COUNT) {
        this.COUNT = COUNT;
    }
}
