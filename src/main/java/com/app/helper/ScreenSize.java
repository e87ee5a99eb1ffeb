/*
 * Screen width and height in pixels, defaulting to 720x1280 until updated at runtime.
 */
package com.app.helper;

public class ScreenSize {
    public static int screenWidth = 720;
    public static int screenHeight = 1280;
}
