package com.app.view;

/**
 * A view that is told to refresh its checked state.
 */
public interface ToggleView extends BaseView {
    void setChecked(boolean isChecked);
}
