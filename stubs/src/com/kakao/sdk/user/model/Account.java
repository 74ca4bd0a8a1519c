// Stand-in for the Kakao SDK's Account: e-mail, whether it is verified (null: unknown), profile.
package com.kakao.sdk.user.model;

public class Account {
    private final String email;
    private final Boolean isEmailVerified;
    private final Profile profile;

    public Account(String email, Boolean isEmailVerified, Profile profile) {
        this.email = email;
        this.isEmailVerified = isEmailVerified == null ? null : Boolean.valueOf(isEmailVerified);
        this.profile = profile;
    }

    public String getEmail() {
        return email;
    }

    public Boolean isEmailVerified() {
        return isEmailVerified;
    }

    public Profile getProfile() {
        return profile;
    }
}
