/*
 * A music category button whose title and icon come from its own view id. The constructor inflates
 * music_menu_button, casts the context to MediaPlayerActivity, installs the pressed and selected
 * background and calls setButtonTitle. setButtonTitle matches the id against five music button ids
 * and sets the localized title and the tablet or phone selector icon. setSelected keeps the normal
 * state change and on tablets also sets the title to white.
 */
package com.calvinix.mediaplayer.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;

public class MusicMenuButton extends RelativeLayout {
    /**
     * The same object as activity and mediaPlayerActivity; all three refer to the context the view
     * was inflated with.
     */
    Context mContext;
    ImageView menuIcon;
    TextView titleView;
    Activity activity;
    MediaPlayerActivity mediaPlayerActivity;

    public MusicMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater mInflator = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view, so its views become children and can be found by
        // id.
        mInflator.inflate(R.layout.music_menu_button, this, true);
        menuIcon = (ImageView) this.findViewById(R.id.menu_imageview);
        titleView = (TextView) this.findViewById(R.id.menu_textview);

        // A context that is not a MediaPlayerActivity fails here with a ClassCastException;
        // setButtonTitle and setSelected need its tablet flag.
        activity = (Activity) mContext;
        mediaPlayerActivity = (MediaPlayerActivity)activity;
        
        // Pressed and selected share Color7. The empty state set comes last, so it applies only
        // when neither of those matches.
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[] {
            android.R.attr.state_pressed
        }, new ColorDrawable(getResources().getColor(R.color.Color7)));
        sld.addState(new int[] {
            android.R.attr.state_selected
        }, new ColorDrawable(getResources().getColor(R.color.Color7)));
        sld.addState(new int[] {
        }, new ColorDrawable(getResources().getColor(R.color.proximus_dark_purple)));
        this.setMenuBackground(sld);
        // The superclass constructor has already applied the android:id from the XML, so getId can
        // drive the switch here.
        setButtonTitle();
    }

    private void setMenuBackground(Drawable bg) {
        if (bg == null)
            return;
        // setBackground needs API 16; earlier versions use the older setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackgroundDrawable(bg);
        } else {
            this.setBackground(bg);
        }
    }

    public void setButtonTitle() {
        // Ids other than the five listed match no case and keep the layout's default title and
        // icon.
        switch (this.getId()) {
            case R.id.music_albums_button:
                // The null checks cover a layout that lacks these child ids.
                if (titleView != null) {
                    titleView.setText(mContext.getString(R.string.albums));
                }
                if (menuIcon != null) {
                    // In every case below, tablets use the plain selector and phones use the
                    // _phone variant.
                    if (mediaPlayerActivity.isTablet()) {
                        
                    menuIcon.setImageResource(R.drawable.music_album_selector); 
                    } else {
                        menuIcon.setImageResource(R.drawable.music_album_selector_phone); 
                    }
                }
                break;

            case R.id.music_artists_button:
                if (titleView != null) {
                    titleView.setText(mContext.getString(R.string.artists));
                }
                if (menuIcon != null) {
                    if (mediaPlayerActivity.isTablet()) {
                        menuIcon.setImageResource(R.drawable.music_artists_selector); 
                    } else {
                        menuIcon.setImageResource(R.drawable.music_artists_selector_phone); 
                    }
                }
                break;

            case R.id.music_songs_button:
                if (titleView != null) {
                    titleView.setText(mContext.getString(R.string.songs));
                }
                if (menuIcon != null) {
                    if (mediaPlayerActivity.isTablet()) {
                        menuIcon.setImageResource(R.drawable.music_songs_selector); 
                    } else {
                        menuIcon.setImageResource(R.drawable.music_songs_selector_phone); 
                    }
                }
                break;

            case R.id.music_playlists_button:
                if (titleView != null) {
                    titleView.setText(mContext.getString(R.string.playlists));
                }
                if (menuIcon != null) {
                    if (mediaPlayerActivity.isTablet()) {
                        menuIcon.setImageResource(R.drawable.music_playlist_selector); 
                    } else {
                        menuIcon.setImageResource(R.drawable.music_playlist_selector_phone); 
                    }
                }
                break;

            case R.id.music_genres_button:
                if (titleView != null) {
                    titleView.setText(mContext.getString(R.string.genres));
                }
                if (menuIcon != null) {
                    if (mediaPlayerActivity.isTablet()) {
                        menuIcon.setImageResource(R.drawable.music_genre_selector); 
                    } else {
                        menuIcon.setImageResource(R.drawable.music_genre_selector_phone); 
                    }
                }
                break;
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
            // On tablets the title turns white on every call, whether selecting or deselecting;
            // phones leave the title color as it is.
            if (mediaPlayerActivity.isTablet()) {
                titleView.setTextColor(Color.WHITE);  
            } 
    }

}
