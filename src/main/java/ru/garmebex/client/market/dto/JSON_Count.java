/*
 * Wraps one nullable Integer COUNT; the no-arg constructor leaves it null until setCOUNT is
 * called.
 */
package ru.garmebex.client.market.dto;

public class JSON_Count {
    private Integer COUNT;

    public JSON_Count(Integer COUNT) {
        this.COUNT = COUNT;
    }

    public JSON_Count(){
    }

    public Integer getCOUNT() {
        return COUNT;
    }

    public void setCOUNT(Integer COUNT) {
        this.COUNT = COUNT;
    }
}
