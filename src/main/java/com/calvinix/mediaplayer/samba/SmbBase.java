package com.calvinix.mediaplayer.samba;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.db.DBHelper;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.ImageItem;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.SmbDir;
import com.calvinix.mediaplayer.model.SmbUser;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.utils.CommonFunctions;
import com.calvinix.mediaplayer.utils.DateUtils;
import com.dortelix.sdk.utils.LoggerWrap;

import java.net.FileNameMap;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileFilter;

public class SmbBase {


    /**
     * Added by appendWithSMB, stripped by getDomain, and listed on its own by getAllSMBServers to
     * enumerate what the network exposes.
     */
    public static String SMB_PREFIX = "smb://";
    /**
     * Used as the URL of the "add share" placeholder entry that addSmbMediaFolder builds.
     */
    public static String SMB_SHARE_FOLDER_URL = "smb_share_folder";
    public static String SMB_SHARE_FOLDER_IP = "99999";
    /**
     * Static, so it is shared by every SmbBase instance for the life of the process;
     * createSMBServer appends to it and getSavedSmbServers reads it.
     */
    private static ArrayList<SmbServers> smbServerses = new ArrayList<>();
    private static final Class<?> clazz = SmbBase.class;
    /**
     * A single result object reused across loads: each successful LoaderTask clears and refills
     * it, so a receiver that keeps the reference sees later loads replace its contents.
     */
    MediaFolder mediaFolder = new MediaFolder("0", "SMB", Source.SMB);
    LoaderCallback loaderCallback;
    LoaderTask loaderTask = null;
    /**
     * True until the first failed load that had a server name; clearing it switches getAuth to
     * database credentials and prevents a second stored-credential retry. This class never sets it
     * back to true.
     */
    boolean loadAgain = true;
    /**
     * Written by getAuth on the background thread and published to SmbAuth only after a successful
     * listing.
     */
    NtlmPasswordAuthentication auth = null;
    boolean authenticationFailed = false;
    private Context context;
    private String path;
    private AppContext appContext;
    private SmbCompletedInterface smbCompletedInterface;
    /**
     * The SmbFile built by the most recent listFiles or getAllSMBServers call; onPostExecute reads
     * its server name to decide whether a retry is possible.
     */
    private SmbFile sambaFile = null;
    private String mDomain = null;
    private String mUserName = null;
    private String mPassword = null;
    /**
     * Filled as a side effect of the listFiles filter and cleared at the start of every LoaderTask
     * run.
     */
    private SmbDir smbDir = new SmbDir();
    /**
     * Page size for getLoadMoreSmb, which advances fromCount by this amount on each call.
     */
    private int prePage = 50;
    private int fromCount = 0;
    private int totalCount;
    /**
     * Per-instance retry counters for handleSmbException. Neither is reset by a successful load,
     * so earlier failures still count toward the limit.
     */
    private int accessDeniedCount = 0;
    private int unSuccessfulCount = 0;
    /**
     * Number of entries the filter accepted in the most recent listing; reset before each run.
     */
    int filesCount = 0;
    int foldersCount = 0;
    /**
     * Static, so only the dialog from the latest showDialogUserAuth call on any instance is held
     * here.
     */
    public static Dialog dialogAddSmbShare;

    public SmbBase(Context context, AppContext appContext, String path) {
        this.appContext = appContext;
        this.context = context;
        this.path = path;
    }

    /**
     * Set this before execute: the success path in onPostExecute and smbDataCompleted call it
     * without a null check.
     */
    public void setCallBack(SmbCompletedInterface smbCompletedInterface) {
        this.smbCompletedInterface = smbCompletedInterface;
    }

    /**
     * A null path makes the task return FAILED with no exception. handleSmbException then takes
     * its non-SMB branch, clears the shared auth and completes with the current mediaFolder.
     */
    public void execute() {
        loadUserTask(path);
    }

    /**
     * Cancelling first keeps only the newest task tracked in loaderTask. A task cancelled by
     * AsyncTask receives onCancelled instead of onPostExecute, so its result is never delivered.
     */
    private void loadUserTask(String path) {
        if (loaderTask != null) {
            loaderTask.cancel(true);
        }
        loaderTask = new LoaderTask();
        loaderTask.execute(path);
    }

    public void cancelUsertask() {
        if (loaderTask != null) {
            loaderTask.cancel(true);
        }
    }

