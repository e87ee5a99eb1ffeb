package com.app.model.protocol.bean;

/**
 * Notification settings: sound and vibration, both on by default.
 */
public class SysConfigB {
    private boolean sound = true;
    private boolean vibrate = true;

    public boolean isSound() {
        return sound;
    }

    public boolean isVibrate() {
        return vibrate;
    }
}
