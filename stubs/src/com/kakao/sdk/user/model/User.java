// Stand-in for the Kakao SDK's User: id and Kakao account.
package com.kakao.sdk.user.model;

public class User {
    private final long id;
    private final Account kakaoAccount;

    public User(long id, Account kakaoAccount) {
        this.id = id;
        this.kakaoAccount = kakaoAccount;
    }

    public long getId() {
        return id;
    }

    public Account getKakaoAccount() {
        return kakaoAccount;
    }
}
