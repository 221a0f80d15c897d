/*
 * Lists a Samba folder through jcifs. Each file whose name maps to an image, video or (in the
 * filtered listing) audio MIME type becomes a media item, and each subfolder becomes a MediaFolder
 * with a count of its children. getSmbImagesAndAlbumsFromDirectory keeps its arguments in fields.
 * When it fails with an SmbException for denied access or a bad logon, it shows a credentials
 * dialog on the UI thread. Confirming the dialog runs LoaderTask, which replaces the shared mAuth,
 * repeats the same listing in the background and hands the result to SmbModuleListener.
 */
package com.calvinix.mediaplayer.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.ImageItem;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.samba.SmbAuth;
import com.dortelix.sdk.service.PlaybackController;
import com.dortelix.sdk.utils.LoggerWrap;

import java.net.FileNameMap;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.util.ArrayList;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * Samba Module supports SMB-CIFS/NETBIOS OPERATIONS
 */
public class SMBModule {
    private static final String TAG = "SMBModule";

    /**
     * Key passed to LoggerWrap.getLogger so that log lines are attributed to this class.
     */
    private static final Class<?> clazz = SMBModule.class;

    private SmbModuleListener smbModuleListener;
    private Context mContext;
    private SmbFile mSmbFile;
    /**
     * Credentials used for every SmbFile this module opens; LoaderTask replaces them after the
     * user confirms the dialog, so later listings use them too.
     */
    private NtlmPasswordAuthentication mAuth;
    private SmbDialogListener mListener;

    private PreferenceManager preferenceManager;

    /**
     * Arguments of the last getSmbImagesAndAlbumsFromDirectory call, kept so that LoaderTask can
     * repeat exactly that listing once new credentials are set.
     */
    private String directoryPath;
    boolean loadDirectory = true;
    boolean loadAudio = true;
    boolean loadImage = true;
    boolean loadVideo = true;

    /**
     * Starts with credentials built from a null domain, user and password. The Context must be an
     * Activity if the credentials dialog is to be shown, because showDialogUserAuth casts it.
     */
    public SMBModule(Context context, SmbModuleListener mListener1) throws MalformedURLException {
        mContext = context;
        mAuth = new NtlmPasswordAuthentication(null, null, null);
        smbModuleListener = mListener1;
    }

    public void setOnDialogListener(SmbDialogListener listener) {
        mListener = listener;
    }

