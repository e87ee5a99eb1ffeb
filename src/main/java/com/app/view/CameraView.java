package com.app.view;

/**
 * The screen that hosts the photo picker.
 */
public interface CameraView extends BaseView {
}
