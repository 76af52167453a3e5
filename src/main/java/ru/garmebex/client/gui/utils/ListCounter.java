/*
 * Holds paging state for a list: zero-based current page, total count and page size.
 */
package ru.garmebex.client.gui.utils;

public class ListCounter {
    public int curPage;
    public long count;
    public int pageSize = 30;

    public void setCount(Long count) {
        if(count == null){
            count = 0L;
        }
        this.count = count;
    }

    public int getCurElement(){
        return curPage * pageSize;
    }

    /**
     * The cast comes before the multiplication, so the product is computed in long.
     */
    public long getNextElement(){
        return (long) (curPage + 1) * pageSize;
    }
}
