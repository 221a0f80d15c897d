/*
 * Builds the OAuth authorization and token endpoint URLs from Constants.account_url using
 * Android's Uri.Builder.
 */
package com.quadelix.proximus;

import android.net.Uri;

import com.quadelix.proximus.config.Constants;

public class UriCreator {


    public static String buildAuthUrl() {
        final Uri.Builder builder = Uri.parse(Constants.account_url).buildUpon();
        // appendEncodedPath adds the path as written, while each appendQueryParameter value is
        // percent-encoded, and parameters keep the order they are added in.
        builder.appendEncodedPath("as/authorization.oauth2")
                .appendQueryParameter("brand", Constants.brand)
                .appendQueryParameter("client_id", Constants.client_id)
                .appendQueryParameter("IdpAdapterId", Constants.IdpAdapterId)
                .appendQueryParameter("operator", Constants.operator)
                .appendQueryParameter("redirect_uri", "http://redirect.example")
                .appendQueryParameter("scope", Constants.scope)
                .appendQueryParameter("state", Constants.state)
                .appendQueryParameter("lang", Constants.lang);

        return builder.build().toString();
    }

    public static String buildTokenUrl(String code) {
        final Uri.Builder builder = Uri.parse(Constants.account_url).buildUpon();
        // The code from the authorization redirect goes in as an encoded query parameter, together
        // with the grant type and the client credentials.
        builder.appendEncodedPath("as/token.oauth2")
                .appendQueryParameter("grant_type", "authorization_code")
                .appendQueryParameter("client_id", Constants.client_id)
                .appendQueryParameter("redirect_uri", "http://redirect.example")
                .appendQueryParameter("code", code)
                .appendQueryParameter("client_secret", Constants.client_secret);

        return builder.build().toString();
    }

}
