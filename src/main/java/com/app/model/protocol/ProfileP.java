/*
 * Pairs a StudentB with a UserP on top of BaseProtocol; both stay null until their setters run.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.StudentB;

public class ProfileP extends BaseProtocol {
    private StudentB student;
    private UserP user;

    public StudentB getStudent() {
        return student;
    }

    public void setStudent(StudentB student) {
        this.student = student;
    }

    public UserP getUser() {
        return user;
    }

    public void setUser(UserP user) {
        this.user = user;
    }
}
