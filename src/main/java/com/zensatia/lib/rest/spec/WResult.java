package com.zensatia.lib.rest.spec;

public class WResult {
    /** "ok", "exist", or another word for a failure. */
    public String error;
}
