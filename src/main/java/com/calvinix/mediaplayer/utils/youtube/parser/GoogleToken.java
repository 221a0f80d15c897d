/*
 * Holds an account's Google token strings and works out from a start time whether the access token
 * is due for refresh. setGoogleExpiresDate must be called first; until then the remaining time
 * counts as zero and the token reads as expired.
 */
package com.calvinix.mediaplayer.utils.youtube.parser;

import android.util.Log;

import java.util.Date;

public class GoogleToken
{
    public String accessCode;
    public String accountName;
    public String authToken;
    public String refreshToken;

    /**
     * The only constructor overwrites this default with its expireIn argument.
     */
    public int expireIn = 7 * 60; //Seconds Token Validity

    private Date googleExpiresDate;

    public static final int EXPIRE_SECONDS_TO_REFRESH = 5 * 60; //5minutes

    public GoogleToken(String accountName, String accessCode, String authToken, String refreshToken, int expireIn) {
        this.accountName = accountName;
        this.accessCode = accessCode;
        this.authToken = authToken;
        this.refreshToken = refreshToken;
        this.expireIn = expireIn;
    }

    /**
     * Remaining seconds are expireIn minus the seconds elapsed since googleExpiresDate, for
     * example 420 - 100 = 320. The result turns negative once that time has passed.
     */
    public long getExpiredInSeconds() {
        long dif = 0;
        if (googleExpiresDate != null) {
            Date dateNow = new Date(System.currentTimeMillis());
            long dtDif = (dateNow.getTime() - googleExpiresDate.getTime());
            dif = expireIn - (dtDif / 1000);
        }
        return dif;
    }

    public void setGoogleExpiresDate(Date googleExpiresDate) {
        this.googleExpiresDate = googleExpiresDate;
    }

    public Date getGoogleExpiresDate() {
        return googleExpiresDate;
    }

    public boolean isExpiredAccessToken() {
        long dif = 0;
        if (googleExpiresDate != null) {
            Date dateNow = new Date(System.currentTimeMillis());
            long dtDif = (dateNow.getTime() - googleExpiresDate.getTime());
            dif = expireIn - (dtDif / 1000);
        }

        // With expireIn at 420, elapsed seconds above 120 leave fewer than 300, so the token
        // counts as expired two minutes after its start time.
        if (dif < EXPIRE_SECONDS_TO_REFRESH) {
            return true;
        } else {
            Log.v("Google", "Token will expire in " + String.valueOf(getExpiredInSeconds()) + " seconds");
            return false;
        }
    }
}
