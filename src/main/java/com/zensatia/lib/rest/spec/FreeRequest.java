/*
 * Request body carrying a reason text and a failed flag.
 */
package com.zensatia.lib.rest.spec;

public class FreeRequest {
    private String reason;
    private boolean failed;

    public FreeRequest(String reason, boolean failed) {
        this.reason = reason;
        this.failed = failed;
    }
}
