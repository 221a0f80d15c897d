/*
 * Stand-in for the support library's RemotePlaybackClient (mediarouter-v7 is not served by Maven
 * Central): the project only declares a field of this type, so the class is empty.
 */
package android.support.v7.media;

public class RemotePlaybackClient {
}
