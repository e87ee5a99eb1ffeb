/*
 * Singleton message service whose getServiceMain returns the single YYServiceMain, tying this
 * service to that logic.
 */
package com.app.service;

public class YYService extends MessageService {

    private static YYService _instance = null;

    public static YYService instance() {
        if (null == _instance) {
            _instance = new YYService();
        }
        return _instance;
    }

    protected YYService() {

    }

    @Override
    protected ServiceMain getServiceMain() {
        return YYServiceMain.instance();
    }
}
