/*
 * Stand-in for the Facebook SDK's LoginBehavior (a sign-in service that is not rebuilt).
 */
package com.facebook.login;

public enum LoginBehavior {
    WEB_ONLY
}
