// Stand-in for the Facebook SDK's AccessToken: the signed-in account's id, name and e-mail.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    private final String userId;
    private final String name;
    private final String email;

    public AccessToken(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    /**
     * The value of one "me" field this token's account has, or null.
     */
    String field(String field) {
        switch (field) {
            case "id":
                return userId;
            case "name":
                return name;
            case "email":
                return email;
            default:
                return null;
        }
    }

    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = current;
            current = token;
        }
        if (old != token) {
            AccessTokenTracker.notifyChanged(old, token);
        }
    }
}
