package com.app.model.protocol;

/**
 * Update check reply. An empty file_url means there is nothing newer; force_update 1 hides the
 * ignore button.
 */
public class UpdateP extends BaseProtocol {
    public String file_url;
    public String version_name;
    public String feature;
    public int force_update;
}
