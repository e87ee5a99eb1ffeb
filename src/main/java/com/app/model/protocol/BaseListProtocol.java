/*
 * Adds the page position to the common reply fields, and isLastPaged compares the two numbers.
 */
package com.app.model.protocol;

/**
 * Paged reply: current_page of total_page, both counted from 1.
 */
public class BaseListProtocol extends BaseProtocol {
    private int current_page;
    private int total_page;

    public int getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    /**
     * True once current_page reaches or passes total_page; e.g. page 3 of 3 or 4 of 3 is last, and
     * with both left at 0 every reply counts as last.
     */
    public boolean isLastPaged() {
        return current_page >= total_page;
    }
}
