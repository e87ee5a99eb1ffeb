package com.app.view;

/**
 * A view that is told to refresh itself.
 */
public interface RefreshView extends BaseView {
    void refresh();
}
