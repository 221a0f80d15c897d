/*
 * Loads thumbnails, album art and drawable resources into ImageViews through Picasso, using one
 * shared instance. Each public call stores the target view, uri, placeholder, error placeholder
 * and rotation in instance fields, then a private loader reads those fields to build a Picasso
 * request resized to an imageSize square. checkSchemaAndPost picks the loader from the uri scheme,
 * and initMediaItem and initMediaItem1 first choose the uri and placeholders from the media item's
 * type and source. Fields persist between calls, so a call must set everything it depends on
 * before the loader runs. MediaRotationTransform is a Picasso Transformation that rotates
 * document-uri bitmaps by their MediaStore orientation.
 */
package com.calvinix.mediaplayer.utils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.ImageItem;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.model.VideoItem;

import java.io.File;

public class ImageFactory {
    /**
     * Created on the first get and returned to every later caller, so all callers share the fields
     * below.
     */
    private static ImageFactory factory;
    /**
     * Target of the next request; every load entry point overwrites it before loading.
     */
    private ImageView imageView;
    /**
     * Source string of the next request; null or empty makes the loaders show the placeholder
     * instead.
     */
    private String uri;
    /**
     * Shown while loading and also loaded as the image itself when the uri is empty; keeps
     * whatever value the last call set.
     */
    private int placeHolderId = R.drawable.context_music_2x;
    private int drawableId;
    /**
     * Set only by Load(ImageView,int,int), always to DRAWABLE, and read by initiate.
     */
    private From from;
    private int errorPlaceHolderId =R.drawable.broken_image;
    /**
     * Degrees passed to Picasso's rotate when nonzero. Calls that take no rotation do not reset
     * it, so the last value given applies to them too.
     */
    private int orientation = 0;
    private Context mContext;
    /**
     * Pixel width and height of every resize except loadFromUrl(String,ImageView,int), which takes
     * its own size.
     */
    static int imageSize = 0;

    public static ImageFactory get(Context context) {
        if (factory == null) {
            factory = new ImageFactory(context.getApplicationContext());
        }
        // Refreshed on every get from the given context's resources, while the context kept for
        // Picasso is the application context of the one passed on the first call. The pixel
        // dimension is truncated, so 120.6 becomes 120.
        imageSize = (int)context.getResources().getDimension(R.dimen.image_size);
        return factory;
    }

    private ImageFactory(Context context) {
        mContext = context;
    }
    /**
     * Uses the thumbnail path of initMediaItem with the orientation and view left by earlier
     * settings.
     */
    public void LoadThumb(ImageView view, MediaItem mediaItem){
        imageView = view;
        initMediaItem(mediaItem, false);

    }
    public void LoadThumb(ImageView view,int rotation, MediaItem mediaItem){
        imageView = view;
        orientation = rotation;
        initMediaItem(mediaItem, false);

    }

    /**
     * Differs from the overload above only by argument order and by routing through
     * initMediaItem1, which picks other video placeholders and skips the scheme check for videos.
     */
    public void LoadThumb(int rotation,ImageView view, MediaItem mediaItem){
        imageView = view;
        orientation = rotation;
        initMediaItem1(mediaItem, false);

    }

    public void LoadThumb(ImageView view,MediaItem mediaItem,int placeHolder) {
        imageView = view;
        placeHolderId = placeHolder;
        initMediaItem(mediaItem, false);
    }

    /**
     * Sets both placeholders to the same resource and returns the shared instance so a load call
     * can be chained.
     */
    public ImageFactory placeHolder(int placeholder) {
        this.placeHolderId = placeholder;
        this.errorPlaceHolderId = placeholder;
        return this;
    }

    public void LoadThumb(ImageView view, String url,int placeHolder) {
        imageView = view;
        placeHolderId = placeHolder;
        uri = url;
        checkSchemaAndPost();
    }

    public void LoadArt(ImageView view, String url,int placeHolder) {
        imageView = view;
        placeHolderId = placeHolder;
        errorPlaceHolderId = R.drawable.placeholder_music_2x;
        uri = url;
        checkSchemaAndPost();
    }
    /**
     * The error placeholder is reset to broken_image only for the gallery placeholder; for any
     * other placeholder the previous error placeholder stays.
     */
    public void LoadThumb(ImageView view,String url,int placeHolder,int rotation){
        imageView=view;
        placeHolderId=placeHolder;
        if(placeHolderId==R.drawable.placeholder_gallery_2x)
            errorPlaceHolderId = R.drawable.broken_image;
        uri=url;
        orientation=rotation;
        checkSchemaAndPost();
    }
    public void Load(ImageView view, MediaItem mediaItem) {
        imageView = view;
        initMediaItem(mediaItem, true);

    }

