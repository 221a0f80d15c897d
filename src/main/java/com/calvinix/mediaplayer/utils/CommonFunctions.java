/*
 * Static helpers for an Android media player. They size dialogs, playlists and layouts from the
 * screen, apply typefaces and locales, and manage a private folder of temporary images. Other
 * helpers format dates and byte counts and write file, image, MIME and EXIF details into
 * TextViews, some of them on AsyncTasks. Most sizing helpers do nothing unless the Context is a
 * MediaPlayerActivity, and several skip tablets. Shared state is limited to the static
 * windowHeight, which setPlaylistHeight reads, and the "temp" folder under getFilesDir() that
 * createTempFile, deleteTempFile and getTempFlie all use. readEXIFData starts getIMGSize, and
 * getIMGSize saves downloaded images through createTempFile.
 */
package com.calvinix.mediaplayer.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.db.DBHelper;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.util_displayimage.MediaUrls;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

/**
 * Keeps no per-instance state, but getDateFromUTC and getDateStringFromDateObject are instance
 * methods, so they need an object while the other members are called statically.
 */
public class CommonFunctions {

    /**
     * Name of the subfolder under the app's files directory that holds temporary JPEGs written by
     * createTempFile, removed by deleteTempFile and resolved by getTempFlie.
     */
    private static String folder_name = "temp";
    private static String TAG = CommonFunctions.class.getName();
    /**
     * Window height in pixels that setPlaylistHeight reads; callers must assign it first, because
     * while it is 0 the computed playlist height is also 0.
     */
    public static int windowHeight;

