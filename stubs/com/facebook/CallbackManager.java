/*
 * Stand-in for the Facebook SDK's CallbackManager (a sign-in service that is not rebuilt): no
 * Facebook activity is ever started, so no activity result is one of its own.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** @return whether the result belonged to a Facebook activity; never, here */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