    /**
     * @param smbFolder path of the SMB-Folders
     * @return It returns Albums for Images and video for SMB folders
     * @throws MalformedURLException
     */
    public MediaFolder getAllSMBImagesAndAlbums(String smbFolder)
            throws MalformedURLException {

        mSmbFile = new SmbFile("smb://" + smbFolder + "/", mAuth);
        MediaFolder rootFolder = new MediaFolder(smbFolder, "SMB", Source.SMB);
        ArrayList<MediaFolder> subfoldersList = rootFolder.getSubFolders();
        ArrayList<MediaItem> mediamList = rootFolder.getMediaItems();

        // Any failure here, including an SmbException for denied access, only prints a stack
        // trace, and the caller gets back whatever was collected before the failure, possibly
        // nothing.
        try {
            if (mSmbFile != null && mSmbFile.exists()) {
                if (mSmbFile.isDirectory()) {

                    SmbFile[] list = mSmbFile.listFiles();

                    int count;

                    // Entries are handled in the order listFiles returns them: files become media
                    // items, and folders become subfolder entries.
                    for (SmbFile file : list) {

                        CommonFunctions.getMimeType(file.getName());

                        if (!file.isDirectory()) {
                            MediaItem mediaModel = null;
                            // Now check which file type Image or video
                            FileNameMap fileNameMap = URLConnection.getFileNameMap();
                            // The MIME type is guessed from the file name's extension, for example
                            // 'clip.mp4' gives 'video/mp4'; a name with no known extension gives
                            // null and the file is skipped.
                            String mimeType = fileNameMap.getContentTypeFor(file.getName());

                            if (mimeType != null && mimeType.contains("image")) { // Image
                                String filePath = file.getURL().toString();
                                mediaModel = new ImageItem(filePath, Source.SMB);
                            } else if (mimeType != null && mimeType.contains("video")) { // Video
                                String filePath = file.getURL().toString();
                                String uriSMBFile = PlaybackController.createUriForSMB(filePath);
                                mediaModel = new VideoItem(uriSMBFile, Source.SMB);
                            }
                            if (mediaModel != null) {
                                mediaModel.setTitle(file.getName());
                                mediaModel.setDate(CommonFunctions.getDateTaken(file.getDate()));
                                mediamList.add(mediaModel);
                            }
                            // Files never fall through to the subfolder handling below.
                            continue;
                        }

                        // Counts a subfolder's direct children that are folders or image or video
                        // files. A failure on one child skips only that child; if the subfolder
                        // cannot be listed at all, its count stays 0.
                        count = 0;
                        try {
                            SmbFile[] subFiles = file.listFiles();
                            for (SmbFile eachFile : subFiles) {

                                try {
                                    if (eachFile.isDirectory()) {
                                        count++;
                                    } else {
                                        FileNameMap fileNameMap = URLConnection.getFileNameMap();
                                        String mimeType = fileNameMap.getContentTypeFor(eachFile.getName());

                                        if (mimeType != null && mimeType.contains("image")) {
                                            count++;
                                        } else if (mimeType != null && mimeType.contains("video")) {
                                            count++;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Each subfolder is stored with its full URL as its path and its name as
                        // its title, along with the child count.
                        MediaFolder musicGenreModel = new MediaFolder(file.getURL().toString(),
                                file.getName(), Source.SMB);
                        musicGenreModel.setItemCount(count);
                        musicGenreModel.setDate(CommonFunctions.getDateTaken(file.getDate()));
                        subfoldersList.add(musicGenreModel);
                    }
                } else {
                    Log.e(TAG, "not a directory");
                }
            }
        } catch (SmbException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootFolder;
    }


    /**
     * @param rootFolderPath SMB url of the folder to list
     * @throws MalformedURLException
     */
    public MediaFolder getSmbImagesAndAlbumsFromDirectory(String rootFolderPath, boolean isAlbum
            , boolean showAudio, boolean showImage, boolean showVideo) throws MalformedURLException {

        // Saved for LoaderTask, which repeats this call after the user enters credentials.
        directoryPath = rootFolderPath;
        loadDirectory = isAlbum;
        loadAudio = showAudio;
        loadImage = showImage;
        loadVideo = showVideo;

        mSmbFile = new SmbFile(rootFolderPath, mAuth);
        MediaFolder rootFolder = new MediaFolder(rootFolderPath, "SMB", Source.SMB);
        ArrayList<MediaFolder> subfoldersList = rootFolder.getSubFolders();
        ArrayList<MediaItem> mediamList = rootFolder.getMediaItems();

        try {
            if (mSmbFile != null && mSmbFile.exists()) {
                if (mSmbFile.isDirectory()) {

                    SmbFile[] list = mSmbFile.listFiles();
                    int count;
                    for (SmbFile file : list) {

                        CommonFunctions.getMimeType(file.getName());

                        if (!file.isDirectory()) {
                            FileNameMap fileNameMap = URLConnection.getFileNameMap();
                            String mimeType = fileNameMap.getContentTypeFor(file.getName());
                            // A file is kept only when its guessed MIME type matches a kind and
                            // that kind's flag is on, so 'song.mp3' with showAudio false is
                            // dropped. The checks run image, then video, then audio.
                            if (mimeType != null && mimeType.contains("image") && showImage) {
                                MediaItem mediaItem = new ImageItem(file.getURL().toString(), Source.SMB);
                                mediaItem.setTitle(file.getName());
                                mediaItem.setDate(CommonFunctions.getDateTaken(file.getDate()));
                                mediamList.add(mediaItem);

                            } else if (mimeType != null && mimeType.contains("video") && showVideo) {
                                String filePath = file.getURL().toString();
                                String uriSMBFile = PlaybackController.createUriForSMB(filePath);
                                MediaItem mediaItem = new VideoItem(uriSMBFile, Source.SMB);
                                mediaItem.setTitle(file.getName());
                                mediaItem.setDate(CommonFunctions.getDateTaken(file.getDate()));
                                mediamList.add(mediaItem);

                            } else if (mimeType != null && mimeType.contains("audio") && showAudio) {
                                String filePath = file.getURL().toString();
                                String uriSMBFile = PlaybackController.createUriForSMB(filePath);
                                MediaItem mediaItem = new MusicItem(uriSMBFile, Source.SMB);
                                mediaItem.setTitle(file.getName());
                                mediaItem.setDate(CommonFunctions.getDateTaken(file.getDate()));
                                mediamList.add(mediaItem);

                            }
                            continue;
                        }

                        // The child count ignores the show flags and audio files: only folders and
                        // image or video files count. For example, a folder holding two jpg files,
                        // one mp3 and one subfolder gets 3.
                        count = 0;
                        try {
                            SmbFile[] subFiles = file.listFiles();
                            for (SmbFile eachFile : subFiles) {
                                try {
                                    if (eachFile.isDirectory()) {
                                        count++;
                                    } else {
                                        FileNameMap fileNameMap = URLConnection.getFileNameMap();
                                        String mimeType = fileNameMap.getContentTypeFor(eachFile.getName());
                                        if (mimeType != null && mimeType.contains("image")) {
                                            count++;
                                        } else if (mimeType != null && mimeType.contains("video")) {
                                            count++;
                                        }
                                    }
                                } catch (Exception e) {
                                    LoggerWrap.getLogger(clazz).info(e.getMessage());

                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            LoggerWrap.getLogger(clazz).info(e.getMessage());

                            e.printStackTrace();
                        }

                        // Subfolders are added only when isAlbum is true, but their children are
                        // counted either way.
                        if (isAlbum) {
                            MediaFolder musicGenreModel = new MediaFolder(file.getURL().toString(),
                                    file.getName(), Source.SMB);
                            musicGenreModel.setItemCount(count);
                            musicGenreModel.setDate(CommonFunctions.getDateTaken(file.getDate()));
                            subfoldersList.add(musicGenreModel);

                        }
                    }

                } else {
                    Log.e(TAG, "not a directory");
                }
            }
        } catch (SmbException e) {
            // user authentication
            LoggerWrap.getLogger(clazz).info(e.getMessage());

            e.printStackTrace();
            // An SmbException, for example from exists() on a share that needs a login, may open
            // the credentials dialog. The folder returned here still holds only what was collected
            // before the failure.
            userAuthenticationDialogue(e);
        } catch (Exception e) {
            LoggerWrap.getLogger(clazz).info(e.getMessage());

            e.printStackTrace();
        }
        return rootFolder;
    }

    /**
     * Chooses by NT status. Denied access and a bad logon both clear the stored SmbAuth
     * credentials and ask the user again, each with its own dialog title. No logon servers only
     * clears the credentials, and any other status is just logged.
     */
    private void userAuthenticationDialogue(SmbException e) {

        switch (e.getNtStatus()) {
            case SmbException.NT_STATUS_ACCESS_DENIED:
                SmbAuth.setNtlmPasswordAuthentication(null);
                showDialogUserAuth("User Auth");
                break;
            case SmbException.NT_STATUS_NO_LOGON_SERVERS:
                SmbAuth.setNtlmPasswordAuthentication(null);
                break;
            case SmbException.NT_STATUS_LOGON_FAILURE:
                SmbAuth.setNtlmPasswordAuthentication(null);
                showDialogUserAuth("Unknown username or bad password");
                break;
            default:
                Log.e("SmbAuth", "error : " + e.getMessage());
                break;
        }
    }

    /**
     * Builds and shows the dialog on the UI thread, because the listing that triggers it may run
     * on a background thread, as it does in LoaderTask. The cast to Activity sits outside the try,
     * so any other kind of Context makes this call throw.
     */
    private void showDialogUserAuth(final String mTitle) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // User credentials dialog
                try {
                    final Dialog dialogClearPlaylist = new Dialog(mContext);
                    dialogClearPlaylist.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogClearPlaylist.setContentView(R.layout.dialog_user_auth);

                    // CommonFunctions.setDialogWidth sizes the dialog from the layout's root view,
                    // and the transparent window background lets the layout's own background show.
                    View rootView = dialogClearPlaylist.findViewById(R.id.playlist_clear_root_view);
                    CommonFunctions.setDialogWidth(mContext, dialogClearPlaylist, rootView, false);

                    dialogClearPlaylist.getWindow().setBackgroundDrawable(new ColorDrawable(
                            android.graphics.Color.TRANSPARENT));

                    final EditText edtDomain = dialogClearPlaylist.findViewById(R.id.edtDomain);
                    final EditText edtUserName = dialogClearPlaylist.findViewById(R.id.edtUserName);
                    final EditText edtPassword = dialogClearPlaylist.findViewById(R.id.edtPassword);

                    View btnCancel = dialogClearPlaylist.findViewById(R.id.playlist_clear_cancel_button);
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogClearPlaylist.dismiss();
                        }
                    });

                    // The confirm button starts a LoaderTask with the typed credentials and closes
                    // the dialog at once, without waiting for the task; cancel only closes the
                    // dialog and retries nothing.
                    View btnClear = dialogClearPlaylist.findViewById(R.id.playlist_clear_button);
                    btnClear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Domain and user name are trimmed before use; the password is kept as typed.
                            LoaderTask loaderTask = new LoaderTask(edtDomain.getText().toString().trim(),
                                    edtUserName.getText().toString().trim(), edtPassword.getText().toString());
                            loaderTask.execute();

                            dialogClearPlaylist.dismiss();
                        }
                    });
                    dialogClearPlaylist.show();
                } catch (Exception e) {
                    LoggerWrap.getLogger(clazz).info(e.getMessage());

                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * It provides authentication for Samba Client
     *
     * @param domain   domain of SMB services
     * @param username User name for the SMB services
     * @param password Corresponding password
     * @return Authentication credentials
     */
    private NtlmPasswordAuthentication authenticateIfAccessDenied(String domain, String username,
                                                                  String password) {
        // Only builds the credential object; nothing is checked against the server until the next
        // listing uses it.
        return new NtlmPasswordAuthentication(
                domain, username, password);
    }

    /**
     * Installs the new credentials in mAuth off the UI thread and repeats the last filtered
     * listing with the saved arguments. It then reports the folder to SmbModuleListener on the UI
     * thread. If the credentials fail again, the listing reopens the dialog and the listener still
     * gets the partial folder.
     */
    private class LoaderTask extends AsyncTask<Void, Void, NtlmPasswordAuthentication> {

        private String mDomain;
        private String mUserName;
        private String mPassword;
        /**
         * Result of the repeated listing; it stays null when the saved path is a malformed URL,
         * and the listener then receives null.
         */
        private MediaFolder folder;

        LoaderTask(String domain, String userName, String password) {
            mDomain = domain;
            mUserName = userName;
            mPassword = password;
        }

        @Override
        protected NtlmPasswordAuthentication doInBackground(Void... params) {
            try {
                mAuth = authenticateIfAccessDenied(mDomain, mUserName, mPassword);
                folder = getSmbImagesAndAlbumsFromDirectory(directoryPath, loadDirectory,
                        loadAudio, loadImage, loadVideo);
            } catch (MalformedURLException e) {
                LoggerWrap.getLogger(clazz).info(e.getMessage());

                e.printStackTrace();
            }
            return mAuth;
        }

        @Override
        protected void onPostExecute(NtlmPasswordAuthentication auth) {
            // Reassigns the same credential object that doInBackground already stored.
            mAuth = auth;
            smbModuleListener.onSmbAccessDeniedCompleted(folder);
        }

    }

    /**
     * Dialog listener for alert popups
     */
    public interface SmbDialogListener {
        void onIPSelected(String ip);
    }


    public interface SmbModuleListener {
        /**
         * Called on the UI thread once LoaderTask finishes, with the folder listed under the new
         * credentials, or null if the listing could not start.
         */
        void onSmbAccessDeniedCompleted(MediaFolder mediaAlbum);
    }

}