    /**
     * Runs on the UI thread. When handleSmbException passes null, the shared auth is cleared and
     * the receiver gets whatever mediaFolder still holds from an earlier successful load, or an
     * empty folder.
     */
    private void smbDataCompleted(final NtlmPasswordAuthentication auth) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SmbAuth.setNtlmPasswordAuthentication(auth);
                smbCompletedInterface.onSmbComplete(mediaFolder);
            }
        });

    }

    private void onCancelPressed() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (smbCompletedInterface != null) {
                    smbCompletedInterface.onCancelPressed();
                }
            }
        });

    }

    /**
     * Called from the dialog's click handler on the UI thread, which AsyncTask.execute requires.
     * In login-error mode the entered credentials update the stored record and the same path is
     * listed again. Otherwise the entry describes a new server: it is saved and returned as a new
     * folder.
     */
    private void onOkPressed(final String mDomain, final String mUserName, final String mPassword, boolean onLoginError) {
        if (onLoginError) {
            new Auth(mDomain, mUserName, mPassword);
            cancelUsertask();
            // Updating the record lets the second-pass lookup in getAuth, which runs once
            // loadAgain is false, and the dialog prefill find the new values.
            DBHelper.getInstance(context).updateSmbUserCredentials(mDomain, mUserName, mPassword);

            // Started directly rather than through loadUserTask because the old task was already
            // cancelled two lines above.
            loaderTask = new LoaderTask();
            loaderTask.execute(path);

        } else {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Saved under the server, as the credentials are looked up (getAuth).
                    DBHelper.getInstance(context).insertSmbUserCredentials(getDomain(mDomain), mUserName, mPassword);
                    if (smbCompletedInterface != null) {
                        smbCompletedInterface.onSmbComplete(createSMBServer(mDomain, mUserName, mPassword));
                    }
                }
            });

        }
    }

    /**
     * On the first pass, credentials come from Auth, keyed by the host part of path. Once
     * loadAgain is cleared, the credentials stored for the path's server (with its port, the key
     * they are saved under) are used instead, with null user and password if none are stored. The
     * result is also kept in the auth
     * field, which onPostExecute publishes.
     */
    private NtlmPasswordAuthentication getAuth() {
        if (loadAgain) {
            auth = Auth.getSmbAuth(getDomain(path));
        } else {
            SmbUser smbUser = DBHelper.getInstance(context).getSmbUserCredential(getDomain(path));
            if (smbUser != null) {
                auth = new NtlmPasswordAuthentication(null, smbUser.getUserName(), smbUser.getPassword());
            } else {
                auth = new NtlmPasswordAuthentication(null, null, null);
            }
        }

        return auth;
    }

    private String getSmbPath() {
        if (path != null) {
            path = appendWithSMB(path);
        } else {
            path = SMB_PREFIX;
        }
        return path;
    }

    /**
     * Without auth, jcifs uses its default credentials. The filter both decides and records:
     * accepted directories and media files go into smbDir with their counters, so the caller reads
     * smbDir rather than the returned array.
     */
    private SmbFile[] listFiles(NtlmPasswordAuthentication auth, String path) throws MalformedURLException, SmbException {

        if (auth == null) {
            sambaFile = new SmbFile(appendWithSMB(path));
        } else {
            sambaFile = new SmbFile(appendWithSMB(path), auth);

        }
        return sambaFile.listFiles(new SmbFileFilter() {
            public boolean accept(SmbFile element) throws SmbException {
                boolean isAllow = true;
                // isDirectory can throw SmbException over the network. That exception escapes
                // listFiles and is caught in doInBackground.
                if (element.isDirectory()) {
                    // Share names ending in "$", such as "IPC$/", are left out of both the listing
                    // and smbDir.
                    if (!element.getName().endsWith("$/")) {
                        smbDir.addDirectory(element);
                        foldersCount++;
                    } else {
                        isAllow = false;
                    }
                } else {

                    // The type is guessed from the file name's extension through the JDK's name
                    // map, and no file content is read. An unknown extension gives null, and the
                    // file is dropped.
                    FileNameMap fileNameMap = URLConnection.getFileNameMap();
                    String type = null;
                    try {
                        type = fileNameMap.getContentTypeFor(element.getName());

                        if (type != null && isMediaAllowed(type)) {
                            smbDir.addFile(element, type);
                            filesCount++;
                        } else {
                            isAllow = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isAllow = false;
                    }
                }
                return isAllow;
            }
        });

    }


    /**
     * GALLERY accepts image and video types, MUSIC accepts audio types and BROWSE all three.
     * Matching is by substring. Any other context accepts no files.
     */
    private boolean isMediaAllowed(String type) {
        // Example: "video/mp4" passes under GALLERY and BROWSE but not under MUSIC, while
        // "audio/mpeg" passes only under MUSIC and BROWSE.
        return ((appContext == AppContext.GALLERY || appContext == AppContext.BROWSE) && (type.contains("image") || type.contains("video"))
                || (appContext == AppContext.MUSIC || appContext == AppContext.BROWSE) && (type.contains("audio")));
    }


    private MediaFolder getLoadMoreSmb() {
        MediaFolder mediaFolder = new MediaFolder("0", "SMB", Source.SMB);
        // Moves the window forward and then clamps its end (sizeOf) to totalCount. With totalCount
        // 120, the first call gives fromCount 50 and sizeOf 100, and the second gives fromCount
        // 100 with sizeOf clamped from 150 to 120.
        fromCount = fromCount + prePage;
        if (totalCount > fromCount) {
            int sizeOf = (prePage + fromCount);
            if (totalCount < sizeOf) {
                sizeOf = totalCount;
            }

            if (totalCount >= sizeOf) {
                int loadedSubFolders = mediaFolder.getSubFolders().size();
                int loadedMediaItems = mediaFolder.getMediaItems().size();
                int tempsizeOF = 0;
                if (loadedSubFolders > fromCount && loadedSubFolders > sizeOf) {
                    tempsizeOF = sizeOf;
                } else {
                    tempsizeOF = fromCount;
                }

                if (loadedMediaItems > fromCount) {


                    for (int j = tempsizeOF; j < sizeOf; j++) {
                        mediaFolder.addMedia(mediaFolder.getMediaItems().get(j));

                    }
                }
                for (int i = fromCount; i < tempsizeOF; i++) {
                    mediaFolder.addFolder(mediaFolder.getSubFolders().get(i));

                }

            }
        }
        return mediaFolder;
    }

    /**
     * Orders subfolders and media items by title, ignoring case through toUpperCase, on the lists
     * the getters return.
     */
    private void sort(MediaFolder mediaFolder) {
        ArrayList<MediaFolder> localMediaFolders = mediaFolder.getSubFolders();
        if (localMediaFolders != null) {
            Collections.sort(localMediaFolders, new Comparator<MediaFolder>() {
                @Override
                public int compare(MediaFolder m1, MediaFolder m2) {
                    return m1.getTitle().toUpperCase().compareTo(m2.getTitle().toUpperCase());
                }
            });
        }

        ArrayList<MediaItem> localMediaItems = mediaFolder.getMediaItems();
        if (localMediaItems != null) {
            Collections.sort(localMediaItems, new Comparator<MediaItem>() {
                @Override
                public int compare(MediaItem m1, MediaItem m2) {
                    return m1.getTitle().toUpperCase().compareTo(m2.getTitle().toUpperCase());
                }
            });
        }
    }

    private MediaFolder createMediaFolder(SmbFile f) {
        MediaFolder mediaFolder = new MediaFolder(f.getURL().toString(), f.getName(), Source.SMB);
        Long created = f.getLastModified();
        // A zero last-modified time leaves the date unset instead of converting it.
        if (created != 0) {
            mediaFolder.setDate(DateUtils.getDateTaken(created));
        }

        return mediaFolder;
    }


    private ImageItem createImageItem(SmbFile element, String mimeType) {

        Long create = element.getLastModified();

        ImageItem localImageItem = new ImageItem(element.getURL().toString(), Source.SMB);
        // The thumbnail URI is the file's own SMB URL.
        localImageItem.setThumbNailUri(element.getURL().toString());
        localImageItem.setTitle(element.getName());

        Long dateTaken = create;

        if (dateTaken != 0) {

            localImageItem.setDate(DateUtils.getDateTaken(dateTaken));
        }
        localImageItem.setMimeType(mimeType);
        return localImageItem;
    }

    private VideoItem createVideoItem(SmbFile element, String mimeType) {
        Long create = element.getLastModified();

        VideoItem localVideoItem = new VideoItem(element.getURL().toString(), Source.SMB);
        localVideoItem.setTitle(element.getName());
        Long dateTaken = create;
        if (dateTaken != 0) {
            localVideoItem.setDate(DateUtils.getDateTaken(dateTaken));
        }
        // SMB videos and music are marked not sharable.
        localVideoItem.setSharable(false);
        localVideoItem.setMimeType(mimeType);
        return localVideoItem;
    }


    private MusicItem createMusicItem(SmbFile element, String mimeType) {
        Long create = element.getLastModified();
        MusicItem localMusicItem = new MusicItem(element.getURL().toString(), Source.SMB);
        localMusicItem.setTitle(element.getName());
        Long dateTaken = create;
        if (dateTaken != 0) {
            localMusicItem.setDate(DateUtils.getDateTaken(dateTaken));
        }
        localMusicItem.setSharable(false);
        localMusicItem.setMimeType(mimeType);
        return localMusicItem;
    }


    /**
     * Decides what happens after a failed load. A null or non-SMB exception, or an empty path,
     * clears the shared auth and completes. Access denied retries and then asks for credentials.
     * Logon failure asks for credentials at once. NT_STATUS_UNSUCCESSFUL retries and then
     * completes. Any other status completes immediately.
     */
    private void handleSmbException(Exception ex) {
        if (ex != null) {
            LoggerWrap.getLogger(clazz).info(ex.getMessage());
        }
        if ((path != null) && (!path.equals("")) && (ex instanceof SmbException)) {
            SmbException smbException = (SmbException) ex;
            smbException.printStackTrace();
            int status = smbException.getNtStatus();
            if (status == SmbException.NT_STATUS_ACCESS_DENIED) {

                // Trace: the count goes 0→1, 1→2 and 2→3 with a rerun each time. The fourth
                // access-denied sees 3 > 2, resets the count and shows the login dialog.
                if (accessDeniedCount > 2) {
                    accessDeniedCount = 0;
                    SmbAuth.setNtlmPasswordAuthentication(null);
                    showDialogUserAuth(getDomain(path), true);
                } else {
                    accessDeniedCount = accessDeniedCount + 1;
                    cancelUsertask();
                    loaderTask = new LoaderTask();
                    loaderTask.execute(path);
                }
            } else if (status == SmbException.NT_STATUS_LOGON_FAILURE) {
                SmbAuth.setNtlmPasswordAuthentication(null);
                showDialogUserAuth(getDomain(path), true);
            } else if (status == SmbException.NT_STATUS_UNSUCCESSFUL) {
                // Same limit as access denied, three reruns, but the final outcome is completion
                // rather than a dialog. The rerun starts without cancelling, because this runs
                // from the finished task's onPostExecute.
                if (unSuccessfulCount > 2) {
                    unSuccessfulCount = 0;
                    smbDataCompleted(null);
                } else {
                    unSuccessfulCount = unSuccessfulCount + 1;
                    loaderTask = new LoaderTask();
                    loaderTask.execute(path);
                }
            } else {
                smbDataCompleted(null);
            }
        } else {
            SmbAuth.setNtlmPasswordAuthentication(null);
            smbDataCompleted(null);
        }
    }


    /**
     * Keeps the callback and runs LoadMoreData. That task reports onLoading(true) first, then
     * onSuccess or onFailiure depending on the folder its background step returns.
     */
    public void loadMore(LoaderCallback loaderCallback) {
        this.loaderCallback = loaderCallback;
        new LoadMoreData().execute();

    }

    private enum TaskResult {SUCCESS, FAILED}


    /**
     * The task reads and writes the outer instance's fields (path, auth, smbDir, counters,
     * sambaFile) instead of its own state.
     */
    private class LoaderTask extends AsyncTask<String, Void, TaskResult> {
        /**
         * Kept, but onPostExecute builds the result from smbDir rather than from this array.
         */
        SmbFile files[];
        /**
         * The caught exception, handed to handleSmbException. It stays null when the path argument
         * is null.
         */
        Exception exception;

        @Override
        protected TaskResult doInBackground(String... path) {
            TaskResult result = TaskResult.FAILED;
            if (path[0] != null) {
                NtlmPasswordAuthentication localAuth = getAuth();
                String smbPath = getSmbPath();
                try {
                    // Cleared before each listing because the filter only appends; otherwise a
                    // retry would duplicate entries from an earlier pass.
                    filesCount = 0;
                    foldersCount = 0;
                    smbDir.clear();
                    files = listFiles(localAuth, smbPath);
                    result = TaskResult.SUCCESS;
                } catch (MalformedURLException e) {
                    exception = e;
                    e.printStackTrace();
                } catch (SmbException e) {
                    exception = e;
                    e.printStackTrace();
                }

            }
            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(TaskResult result) {
            if (result == TaskResult.SUCCESS) {
                // Publishing auth only on success means the shared credentials are always ones
                // that just listed this path.
                SmbAuth.setNtlmPasswordAuthentication(auth);
                // Folders are added before media items, and both come in the order the filter
                // accepted them.
                mediaFolder.clear();
                mediaFolder.addAllFolders(smbDir.getDirectories());
                mediaFolder.addAllMedia(smbDir.getFiles());
                smbCompletedInterface.onSmbComplete(mediaFolder);
            } else {
                // First failure: retry once with credentials stored for this server
                if (loadAgain && sambaFile != null && !TextUtils.isEmpty(sambaFile.getServer())) {
                    loadAgain = false;
                    Log.e("smbbase....", sambaFile.getServer());
                    SmbUser smbUser = DBHelper.getInstance(context).getSmbUserCredential(getDomain(path));
                    if (smbUser != null) {
                        new Auth(path, smbUser.getUserName(), smbUser.getPassword());
                        loaderTask = new LoaderTask();
                        // Because loadAgain is now false, the rerun's getAuth builds credentials
                        // from the stored user with a null NTLM domain.
                        loaderTask.execute(path);
                    } else {
                        // With no stored credentials for the server, the failure goes straight to
                        // status handling.
                        handleSmbException(exception);
                    }

                } else {
                    handleSmbException(exception);
                }
            }
        }
    }


    public interface LoaderCallback {
        void onLoading(boolean showPleaseWait);

        void onFailiure(String error);

        void onSuccess(MediaFolder mediaFolder, boolean b);
    }

    class LoadMoreData extends AsyncTask<Integer, Void, MediaFolder> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loaderCallback != null) {
                loaderCallback.onLoading(true);
            }
        }

        @Override
        protected MediaFolder doInBackground(Integer... params) {
            return null;
        }

        @Override
        protected void onPostExecute(MediaFolder mediaFolder) {
            super.onPostExecute(mediaFolder);
            // A null or empty folder counts as failure and is reported with an empty error string.
            if (mediaFolder != null && mediaFolder.getItemsSize() > 0) {
                loaderCallback.onSuccess(mediaFolder, true);
            } else {
                loaderCallback.onFailiure("");
            }
        }
    }


    private String getDomain(String path) {
        if (path.contains(SMB_PREFIX)) {
            path = path.replace(SMB_PREFIX, "");
        }
        return path.contains("/") ? path.substring(0, path.indexOf("/")) : path;

    }

    /**
     * Adds the prefix and the trailing "/" only when they are missing, so repeated calls change
     * nothing. jcifs needs the trailing slash to treat the URL as a directory.
     */
    private String appendWithSMB(String path) {
        if (!path.startsWith(SMB_PREFIX)) {
            path = SMB_PREFIX + path;
        }
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        return path;
    }


    /**
     * Builds the dialog on the UI thread. In login-error mode the title and button change and
     * stored credentials for the prefilled server fill the fields. Submit validates and hands off
     * to onOkPressed, and cancel notifies the listener. A failure while building the dialog is
     * logged, and no dialog is shown.
     */
    public void showDialogUserAuth(final String ip, final boolean onLoginError) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dialogAddSmbShare = new Dialog(context);
                    dialogAddSmbShare.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogAddSmbShare.setContentView(R.layout.dialog_user_auth);
                    dialogAddSmbShare.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    View rootView = dialogAddSmbShare.findViewById(R.id.playlist_clear_root_view);
                    CommonFunctions.setDialogWidth(context, dialogAddSmbShare, rootView, false);
                    final EditText edtDomain = (EditText) dialogAddSmbShare.findViewById(R.id.edtDomain);
                    if (ip != null) {

                        edtDomain.setText(CommonFunctions.replaceString(ip, "/"));
                    }
                    TextView txtTitle = (TextView) dialogAddSmbShare.findViewById(R.id.txtTitle);
                    final EditText edtUserName = (EditText) dialogAddSmbShare.findViewById(R.id.edtUserName);
                    final EditText edtPassword = (EditText) dialogAddSmbShare.findViewById(R.id.edtPassword);
                    Button btnAdd = (Button) dialogAddSmbShare.findViewById(R.id.playlist_clear_button);
                    if (onLoginError) {
                        btnAdd.setText(context.getResources().getString(R.string.smb_submit));
                        txtTitle.setText(context.getResources().getString(R.string.smb_access_denied));
                        // The lookup uses the trimmed text of the domain field after
                        // replaceString, so it matches only a record saved under exactly that key.
                        SmbUser user = DBHelper.getInstance(context).getSmbUserCredential(edtDomain.getText().toString().trim());
                        if (user != null) {
                            edtUserName.setText(user.getUserName());
                            edtPassword.setText(user.getPassword());
                        } else {
                            edtUserName.setHint("Username");
                            edtPassword.setHint("Password");
                        }

                    }
                    dialogAddSmbShare.findViewById(R.id.playlist_clear_cancel_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogAddSmbShare.dismiss();
                            onCancelPressed();
                        }
                    });
                    btnAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDomain = edtDomain.getText().toString().trim();
                            mUserName = edtUserName.getText().toString().trim();
                            // The password is not trimmed, unlike the other two fields, so
                            // surrounding spaces stay part of it.
                            mPassword = edtPassword.getText().toString();


                            // A server is always required; username and password are required only
                            // in login-error mode, so adding a new server may leave them empty.
                            if (mDomain.equals("")) {
                                edtDomain.setError(context.getResources().getString(R.string.smb_path_validation_string));
                            } else if (mUserName.equals("") && onLoginError) {
                                edtUserName.setError(context.getResources().getString(R.string.smb_username_validation_string));
                            } else if (mPassword.equals("") && onLoginError) {
                                edtPassword.setError(context.getResources().getString(R.string.smb_password_validation_string));
                            } else {
                                onOkPressed(mDomain, mUserName, mPassword, onLoginError);
                                dialogAddSmbShare.dismiss();
                            }

                        }
                    });
                    dialogAddSmbShare.show();

                } catch (Exception e) {
                    LoggerWrap.getLogger(clazz).info(e.getMessage());
                    e.printStackTrace();
                }
            }
        });


    }


    public ArrayList<MediaFolder> getAllSMBServers() {
        ArrayList<MediaFolder> mediaFolders = new ArrayList<>();
        mediaFolders.clear();
        try {
            sambaFile = new SmbFile(SMB_PREFIX);
            SmbFile[] smbFiles = sambaFile.listFiles();
            for (int i = 0; i < smbFiles.length; i++) {
                SmbFile smbFile = smbFiles[i];
                if (smbFile.isDirectory()) {
                    MediaFolder mediaFolder = new MediaFolder(smbFile.getURL().toString(), smbFile.getName(), Source.SMB);
                    mediaFolders.add(mediaFolder);
                }

            }
        } catch (SmbException localSmbException) {
            LoggerWrap.getLogger(clazz).info(localSmbException.getMessage());
            localSmbException.printStackTrace();
            return mediaFolders;
        } catch (MalformedURLException localMalformedURLException) {
            LoggerWrap.getLogger(clazz).info(localMalformedURLException.getMessage());
            localMalformedURLException.printStackTrace();
            return mediaFolders;
        } finally {
            mediaFolders.addAll(getSavedSmbServers());
            mediaFolders.add(addSmbMediaFolder());
        }
        return mediaFolders;
    }

    private ArrayList<MediaFolder> getSavedSmbServers() {
        ArrayList<MediaFolder> mediaFolders = new ArrayList<>();
        for (SmbServers smb : smbServerses) {
            mediaFolders.add(smb.getMediaFolder());
        }
        return mediaFolders;
    }

    private MediaFolder addSmbMediaFolder() {
        return new MediaFolder(SMB_SHARE_FOLDER_URL, context.getResources().getString(R.string.smb_add_share), Source.SMB);
    }

    /**
     * Adds the server to the static list so that every instance's getAllSMBServers shows it. The
     * entered server text serves as both the folder URL and its title.
     */
    private MediaFolder createSMBServer(String mDomain, String mUserName, String mPassword) {
        SmbServers smbServers = new SmbServers().addSmbServer(mDomain, mUserName, mPassword);
        new Auth(mDomain, mUserName, mPassword);
        smbServerses.add(smbServers);
        return new MediaFolder(mDomain, mDomain, Source.SMB);
    }

}
