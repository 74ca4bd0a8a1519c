/*
 * Holds a parsed token answer; toString builds the Bearer header value from access_token alone.
 */
package com.zensatia.lib.rest.spec;

public class AccessToken {
    private String access_token;
    private String token_type;
    private int expires_in;

    /**
     * The whole Authorization header value.
     */
    @Override
    public String toString() {
        return "Bearer " + access_token;
    }
}
