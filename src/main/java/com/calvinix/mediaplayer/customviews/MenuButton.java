/*
 * A menu entry made of a selectable icon and a title, whose icon is looked up by name at run time.
 * Outside edit mode the constructor needs a MediaPlayerActivity context, inflates custom_menu,
 * listens to the icon's selection and sets a state-based background; init then applies the XML
 * attributes. setContext takes a model Context and turns its name into a drawable resource name.
 * Selection changes on the icon are copied onto the title and the button itself, and on tablets
 * onMeasure makes the button square.
 */
package com.calvinix.mediaplayer.customviews;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.Context;

import java.lang.reflect.Field;

public class MenuButton extends LinearLayout implements SelectedImageview.SelectedListener {

    /**
     * A model object from this app's own package, not android.content.Context, which appContext
     * holds.
     */
    public Context context;
    SelectedImageview menuIcon;
    TextView menuTitle;
    android.content.Context appContext;
    MediaPlayerActivity activity;

    public MenuButton(android.content.Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor nothing is inflated, so menuTitle and menuIcon stay null and the
        // setters below do nothing.
        if (!isInEditMode()) {
            this.appContext = context;
            this.activity = (MediaPlayerActivity) context;
            LayoutInflater inflator = (LayoutInflater) context
                    .getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
            inflator.inflate(R.layout.custom_menu, this, true);
            menuIcon = (SelectedImageview) this.findViewById(R.id.menu_button_imageview);
            menuIcon.setOnSelectedListener(this);
            menuTitle = (TextView) this.findViewById(R.id.menu_button_title);

            // StateListDrawable uses the first state set that matches, so pressed and selected
            // come first and the empty set goes last as the default.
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
        }
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray a;
        
        if (attrs != null) {

            a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.MenuButton);

            // The first styleable attribute gives the title. The title color is always Color0,
            // whatever the XML says.
            String title = a.getString(0);
            a.getColorStateList(1);

            int color = getResources().getColor(R.color.Color0);
            setTitleColor(color);
            if (title != null)
                setTitle(title);

            a.recycle();
        }

    }

    private void setMenuBackground(Drawable bg) {
        if (bg == null)
            return;
        // setBackground exists only from API 16 (JELLY_BEAN); older versions use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackgroundDrawable(bg);
        } else {
            this.setBackground(bg);
        }
    }

    // Looks up a resource id by its field name via reflection; -1 if not found
    private static int getResId(String variableName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(variableName);
            // R fields are static, so the object passed to getInt is ignored.
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public void onSelected(View v, boolean isSelected) {
        if (menuTitle != null) {
            // The icon's selection is copied to the title and to the whole button, which drives
            // the background's selected state.
            menuTitle.setSelected(isSelected);
            this.setSelected(isSelected);
        }
    }

    public void setContext(Context context) {
        this.context = context;
        // The model's name is the key for the icon.
        this.setIcon(context.getName());
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        
    }

    public void setIcon(String name) {
        if (menuIcon != null) {
            if (appContext != null) {
                MediaPlayerActivity context = (MediaPlayerActivity) appContext;
                if (context != null) {
                    String res_name = "";
                    if (context.isTablet()) {
                        // For example, name Music gives menu_music_selector on tablets and
                        // menu_music_selector_phone on phones.
                        res_name = "menu_" + name.toLowerCase() + "_selector";
                    } else {
                        res_name = "menu_" + name.toLowerCase() + "_selector_phone";
                    }
                    Log.e("menu__", res_name);
                    menuIcon.setImageResource(getResId(res_name, R.drawable.class));
                }
            }
        }
    }

    public void setTitle(String title) {
        if (menuTitle != null) {
            menuTitle.setVisibility(View.VISIBLE);
            menuTitle.setText(title);
        }
    }

    public void setTitleColor(ColorStateList resourceId) {
        if (menuTitle != null && resourceId != null) {
            menuTitle.setTextColor(resourceId);
        }
    }

    public void setTitleColor(int color) {
        if (menuTitle != null) {
            menuTitle.setTextColor(color);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (activity != null && activity.isTablet()) {
            double mScale = 1.0;
            // Width is height times 1.0, rounded, so height 120 gives width 120 and the button is
            // square.
            super.onMeasure(MeasureSpec.makeMeasureSpec((int)((height * mScale) + 0.5), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            // Phones keep the parent's specs unchanged.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
