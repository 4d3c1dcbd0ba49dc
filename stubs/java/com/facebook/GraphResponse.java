// Stand-in for the Facebook SDK's GraphResponse: the answer that a GraphRequest hands on.
package com.facebook;

public class GraphResponse {
}