    public void LoadDrawable(ImageView view, int id,int placeHolder) {
        imageView = view;
        drawableId = id;
        placeHolderId = placeHolder;
        loadDrawable();
    }

    public ImageFactory setErrorPlaceholder(int errorPlaceholder) {
        errorPlaceHolderId = errorPlaceholder;
        return this;
    }

    public ImageFactory setPlaceholder(int placeholder) {
        placeHolderId = placeholder;
        return this;
    }

    /**
     * Routes by scheme: a bare path such as /sdcard/a.jpg has no scheme and loads as a File, http
     * and https go to loadFromUrl, smb to loadFromSmb, and file, content or any other scheme pass
     * the string to Picasso through loadFromLocal(false).
     */
    public void checkSchemaAndPost() {
        if (TextUtils.isEmpty(uri)) {
            loadPlaceHolder();
        } else {
            Uri mediaUri = Uri.parse(uri);
            String scheme = mediaUri.getScheme();

            if (TextUtils.isEmpty(scheme)) {
                loadFromLocal();
            } else if (scheme.equals("http") || scheme.equals("https")) {
                loadFromUrl();
            } else if (scheme.equals("smb")) {
                loadFromSmb();
            } else if (scheme.equals("file")) {
                loadFromLocal(false);
            } else {
                loadFromLocal(false);
            }

        }
    }

    /**
     * Sets placeholders from the item type, then adjusts the uri before routing. Items of no
     * listed type keep the uri from getThumbNailUri and the placeholders from earlier calls.
     */
    public void initMediaItem(MediaItem mediaItem, boolean fullImage) {
        uri = mediaItem.getThumbNailUri();
        if (mediaItem instanceof VideoItem) {
            if (mediaItem != null && mediaItem.getSource() != null && mediaItem.getSource() == Source.WEB)
                placeHolderId = R.drawable.placeholder_video_blue;
            else
                placeHolderId = R.drawable.placeholder_webvideo_2x;
            if (mediaItem.getSource() == Source.LOCAL && TextUtils.isEmpty(uri) && !TextUtils.isEmpty(mediaItem.getAlbumArtUri()))
                uri = "content://media/external/video/media/"+mediaItem.getId();
            // Videos use one resource for both loading and failure.
            errorPlaceHolderId = placeHolderId;
        } else if (mediaItem instanceof ImageItem) {
            placeHolderId = R.drawable.placeholder_gallery_2x;
            errorPlaceHolderId = R.drawable.broken_image;
            if (fullImage) {
                uri = mediaItem.getURI();
            } else {
                uri = mediaItem.getThumbNailUri();
                // DLNA images without a thumbnail keep the empty uri, so the placeholder is shown
                // instead of the full image.
                if (TextUtils.isEmpty(uri) && mediaItem.getSource() != Source.DLNA) {
                    uri = mediaItem.getURI();
                }
            }
        } else if (mediaItem instanceof MusicItem) {
            placeHolderId = R.drawable.placeholder_music_2x;
            errorPlaceHolderId = R.drawable.placeholder_music_2x;
        }
        // Music items reach here with the uri from getThumbNailUri.
        checkSchemaAndPost();
    }

    /**
     * Same selection as initMediaItem, but a WEB video gets placeholder_webvideo_2x and other
     * videos placeholder_video_2x. Items of none of the three types start no load at all.
     */
    public void initMediaItem1(MediaItem mediaItem,boolean fullImage){
        uri = mediaItem.getThumbNailUri();
        if(mediaItem instanceof VideoItem) {
            if (mediaItem != null && mediaItem.getSource() != null && mediaItem.getSource() == Source.WEB)
                placeHolderId = R.drawable.placeholder_webvideo_2x;
            else
                placeHolderId = R.drawable.placeholder_video_2x;
            if (mediaItem.getSource() == Source.LOCAL && TextUtils.isEmpty(uri) && !TextUtils.isEmpty(mediaItem.getAlbumArtUri()))
                uri = "content://media/external/video/media/" + mediaItem.getId();
            errorPlaceHolderId = placeHolderId;
            // Videos skip checkSchemaAndPost, so even a bare path is passed to Picasso as a uri
            // string.
            loadFromLocal(false);
        }else if(mediaItem instanceof ImageItem) {
            placeHolderId = R.drawable.placeholder_gallery_2x;
            errorPlaceHolderId = R.drawable.broken_image;
            if(fullImage) {
                uri = mediaItem.getURI();
            }else {
                uri = mediaItem.getThumbNailUri();
                if(TextUtils.isEmpty(uri)&&mediaItem.getSource()!=Source.DLNA){
                    uri=mediaItem.getURI();
                }
            }
            checkSchemaAndPost();
        }else if( mediaItem instanceof MusicItem){
            placeHolderId = R.drawable.placeholder_music_2x;
            errorPlaceHolderId = R.drawable.placeholder_music_2x;
            checkSchemaAndPost();
        }
    }


