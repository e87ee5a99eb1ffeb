/*
 * A view that is told, through one boolean, whether its list has nothing to show.
 */
package com.belvodor.app.callback;

public interface EmptyStateView {

    void setEmpty(boolean isEmpty);

}
