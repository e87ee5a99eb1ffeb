package com.app.model.protocol;

/**
 * Reply of the client themes request.
 */
public class ClientThemesP extends BaseProtocol {
}
