// Stand-in for the Facebook SDK's HttpMethod (com.facebook): only reads are served.
package com.facebook;

public enum HttpMethod {
	GET
}
