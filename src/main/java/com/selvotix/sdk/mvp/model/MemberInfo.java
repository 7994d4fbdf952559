package com.selvotix.sdk.mvp.model;

import java.io.Serializable;

/** A member as the member server answers it. */
public class MemberInfo implements Serializable {
    private String memberNo;
    private String fullName;

    public String getMemberNo() {
        return memberNo;
    }

    public String getFullName() {
        return fullName;
    }
}
