package com.zensatia.lib.rest.spec;

public class Account {
    public String userId;
    public String userEmail;
    /** md5 hex of the secret the client signs in with. */
    public String userPass;
    public String nickName;
    public String picture;
    /** "facebook", "google", "kakao", "anonymous", or empty for e-mail accounts. */
    public String createdFrom;
    public String createdAt;
    /** Above 0 is a member, 9 and above an admin. */
    public int level;
    /** ISO-8601; missing means expired. */
    public String expireTime;
    public String sex;
    public int birthYear;

    public String getDisplayName() {
        if (nickName != null && nickName.length() > 0) {
            return nickName;
        }
        return userEmail != null && userEmail.length() > 0 ? userEmail : userId;
    }
}
