/*
 * Request body carrying a content id, a result flag and a message, all set at construction.
 */
package com.zensatia.lib.rest.spec;

public class ErrorRequest {
    private String contentId;
    private boolean resultFlag;
    private String msg;

    public ErrorRequest(String contentId, boolean resultFlag, String msg) {
        this.contentId = contentId;
        this.resultFlag = resultFlag;
        this.msg = msg;
    }
}
