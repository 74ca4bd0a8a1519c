/*
 * Holds the single version number read from a REST answer.
 */
package com.zensatia.lib.rest.spec;

public class ApiVersion {
    public int version;
}
