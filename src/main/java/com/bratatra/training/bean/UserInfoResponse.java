package com.bratatra.training.bean;

/**
 * The user in the e-mail server's log-in answer, filled by Gson.
 */
public class UserInfoResponse {
    private String email;
    private String name;

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }
}
