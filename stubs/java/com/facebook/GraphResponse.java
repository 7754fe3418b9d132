// Stand-in for the Facebook SDK: GraphResponse, the (empty) answer of a GraphRequest.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
