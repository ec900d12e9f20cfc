package com.app.model.response;

public class IsMonthlyMemberResponse {
    /**
     * The flag is an int and reads as 0 when the field is missing.
     */
    private int isMonthlyMember;

    public int getIsMonthlyMember() {
        return isMonthlyMember;
    }
}