    /**
     * Unlike the LoadThumb overloads, this touches neither the error placeholder nor the
     * orientation.
     */
    public void Load(ImageView imageView, String uri,int placeHolder) {
        this.imageView = imageView;
        placeHolderId = placeHolder;
        this.uri = uri;
        checkSchemaAndPost();
    }

    /**
     * Goes through initiate with from set to DRAWABLE, which reaches loadDrawable.
     */
    public void Load(ImageView imageView,int id,int placeHolder) {
        this.imageView = imageView;
        drawableId = id;
        placeHolderId = placeHolder;
        from=From.DRAWABLE;
        initiate();
    }

    /**
     * Dispatches on the From value; an enum constant with no case does nothing.
     */
    private void initiate() {
        switch (from) {
            case DRAWABLE:
                loadDrawable();
                break;
            case LOCAL:
                loadFromLocal();
                break;
            case SMB:
                loadFromSmb();
                break;
            case WEB:
                loadFromUrl();
                break;
        }

    }

    /**
     * Uses centerInside rather than centerCrop, so the whole drawable fits within the square
     * without cropping.
     */
    private void loadDrawable() {
        int w = imageSize;
        int h = imageSize;
       Picasso.with(mContext).load(drawableId).
               centerInside().
               resize(w, h).
               placeholder(placeHolderId).
               error(errorPlaceHolderId).
               into(imageView);
    }
    /**
     * Takes view, resource and placeholder as arguments and leaves those fields alone, but still
     * uses the stored error placeholder.
     */
    public void loadDrawable(ImageView view,int id,int placeholderId) {
        int w = imageSize;
        int h = imageSize;
        Picasso.with(mContext).load(id).
                centerInside().
                resize(w, h).
                placeholder(placeholderId).
                error(errorPlaceHolderId).
                into(view);
    }

    /**
     * Passes the smb string to Picasso unchanged, scaled with centerInside.
     */
    private void loadFromSmb() {
        if(isUriEmpty()) {
            loadPlaceHolder();
            return;
        }
        int w = imageSize;
        int h = imageSize;
        Picasso.with(mContext).load(uri).
                centerInside().
                resize(w, h).
                placeholder(placeHolderId).
                error(errorPlaceHolderId).
                into(imageView);
    }

    /**
     * Treats the uri as a filesystem path, so content or http uris must not reach this method.
     */
    private void loadFromLocal() {
        if(isUriEmpty()) {
            loadPlaceHolder();
            return;
        }
        int w = imageSize;
        int h = imageSize;
        // Adds the rotation step only for a nonzero orientation; the two chains are otherwise the
        // same.
        if(orientation!=0) {
            Picasso.with(mContext).load(new File(uri)).
                    centerCrop().
                    resize(w, h).
                    rotate(orientation).
                    placeholder(placeHolderId).
                    error(errorPlaceHolderId).
                    into(imageView);
        }else{
            Picasso.with(mContext).load(new File(uri)).
                    centerCrop().
                    resize(w, h).
                    placeholder(placeHolderId).
                    error(errorPlaceHolderId).
                    into(imageView);
        }
    }
    /**
     * With loadFromFile true the uri is read as a path; with false the string goes to Picasso as a
     * uri. Every call in this class passes false.
     */
    private void loadFromLocal(boolean loadFromFile) {
        if(isUriEmpty()) {
            loadPlaceHolder();
            return;
        }
        int w = imageSize;
        int h = imageSize;
        if(loadFromFile) {
            if (orientation != 0) {
                Picasso.with(mContext).load(new File(uri)).
                        centerCrop().
                        resize(w, h).
                        rotate(orientation).
                        placeholder(placeHolderId).
                        error(errorPlaceHolderId).
                        into(imageView);
            } else {
                Picasso.with(mContext).load(new File(uri)).
                        centerCrop().
                        resize(w, h).
                        placeholder(placeHolderId).
                        error(errorPlaceHolderId).
                        into(imageView);
            }
        }else{
            if (orientation != 0) {
                Picasso.with(mContext).load(uri).
                        centerCrop().
                        resize(w, h).
                        rotate(orientation).
                        placeholder(placeHolderId).
                        error(errorPlaceHolderId).
                        into(imageView);
            } else {
                Picasso.with(mContext).load(uri).
                        centerCrop().
                        resize(w, h).
                        placeholder(placeHolderId).
                        error(errorPlaceHolderId).
                        into(imageView);
            }
        }
    }

