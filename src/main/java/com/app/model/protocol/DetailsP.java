/*
 * Pairs one DetailsB with a has_student flag on top of BaseProtocol; details is null and
 * has_student false until their setters run.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.DetailsB;

public class DetailsP extends BaseProtocol {
    private DetailsB details;
    private boolean has_student;

    public DetailsB getDetails() {
        return details;
    }

    public void setDetails(DetailsB details) {
        this.details = details;
    }

    public boolean isHas_student() {
        return has_student;
    }

    public void setHas_student(boolean has_student) {
        this.has_student = has_student;
    }
}
