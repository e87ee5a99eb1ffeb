/*
 * Holds a student's profile on BaseBean with plain getters and setters and no logic. name, mobile
 * and birthday_at start empty; interest_course, age_text and interest_course_text start null; id
 * and age start at 0.
 */
package com.app.model.protocol.bean;

import com.app.model.base.BaseBean;

public class StudentB extends BaseBean {
    /**
     * A long, wider than the int ids in DetailsB and CategoriesB.
     */
    private long id;
    private String name = "";
    private String mobile = "";
    private String birthday_at = "";
    private String interest_course;
    /**
     * age and age_text are stored separately, as are interest_course and interest_course_text; no
     * setter updates its pair, so the two can disagree.
     */
    private String age_text;
    private int age;
    private String interest_course_text;

    public String getInterest_course_text() {
        return interest_course_text;
    }

    public void setInterest_course_text(String interest_course_text) {
        this.interest_course_text = interest_course_text;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getBirthday_at() {
        return birthday_at;
    }

    public void setBirthday_at(String birthday_at) {
        this.birthday_at = birthday_at;
    }

    public String getInterest_course() {
        return interest_course;
    }

    public void setInterest_course(String interest_course) {
        this.interest_course = interest_course;
    }

    public String getAge_text() {
        return age_text;
    }

    public void setAge_text(String age_text) {
        this.age_text = age_text;
    }
}
