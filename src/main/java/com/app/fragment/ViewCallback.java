/*
 * Declares an empty interface that has no methods to implement.
 */
package com.app.fragment;

public interface ViewCallback {

}
