package com.app.view;

/**
 * A course list screen; TrialPresenter drives it.
 */
public interface CourseView extends TrialView {
}
