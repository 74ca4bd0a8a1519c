package com.zensatia.lib.rest.spec;

public class TimeInfo {
    /** Free play seconds left. */
    public long sec;
    public long defaultPlayTimeSec;
}
