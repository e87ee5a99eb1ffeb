package com.app.view;

/**
 * A view that needs only the base callbacks.
 */
public interface EmptyView extends BaseView {
}
