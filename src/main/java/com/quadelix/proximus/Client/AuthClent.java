/*
 * Contract for a sign-in step: check, drop, store or request a code, and close its UI.
 */
package com.quadelix.proximus.Client;

public abstract class AuthClent {

    public abstract boolean hasCode();
    public abstract void invalidateCode();
    public abstract void saveCode(String code);
    public abstract void request() ;
    public abstract void dissmiss() ;
}
