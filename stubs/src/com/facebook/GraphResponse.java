// Stand-in for the Facebook SDK's GraphResponse: passed along with a GraphRequest's answer.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
