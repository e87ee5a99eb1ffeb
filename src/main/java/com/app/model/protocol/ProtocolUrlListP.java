package com.app.model.protocol;

/**
 * Reply of the protocol URL list request.
 */
public class ProtocolUrlListP extends BaseProtocol {
}
