/*
 * Stand-in for Google Cast's Cast entry points (Play services are not served by Maven Central and
 * not rebuilt). Every CastApi call needs a connected GoogleApiClient; the stand-in client never
 * connects, so the calls throw IllegalStateException or answer with a NOT_CONNECTED status.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class Cast {

    public static final Api<CastOptions> API = new Api<CastOptions>("Cast.API");

    public static final CastApi CastApi = new CastApi() {
        @Override
        public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client,
                String applicationId, boolean relaunchIfRunning) {
            final Status status = new Status(connected(client) ? Status.SUCCESS : Status.NOT_CONNECTED);
            return new PendingResult<ApplicationConnectionResult>(new ApplicationConnectionResult() {
                @Override
                public Status getStatus() {
                    return status;
                }

                @Override
                public Object getApplicationMetadata() {
                    // Even with a connected client, this result carries no metadata, session id or
                    // application status and reports no launch, unlike Google Cast, which returns
                    // these from the receiver.
                    return null;
                }

                @Override
                public String getSessionId() {
                    return null;
                }

                @Override
                public String getApplicationStatus() {
                    return null;
                }

                @Override
                public boolean getWasLaunched() {
                    return false;
                }
            });
        }

        @Override
        public double getVolume(GoogleApiClient client) {
            requireConnected(client);
            // A connected client still reads 0 here, where Google Cast returns the device's
            // volume.
            return 0;
        }

        @Override
        public void setVolume(GoogleApiClient client, double volume) {
            requireConnected(client);
        }

        @Override
        public void setMute(GoogleApiClient client, boolean mute) {
            requireConnected(client);
        }

        @Override
        public String getApplicationStatus(GoogleApiClient client) {
            requireConnected(client);
            return null;
        }

        @Override
        public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace,
                MessageReceivedCallback callbacks) {
            // The callbacks are dropped here, so no message is ever delivered, unlike Google Cast,
            // which registers them for the namespace.
            requireConnected(client);
        }
    };

    private Cast() {
    }

    static boolean connected(GoogleApiClient client) {
        return client != null && client.isConnected();
    }

    private static void requireConnected(GoogleApiClient client) {
        if (!connected(client)) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
    }

    public interface CastApi {
        PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client,
                String applicationId, boolean relaunchIfRunning);

        double getVolume(GoogleApiClient client);

        void setVolume(GoogleApiClient client, double volume);

        void setMute(GoogleApiClient client, boolean mute);

        String getApplicationStatus(GoogleApiClient client);

        void setMessageReceivedCallbacks(GoogleApiClient client, String namespace,
                MessageReceivedCallback callbacks);
    }

    public interface ApplicationConnectionResult extends Result {
        Object getApplicationMetadata();

        String getSessionId();

        String getApplicationStatus();

        boolean getWasLaunched();
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    public abstract static class Listener {
        public void onApplicationStatusChanged() {
        }

        public void onVolumeChanged() {
        }

        public void onApplicationDisconnected(int statusCode) {
        }
    }

    public static final class CastOptions {
        private final CastDevice castDevice;
        private final Listener listener;

        private CastOptions(CastDevice castDevice, Listener listener) {
            this.castDevice = castDevice;
            this.listener = listener;
        }

        public static Builder builder(CastDevice castDevice, Listener listener) {
            return new Builder(castDevice, listener);
        }

        public static final class Builder {
            private final CastDevice castDevice;
            private final Listener listener;

            private Builder(CastDevice castDevice, Listener listener) {
                this.castDevice = castDevice;
                this.listener = listener;
            }

            public CastOptions build() {
                return new CastOptions(castDevice, listener);
            }
        }
    }
}
