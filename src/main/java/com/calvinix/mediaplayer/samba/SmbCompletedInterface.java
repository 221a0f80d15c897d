/*
 * Receives SmbBase outcomes: a listed or newly added folder, or cancellation of the login dialog.
 */
package com.calvinix.mediaplayer.samba;

import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.SmbDir;

public interface SmbCompletedInterface {
    void onSmbComplete(SmbDir smbDir);
    void onSmbComplete(MediaFolder mediaFolder);
    void onCancelPressed();
}
