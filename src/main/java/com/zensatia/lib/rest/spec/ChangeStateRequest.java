/*
 * Request body sending a state string with the id of one content.
 */
package com.zensatia.lib.rest.spec;

public class ChangeStateRequest {
    private String contentId;
    private String state;

    public ChangeStateRequest(String contentId, String state) {
        this.contentId = contentId;
        this.state = state;
    }
}
