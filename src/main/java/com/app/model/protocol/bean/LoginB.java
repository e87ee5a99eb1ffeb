/*
 * Carries only a has_student flag, false until set, and extends BaseProtocol even though it sits
 * in the bean package.
 */
package com.app.model.protocol.bean;

import com.app.model.protocol.BaseProtocol;

public class LoginB  extends BaseProtocol {
    private boolean has_student;

    public boolean isHas_student() {
        return has_student;
    }

    public void setHas_student(boolean has_student) {
        this.has_student = has_student;
    }
}