    /**
     * Fills the square with centerCrop, so images that are not square lose their edges.
     */
    private void loadFromUrl() {
        if(isUriEmpty()) {
            loadPlaceHolder();
            return;
        }
        int w = imageSize;
        int h = imageSize;
        Picasso.with(mContext).load(uri).
                centerCrop().
                resize(w, h).
                placeholder(placeHolderId).
                error(errorPlaceHolderId).
                into(imageView);
    }

    /**
     * Works only on its arguments and does not change the uri or view fields; a failed load shows
     * the placeholder, not the error placeholder.
     */
    public void loadFromUrl(String album, ImageView view, int size) {
        if (TextUtils.isEmpty(album)) {
            loadPlaceHolder(view, size);
        } else {
            Picasso.with(mContext).load(album).
                    centerCrop().
                    resize(size, size).
                    placeholder(placeHolderId).
                    error(placeHolderId).
                    into(view);
        }

    }

    /**
     * Loads the placeholder resource as the image itself, so an empty uri still gives a scaled
     * image in the view.
     */
    private void loadPlaceHolder()
    {
        int w=imageSize;
        int h=imageSize;
    Picasso.with(mContext).load(placeHolderId).centerCrop().resize(w,h).placeholder(placeHolderId).
            error(errorPlaceHolderId).into(imageView);

    }

    private void loadPlaceHolder(ImageView view,int size){
        Picasso.with(mContext).load(placeHolderId).
                centerCrop().
                resize(size,size).
                placeholder(placeHolderId).
                error(errorPlaceHolderId).
                into(view);

    }

    /**
     * Also starts the placeholder load before returning true, so a caller that gets true already
     * has the placeholder requested.
     */
    private boolean isUriEmpty() {
        if(!TextUtils.isEmpty(uri))
            return false;
        loadPlaceHolder();
        return true;
    }

    /**
     * Load sources for initiate.
     */
    public enum From {
        SMB, WEB, DRAWABLE, LOCAL;
    }

    /**
     * Reads the rotation from MediaStore, not from the pixels, so only uris that resolve to a
     * MediaStore image row are rotated.
     */
    static class MediaRotationTransform implements Transformation {

        final Context context;
        final Uri uri;

        public MediaRotationTransform(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public Bitmap transform(Bitmap input) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (DocumentsContract.isDocumentUri(context, uri)) {
                    int exifRotation = getExifOrientation(context, uri);

                    if (exifRotation != 0) {
                        Matrix matrix = new Matrix();
                        matrix.preRotate(exifRotation);

                        Bitmap output = Bitmap.createBitmap(input, 0, 0, input.getWidth(), input.getHeight(), matrix, true);
                        // createBitmap can return the input itself; recycling it then would
                        // destroy the result, so only a distinct input is recycled, as Picasso
                        // transformations must do when returning a new bitmap.
                        if (output != input) {
                            input.recycle();
                        }
                        input = output;
                    }
                }
            }

            return input;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public String key() {
            // The key includes the document id so cached results of different documents are never
            // shared. Below KitKat, or for non-document uris, no rotation happens, so one constant key is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !DocumentsContract.isDocumentUri(context, uri)) {
                return "documentTransform()";
            } else {
                return "documentExifTransform(" + DocumentsContract.getDocumentId(uri) + ")";
            }
        }

        /**
         * One-column projection, so the orientation is read with getInt(0).
         */
        private static final String[] CONTENT_ORIENTATION = new String[]{
                MediaStore.Images.ImageColumns.ORIENTATION
        };

        // Only works on document URIs: looks up the MediaStore orientation by the document's id.
        @TargetApi(Build.VERSION_CODES.KITKAT)
        static int getExifOrientation(Context context, Uri uri) {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = null;

            try {
                // A MediaStore document id such as image:123 yields 123 as the row id. An id
                // without a colon throws ArrayIndexOutOfBoundsException, which the catch turns
                // into 0.
                String docId = DocumentsContract.getDocumentId(uri);
                String selection = "_id = ?";
                String[] selectionArgs = new String[]{
                        docId.split(":")[1]
                };

                // No matching row leaves the cursor empty, and the method falls through to return
                // 0.
                cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, CONTENT_ORIENTATION, selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            } catch (RuntimeException ignored) {
            } finally {
                // Runs on both return paths and after a caught exception, so the cursor is always
                // closed once opened.
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Zero means no rotation, so any failure leaves the bitmap as loaded.
            return 0;
        }
    }
}
