package com.app.model.protocol;

/**
 * Reply that carries only the common fields (activation, push token, feedback...).
 */
public class GeneralResultP extends BaseProtocol {
}