    /**
     * Builds a new Gson on every call. Date fields are written and parsed with a 12-hour pattern,
     * so the "a" AM/PM marker is what tells 01 from 13.
     */
    public static Gson getGsonObject() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        return gsonBuilder.create();
    }

    public static byte[] getByteArrayFromBitmap(Bitmap bmp) {
        ByteArrayOutputStream bos = null;
        try {

            // The width*height capacity is only an initial buffer size and grows as needed. PNG is
            // lossless, so the quality argument of 100 has no effect on the output.
            bos = new ByteArrayOutputStream(bmp.getWidth() * bmp.getHeight());
            bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bos.toByteArray();
    }

    public static boolean isAutoRotateEnabled(Context ctx) {
        boolean isEnabled = false;
        try {
            // The system setting is 1 when rotation follows the sensor; 0 is used as the default
            // when it is absent, and a null context also leaves the result false.
            if (ctx != null && Settings.System.getInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                isEnabled = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isEnabled;
    }

    public static String getDayTime() {
        Date dt = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(dt);

        int hours = c.get(Calendar.HOUR_OF_DAY);
        int mins = c.get(Calendar.MINUTE);

        String greeting = "";

        // Branches are tested in order, so hour 12 counts as morning, 13 to 16 as afternoon, 17 to
        // 21 as evening, and 22, 23 and 0 as night.
        if (hours >= 1 && hours <= 12) {
            greeting = "It is morning";
        } else if (hours >= 12 && hours <= 16) {
            greeting = "It is afternoon";
        } else if (hours >= 16 && hours <= 21) {
            greeting = "It is evening";
        } else if (hours >= 21 || hours == 0) {
            greeting = "It is night";
        }

        return greeting;
    }

    public static String getAndroidVersion() {
        String codeName = "";
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("android : " + Build.VERSION.RELEASE);

        // Reflection goes through every public field of Build.VERSION_CODES to find the constant
        // name whose value equals the running SDK level.
        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            int fieldValue = -1;

            try {
                // For a static field the object passed to getInt is ignored. A field that can't be
                // read as an int keeps -1 and never matches.
                fieldValue = field.getInt(new Object());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // If several constants share the running level, the last one visited wins the name,
            // and each match is appended to the log line. If none match, codeName stays empty and
            // the result starts with a space.
            if (fieldValue == Build.VERSION.SDK_INT) {
                codeName = fieldName;
                strBuilder.append(" : " + codeName + " : ");
                strBuilder.append("sdk=" + fieldValue);
            }
        }

        Log.d("Splash", "OS: " + strBuilder.toString());
        return codeName + " " + Build.VERSION.RELEASE;
    }

    public static void getKeyHash(Context ctx) {
        try {
            // Looks up a fixed package with its signing certificates. A missing package or digest
            // algorithm is swallowed, so nothing is logged in that case.
            PackageInfo info = ctx.getPackageManager().getPackageInfo("be.proximus.swipebox", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Logs one Base64 SHA digest for each signature, so a package with several signers
                // produces several lines.
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }

        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {

        }
    }

    /**
     * Only acts for a MediaPlayerActivity that is not a tablet. It sets both the dialog's root
     * view width and the window layout, with height left at WRAP_CONTENT.
     */
    public static void setDialogWidth(Context ctx, Dialog dialog, View dialodRootView, boolean fullWidth) {
        if (ctx != null && ctx instanceof MediaPlayerActivity) {
            MediaPlayerActivity mActivity = (MediaPlayerActivity) ctx;
            double[] weight_h = new double[2];
            boolean isTablet = mActivity.isTablet();


            if (!isTablet) {
                if (fullWidth) {
                    weight_h[0] = getDisplaySize(mActivity).x;
                    weight_h[1] = ViewGroup.LayoutParams.WRAP_CONTENT;
                    setViewGroupWidth(dialodRootView, (int) weight_h[0]);
                } else {
                    boolean isPortrait = isPortrait(mActivity);
                    // Dialogs take 95% of the width in portrait and 65% in landscape; for example,
                    // 1080 px portrait gives 1026 and 1920 px landscape gives 1248.
                    double weight = (isPortrait) ? 0.95 : 0.65;
                    int width = (int) (getDisplaySize(mActivity).x * weight);
                    weight_h[0] = width;
                    weight_h[1] = ViewGroup.LayoutParams.WRAP_CONTENT;
                    setViewGroupWidth(dialodRootView, width);
                }


                // The window width is set alongside the root view width so the window and its
                // content agree; weight_h holds width then height.
                dialog.getWindow().setLayout((int) weight_h[0], (int) weight_h[1]);
            }
        }

    }

    /**
     * Sets the playlist view height as a fraction of windowHeight on phones. Only RelativeLayout
     * parameters are changed; views with any other parent layout keep their height.
     */
    public static void setPlaylistHeight(Context ctx, View listview, View rootView) {

        if (ctx != null && ctx instanceof MediaPlayerActivity) {
            MediaPlayerActivity mActivity = (MediaPlayerActivity) ctx;
            boolean isTablet = mActivity.isTablet();
            if (!isTablet) {

                int navigation_bar_height;
                int resNavigationHeightId;

                Resources resources = ctx.getResources();
                // The navigation and status bar heights come from the framework's dimen resources
                // and fall back to 0 when missing. Both values feed only the log lines below.
                resNavigationHeightId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                if (resNavigationHeightId > 0) {
                    navigation_bar_height = resources.getDimensionPixelSize(resNavigationHeightId);
                } else {
                    navigation_bar_height = 0;
                }

                Log.d("PLAYLIST: ", "PLAYLIST: navigation_bar_height: " + navigation_bar_height);

                TypedValue typedValue = new TypedValue();
                // The fraction is read as a raw float from a dimen resource; resolveRefs=true
                // follows any reference to the final value.
                ctx.getResources().getValue(R.dimen.playlist_height_percentage, typedValue, true);
                float percentage;
                int statusBarHeight = 0;
                int statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android");
                if (statusBarHeightId > 0) {
                    statusBarHeight = resources.getDimensionPixelSize(statusBarHeightId);
                }

                percentage = typedValue.getFloat();
                Log.d("PLAYLIST: ", "PLAYLIST: percentage value: " + percentage);
                Log.d("PLAYLIST: ", "PLAYLIST: total height: " + getDisplaySize(mActivity).y);
                Log.d("PLAYLIST: ", "PLAYLIST: status_bar_height: " + statusBarHeight);
                Log.d("PLAYLIST: ", "PLAYLIST: rootView height: " + windowHeight);
                Log.d("PLAYLIST: ", "PLAYLIST: realHeight: " + (getDisplaySize(mActivity).y - statusBarHeight));


                // When the display height equals windowHeight, the full fraction is used;
                // otherwise 0.05 is subtracted first. For example, fraction 0.5 with windowHeight
                // 1800 and display 1920 gives 1800*0.45 = 810.
                int height = (getDisplaySize(mActivity).y == windowHeight) ? (int) (windowHeight * percentage) : (int) (windowHeight * (percentage - 0.05F));
                Log.d("PLAYLIST: ", "PLAYLIST: calculated height: " + height);

                ViewGroup.LayoutParams params = listview.getLayoutParams();

                if (params instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) params;
                    linearParams.height = height;
                    listview.setLayoutParams(linearParams);
                }

            }
        }

    }

    /* METHOD TO GET DIALOG SIZE */
    public static int getDialogWidth(Context ctx, boolean fullScreen) {
        // Returns 0 for a null context or one that is not a MediaPlayerActivity. Unlike the other
        // dialog helpers it also sizes dialogs on tablets.
        int width = 0;
        if (ctx != null && ctx instanceof MediaPlayerActivity) {
            MediaPlayerActivity mActivity = (MediaPlayerActivity) ctx;
            if (fullScreen) {
                width = getDisplaySize(mActivity).x;
            } else {
                boolean isPortrait = isPortrait(mActivity);
                double weight = (isPortrait) ? 0.95 : 0.65;
                width = (int) (getDisplaySize(mActivity).x * weight);
            }
        }
        return width;
    }

    /* SET DIALOG WINDOW SIZE */
    public static void setDialogWidth(Context ctx, Dialog dialog) {
        // Applies on tablets too. Copying the current window attributes first keeps every other
        // attribute and replaces only width and height.
        if (ctx != null && ctx instanceof MediaPlayerActivity) {
            MediaPlayerActivity mActivity = (MediaPlayerActivity) ctx;
            double weight;
            boolean isPortrait = isPortrait(mActivity);
            weight = (isPortrait) ? 0.95 : 0.65;
            int width = (int) (getDisplaySize(mActivity).x * weight);
            WindowManager.LayoutParams layout_params = new WindowManager.LayoutParams();
            layout_params.copyFrom(dialog.getWindow().getAttributes());
            layout_params.width = width;
            layout_params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(layout_params);

        }
    }

    /* SET DIALOG ROOT LAYOUT WIDTH */
    public static void setDialogLayoutWidth(Context ctx, View rootView) {
        // Sizes only the root view, never the window, using the same 95%/65% rule as the dialog
        // helpers.
        if (ctx != null && ctx instanceof MediaPlayerActivity) {
            MediaPlayerActivity mActivity = (MediaPlayerActivity) ctx;
            boolean isTablet = mActivity.isTablet();
            double weight;
            if (!isTablet) {
                boolean isPortrait = isPortrait(mActivity);
                weight = (isPortrait) ? 0.95 : 0.65;
                int width = (int) (getDisplaySize(mActivity).x * weight);
                setViewGroupWidth(rootView, width);
            }
        }
    }

    /**
     * LinearLayout, RelativeLayout and FrameLayout parameters are updated and re-applied with
     * setLayoutParams so the view lays out again. Any other kind, or null, is only logged, and a
     * null view is ignored.
     */
    public static void setViewGroupWidth(final View view, final int width) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) params;
                linearParams.width = width;
                view.setLayoutParams(linearParams);
            } else if (params instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) params;
                relativeParams.width = width;
                view.setLayoutParams(relativeParams);
            } else if (params instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) params;
                frameParams.width = width;
                view.setLayoutParams(frameParams);
            } else {
                Log.e("ViewUtil", "The view does not have linear layout or relative layout parameters " + params);
            }
        }

    }

    private static void setLayoutWidth(final Context ctx, View rootlayout, int padding) {

        if (ctx != null && ctx instanceof MediaPlayerActivity) {
            MediaPlayerActivity mActivity = (MediaPlayerActivity) ctx;
            boolean isTablet = mActivity.isTablet();
            int width = getDisplaySize(mActivity).x;
            if (!isTablet && rootlayout != null) {
                // Subtracts the padding from both sides; for example, 1080 px with padding 40
                // gives 1000. The width is written straight into the existing parameters object.
                rootlayout.getLayoutParams().width = (width - padding * 2);
            }
        }
    }

    public static boolean isPortrait(Context ctx) {
        // Square or undefined orientation also counts as not portrait.
        return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static Point getDisplaySize(Activity mActivity) {
        // Returns the size the default display reports for the activity's window manager, which
        // dialog widths and playlist heights are computed from.
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size;
    }


    public static String getMimeType(String url) {
        String type = null;
        // Returns null when no extension is found or MimeTypeMap has no entry for it.
        String extension = FileNameUtils.getExtension(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static DBHelper getDBObject(Context ctx) {
        // Every call goes through DBHelper.getInstance, so callers share whatever that factory
        // returns.
        return DBHelper.getInstance(ctx);
    }

    public static MediaUrls getMediaUrls(VideoItem item) {
        // Copies only the thumbnail URI and media URI from the VideoItem.
        MediaUrls newItem = new MediaUrls();
        newItem.setImageurl(item.getThumbNailUri());
        newItem.setVideourl(item.getURI());
        return newItem;
    }

    public static Typeface getTypeface(Context ctx) {
        // Loads a new Typeface from the asset path named by a string resource on every call;
        // callers that reuse the font should keep the result.
        return Typeface.createFromAsset(ctx.getAssets(), ctx.getResources().getString(R.string.font_mediaplayer_default));
    }

    /**
     * Walks the tree depth first. TextViews get the font and nested ViewGroups are visited
     * recursively; other views are left alone.
     */
    public static void setViewGroupTypeface(ViewGroup parentLayout, Typeface tf) {

        int childcount = parentLayout.getChildCount();
        for (int i = 0; i < childcount; i++) {
            View v = parentLayout.getChildAt(i);
            if (v != null && v instanceof TextView) {
                setTextViewTypeface((TextView) v, tf);
            } else if (v != null && v instanceof ViewGroup) {
                setViewGroupTypeface((ViewGroup) v, tf);
            }
        }
    }

    public static String replaceString(String input, String replaceItem) {
        // Removes every occurrence of replaceItem.
        return replaceString(input, replaceItem, "");
    }

    public static String replaceString(String input, String replaceItem, String replaceWith) {
        // String.replace already replaces every occurrence; the contains check only skips the call
        // when there is no match.
        if (input.contains(replaceItem)) {
            input = input.replace(replaceItem, replaceWith);
        }
        return input;
    }

    /**
     * Removes one trailing character, and only if it equals replaceItem's first character; for
     * example, "a/b/" with "/" gives "a/b". When remove_only_last is false the input is returned
     * unchanged. An empty input or replaceItem throws from charAt.
     */
    public static String replaceString(String input, String replaceItem, boolean remove_only_last) {
        if (remove_only_last) {
            if (input.charAt(input.length() - 1) == replaceItem.charAt(0)) {
                input = input.substring(0, input.length() - 1);
            }
        }
        return input;
    }


    public static void setTextViewTypeface(final TextView tv, final Typeface tf) {
        tv.setTypeface(tf);
    }

    public static NtlmPasswordAuthentication getNtlmPasswordAuthenticationObject() {
        // Domain, user name and password are all passed as null.
        return new NtlmPasswordAuthentication(null, null, null);
    }

    public static SmbFile getSmbFileObject(String path, NtlmPasswordAuthentication ntmlAuthentication) throws MalformedURLException {
        // Throws MalformedURLException when the path is not a form SmbFile accepts.
        return new SmbFile(path, ntmlAuthentication);
    }

    public static String getDateTaken(long date) {
        Calendar cal = Calendar.getInstance();
        // The argument is in seconds and is scaled to milliseconds; the result uses Date.toString
        // in the default time zone.
        cal.setTimeInMillis(date * 1000);
        return String.valueOf(cal.getTime());
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the temp folder and returns the File even
     * when the write failed, which is only logged.
     */
    public static File createTempFile(Context mContext, String fileName, Bitmap bitmap) {
        String[] split = fileName.split("/");
        String name = fileName;
        if (fileName.contains("/")) {
            // For a path or URL, the last segment is stripped of every character except letters,
            // digits, underscore and hyphen, then a timestamp is appended; for example,
            // ".../pic.png" becomes "picpng" followed by the time. A name without "/" is used as
            // given.
            name = split[split.length - 1].replaceAll("[^a-zA-Z0-9_-]", "");
            // The hh field is 12-hour with no AM/PM marker, so names written twelve hours apart
            // can be the same.
            SimpleDateFormat s = new SimpleDateFormat("ddMMyyyyhhmmss");
            String format = s.format(new Date());
            name = name + format;
        }

        File folder = new File(mContext.getFilesDir(), folder_name);
        if (!folder.exists()) {
            folder.mkdir();
        }
        File imageFile = new File(folder, name + ".jpg");

        // An existing file of the same name is deleted first, so the newest bitmap replaces it.
        if (imageFile.exists()) {
            imageFile.delete();
        }
        try {
            OutputStream os = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            Log.e("createTempFile", "Error writing bitmap", e);
        }
        return imageFile;
    }

    /**
     * Deletes the files inside the temp folder but keeps the folder; a subdirectory is removed
     * only if it is already empty.
     */
    public static void deleteTempFile(Context context) {
        File imageFile = new File(context.getFilesDir(), folder_name);
        if (imageFile.exists()) {
            File[] listFiles = imageFile.listFiles();
            for (File list : listFiles) {
                list.delete();
            }
        }
    }

    /**
     * Only builds the path under the temp folder; it does not check that the file exists.
     */
    public static File getTempFlie(Context context, String fileName) {
        File folder = new File(context.getFilesDir(), folder_name);
        return new File(folder, fileName);
    }

    public static void hideKeyboard(final View view, final boolean hide) {
        // Runs the work from the view's message queue so focus and the window token are available.
        // Failures, such as the view having no window, are printed and ignored.
        view.post(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (hide) {
                        // Focus is cleared before hiding so the view does not keep the keyboard
                        // target.
                        view.clearFocus();
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    } else {
                        //focusable for showing the keyboard
                        view.setFocusable(true);

                        //requesting the focus for corresponding view.
                        view.requestFocus();

                        //showing the keyboard
                        imm.showSoftInput(view, 0);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public static void windowFullscreen(boolean setFullscreen, MediaPlayerActivity context) {
        if (setFullscreen) {
            //show the window in fullscreen
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Each branch sets one flag and clears its opposite, because FLAG_FORCE_NOT_FULLSCREEN
            // would otherwise override FLAG_FULLSCREEN.
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            //reset fullscreen to show titlebar
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    public static void changeLanguage(PreferenceManager pm, Activity context, String language) {
        // Saves the language string as given, but builds the Locale from its lower-case form, then
        // updates the activity's Resources configuration in place.
        pm.setLanguage(language);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(language.toLowerCase());
        res.updateConfiguration(conf, dm);
        // Unlike initLanguage, this broadcasts LANGUAGE_CHANGED afterwards so listeners can
        // refresh their text.
        Actions.get().send(Actions.ActionEvent.LANGUAGE_CHANGED);
    }

    /**
     * Same locale update as changeLanguage but with no change event, for use when the language is
     * first applied.
     */
    public static void initLanguage(PreferenceManager pm, Activity mActivity, String language) {
        pm.setLanguage(language);
        Resources res = mActivity.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(language.toLowerCase());
        res.updateConfiguration(conf, dm);
    }

    /**
     * Returns the path segment just after the fixed feed prefix. For example,
     * "<prefix>someuser/album/1" gives "someuser". Input without the prefix comes back unchanged,
     * and null comes back as null because the exception is caught.
     */
    public static String filterString(String injector) {
        String splitKeyword = "https://picasaweb.google.com/data/feed/api/user/";
        try {
            if (injector.contains(splitKeyword)) {
                String[] split = injector.split(splitKeyword);
                if (split.length > 1) {
                    String[] username = split[1].split("/");
                    injector = username[0];
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return injector;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        // A BitmapDrawable returns its bitmap directly and is not redrawn.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        // Other drawables are drawn onto a new ARGB_8888 bitmap at their intrinsic size. A
        // drawable with no intrinsic size (-1) makes createBitmap throw.
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap getErrorMusicBitmap(Context ctx) {
        Bitmap errorBitmap = null;

        // Always draws the placeholder onto a new ARGB_8888 bitmap at its intrinsic size, even
        // when the drawable is itself bitmap-backed.
        Drawable drawable = ctx.getResources().getDrawable(R.drawable.placeholder_music_2x);
        Bitmap b = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        drawable.setBounds(0, 0, c.getWidth(), c.getHeight());
        drawable.draw(c);
        errorBitmap = b;

        return errorBitmap;
    }

    public static int convertDipToPixels(Context ctx, float dip) {
        Resources r = ctx.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        float fpixels = dip * metrics.density;
        // The cast truncates; for example, 10 dp at density 2.625 gives 26.25, which becomes 26.
        return (int) fpixels;
    }

    private static final String DATE_FORMATT = "dd-MM-yyyy";

    public String getDateFromUTC(String formattedDate) {
        String dateString = null;
        try {
            // Expects the text in ISO form with milliseconds and a literal Z, parsed as UTC, and
            // formats it as day-month-year in the device's default time zone, so the day shown can
            // differ from the UTC day.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date lastModification = simpleDateFormat.parse(formattedDate);

            SimpleDateFormat outputFormatter = new SimpleDateFormat(DATE_FORMATT);
            dateString = outputFormatter.format(lastModification);

        } catch (ParseException e) {
            // A ParseException returns "Unknown". Other exceptions, such as a null input, are not
            // caught here.
            dateString = "Unknown";
            e.printStackTrace();
        }
        return dateString;
    }

    public String getDateStringFromDateObject(Date formattedDate) {
        // Returns an empty string if formatting throws, for example on a null date.
        String dateString = "";
        try {
            SimpleDateFormat outputFormatter = new SimpleDateFormat(DATE_FORMATT);
            dateString = outputFormatter.format(formattedDate);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateString;
    }

    public static int randInt(int min, int max) {

        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        return rand.nextInt((max - min) + 1) + min;
    }


    public static boolean isUrl(String path) {
        // The check ignores case and surrounding spaces and accepts only http and https; a null
        // path throws.
        String lowerStr = path.trim().toLowerCase();
        return lowerStr.startsWith("http://") || lowerStr.startsWith("https://");
    }

    /** The frame of the video at path nearest 1 microsecond, or null; the retriever is released. */
    @SuppressLint("NewApi")
    public static Bitmap getVideoFrame(String path) {
        // release runs in finally, so the retriever is freed even when setDataSource throws, and
        // that exception still reaches the caller.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(1);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getVideoSize(String url) {
        // Only the frame's dimensions are used.
        Bitmap bm = getVideoFrame(url);
        int x = bm.getWidth();
        int y = bm.getHeight();

        // The larger dimension is put first, so a 720x1280 frame and a 1280x720 frame both give
        // "1280x720".
        return (x > y) ? (x + "x" + y) : (y + "x" + x);

    }

    /**
     * Measures an image on an AsyncTask and, back on the UI thread, writes its dimensions to
     * textView and its byte size to txtFileSize.
     */
    public static void getIMGSize(TextView textView, TextView txtFileSize, String url) {

        final Context context = textView.getContext();
        AsyncTask task = new AsyncTask<String, Void, String>() {

            // Set in doInBackground and read in onPostExecute; AsyncTask makes the background
            // write visible on the UI thread.
            long fileLength = 0;

            @Override
            protected String doInBackground(String... params) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the bounds are decoded, so outWidth and outHeight are filled without
                // loading pixels.
                options.inJustDecodeBounds = true;
                if (!CommonFunctions.isUrl(params[0])) {
                    File file = new File(params[0]);
                    fileLength = file.length();
                    BitmapFactory.decodeFile(params[0], options);
                } else {


                    URLConnection ucon = null;
                    try {
                        URL imageurl = new URL(params[0]);
                        ucon = imageurl.openConnection();
                        ucon.connect();
                        // The byte count comes from the response header and is -1 when the server
                        // sends none.
                        fileLength = ucon.getContentLength();

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (ucon instanceof HttpURLConnection) {
                            ((HttpURLConnection) ucon).disconnect();
                        }
                    }

                    try {
                        // For a URL, the whole image is downloaded through Picasso and saved as a
                        // temp JPEG, and the bounds are read from that saved copy.
                        Bitmap bitmap = Picasso.with(context)
                                .load(params[0])
                                .get();
                        File temp = CommonFunctions.createTempFile(context, params[0], bitmap);
                        BitmapFactory.decodeFile(temp.getPath(), options);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                int imageHeight = options.outHeight;
                int imageWidth = options.outWidth;
                String imageSize = "";

                // The larger side comes first, as in getVideoSize, so orientation does not change
                // the text.
                if (imageHeight > imageWidth) {
                    imageSize = imageHeight + "x" + imageWidth;
                } else {
                    imageSize = imageWidth + "x" + imageHeight;
                }

                return imageSize;
            }

            @Override
            protected void onPostExecute(String imageSize) {
                super.onPostExecute(imageSize);

                // An empty result or "0x0" shows the not-available string.
                textView.setText((TextUtils.isEmpty(imageSize) || imageSize.equals("0x0")) ? textView.getContext().getResources().getString(R.string.not_available) : imageSize);
                // fileLength + "" always yields digits, so readableFileSize sets the text; a
                // length of 0 or -1 shows "0".
                txtFileSize.setText(TextUtils.isEmpty(fileLength + "") ? context.getResources().getString(R.string.not_available) : CommonFunctions.readableFileSize(fileLength));

            }

        }

                .execute(url);
    }


    /**
     * Uses the file's last-modified time, which is 0 (the epoch) when the file does not exist. The
     * weekday and month names follow the saved app language.
     */
    public static String getDateCreated(String path, PreferenceManager preferenceManager) {
        File file = new File(path);
        Date lastModDown = new Date(file.lastModified());
        SimpleDateFormat format = new SimpleDateFormat("EEEE dd MMMM yyyy HH:mm", new Locale(preferenceManager.getLanguage()));
        Log.d(TAG, "File last modified @ : " + lastModDown.toString());
        return format.format(lastModDown);

    }

    public static String getImageDateCreated(String path, PreferenceManager preferenceManager) {
        File file = new File(path);
        Date lastModDown = new Date(file.lastModified());
        // Numeric pattern with seconds; the locale from the saved language affects only digits and
        // symbols here.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", new Locale(preferenceManager.getLanguage()));
        Log.d(TAG, "File last modified @ : " + lastModDown.toString());
        return format.format(lastModDown);

    }

    public static String getType(TextView textView, String path) {
        ContentResolver cR = textView.getContext().getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // The returned value is the file extension mapped from the content type, not the type
        // itself. The TextView gets the full MIME type when an extension was found, otherwise the
        // not-available string.
        String type = mime.getExtensionFromMimeType(cR.getType(Uri.parse(path)));
        textView.setText(TextUtils.isEmpty(type) ? textView.getContext().getResources().getString(R.string.not_available) : cR.getType(Uri.parse(path)));

        return type;
    }

    public static String getInfoMimeType(TextView textView, String url) {
        String mimeType = null;
        // getFileExtensionFromUrl works on the URL text alone, so query strings and fragments are
        // ignored.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension);

            // show only the subtype part after the "/"
            textView.setText(TextUtils.isEmpty(mimeType) ? textView.getContext().getResources().getString(R.string.not_available) : mimeType.substring(mimeType.contains("/")
                    ? mimeType.indexOf("/") + 1 : 0, mimeType.length()));

        } else {
            // mimeType is still null here, so the not-available string is shown.
            textView.setText(TextUtils.isEmpty(mimeType) ? textView.getContext().getResources().getString(R.string.not_available) : mimeType);
        }
        return mimeType;
    }

    /**
     * Clears the five fields to not available, starts getIMGSize for dimensions and size, then
     * reads EXIF metadata on an AsyncTask and fills aperture, shutter speed and ISO on the UI
     * thread.
     */
    public static void readEXIFData(TextView txtFocus, TextView txtIso, TextView txtSpeed, TextView txtFileSize, TextView txtDimensions, String path) {

        try {
            Log.d("LOG", "Path: " + path);
            final Context context = txtFocus.getContext();
            AsyncTask task = new AsyncTask<String, Void, Metadata>() {
                String imageSize = "";

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    txtFocus.setText(context.getResources().getString(R.string.not_available));
                    txtSpeed.setText(context.getResources().getString(R.string.not_available));
                    txtIso.setText(context.getResources().getString(R.string.not_available));
                    txtFileSize.setText(context.getResources().getString(R.string.not_available));
                    txtDimensions.setText(context.getResources().getString(R.string.not_available));

                    // Runs on the UI thread before the background work and starts a second,
                    // separate task, so dimensions and size may appear before or after the EXIF
                    // fields.
                    CommonFunctions.getIMGSize(txtDimensions, txtFileSize, path);
                }

                @Override
                protected Metadata doInBackground(String... params) {

                    Metadata metadata = null;
                    // This local shadows the outer path; the "" + prefix turns a null argument
                    // into the text "null".
                    String path = "" + params[0];
                    if (CommonFunctions.isUrl(path)) {
                        InputStream is = null;
                        try {
                            URL url = new URL(path);
                            is = url.openStream();
                            BufferedInputStream bis = new BufferedInputStream(is);
                            // The stream is buffered before it goes to the metadata reader, and is
                            // closed in finally whether or not reading succeeds. Any failure
                            // leaves metadata null.
                            metadata = ImageMetadataReader.readMetadata(bis);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        try {
                            File file = new File(path);
                            metadata = ImageMetadataReader.readMetadata(file);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                    return metadata;
                }

                @Override
                protected void onPostExecute(Metadata metadata) {
                    super.onPostExecute(metadata);
                    String focus = null;
                    String speed = null;
                    String iso = null;
                    if (metadata != null) {
                        // Every tag of every directory is scanned and logged. If a name appears in
                        // more than one directory, the last match overwrites the earlier value.
                        for (Directory directory : metadata.getDirectories()) {
                            Log.d("LOG", "Directory: " + directory.getName());
                            for (String error : directory.getErrors()) {
                                Log.d("LOG", "> error: " + error);
                            }
                            for (Tag tag : directory.getTags()) {
                                Log.d("LOG", "> tag: " + tag.getTagName() + " = " + tag.getDescription());
                                // Tags are matched by their exact English display names.
                                if (tag.getTagName().equals("F-Number")) {
                                    focus = tag.getDescription();
                                } else if (tag.getTagName().equals("Shutter Speed Value")) {
                                    speed = tag.getDescription();
                                } else if (tag.getTagName().equals("ISO Speed Ratings")) {
                                    iso = tag.getDescription();
                                }
                            }
                        }
                    }

                    // A tag that is missing or empty shows the not-available string. Dimensions
                    // and size are not set here because getIMGSize handles them.
                    txtFocus.setText(TextUtils.isEmpty(focus) ? context.getResources().getString(R.string.not_available) : focus);
                    txtSpeed.setText(TextUtils.isEmpty(speed) ? context.getResources().getString(R.string.not_available) : speed);
                    txtIso.setText(TextUtils.isEmpty(iso) ? context.getResources().getString(R.string.not_available) : iso);

                }

            }
                    .execute(path);

        } catch (Exception e) {
            // Catches only errors raised while creating or starting the task; failures inside the
            // task are handled in its own methods.
            e.printStackTrace();
        }

    }

    /**
     * Reads the whole file named by the path into memory.
     */
    public static byte[] readFile(String file) throws IOException {
        return readFile(new File(file));
    }

    public static byte[] readFile(File file) throws IOException {
        // Open file
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            // Get and check length
            long longlength = f.length();
            // A length that does not fit in an int changes when cast; for example, 3 GB wraps to a
            // negative value, which differs from the long and triggers the IOException.
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            // Read file and return data
            byte[] data = new byte[length];
            // readFully blocks until the array is full and throws EOFException if the file shrinks
            // meanwhile; the file is closed in finally either way.
            f.readFully(data);
            return data;
        } finally {
            f.close();
        }
    }

    public static void getFileSize(TextView textView, String path) {
        File file = new File(path);
        // Shows a readable size only for an existing, non-empty file; a missing or zero-length
        // file shows the not-available string.
        textView.setText(file != null && file.exists() && file.length() > 0 ? readableFileSize(file.length()) : textView.getContext().getResources().getString(R.string.not_available));
    }

    public static String readableFileSize(long size) {
        // Zero and negative sizes return "0" without a unit, which also avoids log10 of a
        // non-positive number.
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        // Picks the unit from the base-1024 logarithm; for example, 1536 gives 1.06, truncated to
        // 1, so 1536/1024 = 1.5 and the result is "1.5 kB". Units go up to TB, for sizes below
        // 1024^5.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static void getFileVideoSize(TextView textView, String path) {
        File file = new File(path);
        // Shows the exact byte count with grouping and the readable size in brackets; for example,
        // 1536 gives "1,536 bytes (1.5 kB)".
        textView.setText(file != null && file.exists() && file.length() > 0 ? new DecimalFormat("#,##0.#").format(file.length()) + " bytes (" + readableFileSize(file.length()) + ")" : textView.getContext().getResources().getString(R.string.not_available));
    }

}
