package com.app.model.protocol.bean;

/**
 * Splits a push client_url such as "url://users/logout?x=1" into its module ("users") and module
 * detail ("logout"); both are empty when missing.
 */
public class ClientUrl {
    private String module = "";
    private String moduleDetail = "";

    public ClientUrl(String clientUrl) {
        if (clientUrl == null) {
            return;
        }
        String path = clientUrl;
        int i = path.indexOf("://");
        if (i >= 0) {
            path = path.substring(i + 3);
        }
        i = path.indexOf('?');
        if (i >= 0) {
            path = path.substring(0, i);
        }
        String[] parts = path.replaceAll("^/+", "").split("/");
        module = parts[0];
        if (parts.length > 1) {
            moduleDetail = parts[1];
        }
    }

    public String getModule() {
        return module;
    }

    public String getModuleDetail() {
        return moduleDetail;
    }
}
