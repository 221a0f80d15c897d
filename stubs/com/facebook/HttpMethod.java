/*
 * Stand-in for the Facebook SDK's HttpMethod (a sign-in service that is not rebuilt).
 */
package com.facebook;

public enum HttpMethod {
    GET, POST
}
