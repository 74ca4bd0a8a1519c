package com.zensatia.lib.rest.spec;

public class CheckDevRequest {
    private String devId;
    /** true binds the device to the account; null only checks it. */
    private Boolean update;

    public CheckDevRequest(String devId, Boolean update) {
        this.devId = devId;
        this.update = update;
    }
}
