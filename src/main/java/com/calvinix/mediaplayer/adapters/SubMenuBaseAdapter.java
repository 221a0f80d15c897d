/*
 * Supplies grid cells for a submenu of MenuItem entries, each with a title, a Picasso-loaded image
 * and a highlight. The id of the last selected item is read from PreferenceManager in the
 * constructor and again on every notifyDataSetChanged, and getView highlights the matching cell
 * outside edit mode. Positions 0 to 2 get fixed styling that depends on edit mode, and the ids
 * "-1", "-2" and "-4" get bundled drawables instead of their imageURL. Cells are dimmed while
 * ConnectionStatus reports offline.
 */
package com.calvinix.mediaplayer.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.customviews.SquareImageView;
import com.calvinix.mediaplayer.model.ConnectionStatus;
import com.calvinix.mediaplayer.model.MenuItem;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.Colors;
import com.calvinix.mediaplayer.utils.FinalVariables;

import java.util.ArrayList;

public class SubMenuBaseAdapter extends BaseAdapter {

    private PreferenceManager prefs;
    /**
     * Refreshed in notifyDataSetChanged, so the highlight follows the stored preference without
     * recreating the adapter.
     */
    private String lastSelectedItemID;

    private ArrayList<MenuItem> menuItems;
    private LayoutInflater inflater;
    private Context mContext;
    private MediaPlayerActivity mediaPlayerActivity;
    /**
     * Changed through enableEditMode. Cells restyle only after the next notifyDataSetChanged.
     */
    private boolean isEditMode = false;

    private boolean isTablet = false;
    /**
     * Target width and height in pixels for URL images: 512 on tablets and 256 otherwise.
     */
    private int iconSize = 512;
    private Resources res;


    public SubMenuBaseAdapter(Context context, ArrayList<MenuItem> menuItems) {
        mContext = context;
        prefs = PreferenceManager.getPrefs(mContext);
        lastSelectedItemID = prefs.getSelectedSubmenuItemId();
        // Throws ClassCastException unless the context is a MediaPlayerActivity.
        mediaPlayerActivity = (MediaPlayerActivity) mContext;
        this.menuItems = menuItems;
        this.isTablet = mContext.getResources().getBoolean(R.bool.isTablet);

        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.iconSize = isTablet ? 512 : 256;

        res = context.getResources();
    }


    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }

    /**
     * Returns 0 for every row, so ids cannot tell cells apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public void notifyDataSetChanged() {
        // The preference is reread before calling super so the redraw it triggers uses the new
        // value.
        lastSelectedItemID = prefs.getSelectedSubmenuItemId();
        super.notifyDataSetChanged();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh;

        // A fresh cell is inflated, and its view lookups are cached in the tag. A recycled cell
        // reuses that holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.submenu_item, null);

            vh = new ViewHolder();

            vh.txtMenuTitle = (TextView) convertView.findViewById(R.id.cell_text);

            vh.ivItemHighlight = (ImageView) convertView.findViewById(R.id.highlight_lastselected_imageview);
            vh.noInternetConnection = (ImageView) convertView.findViewById(R.id.fade_internet_lost);
            vh.ivMenuImage = (SquareImageView) convertView.findViewById(R.id.cell_image);
            vh.editSelectedView = convertView.findViewById(R.id.edit_selected_view);
            // Keeps the layout's own image background so each bind can undo backgrounds set for
            // another position.
            vh.defaultImageBackground = vh.ivMenuImage.getBackground();

            convertView.setTag(vh);

        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        MenuItem menuItem = (MenuItem) getItem(position);

        vh.txtMenuTitle.setText(menuItem.name);

        vh.txtMenuTitle.setTag(menuItem.id);
        // Recycled cells may still show the edit-selected marker, so it is hidden first and shown
        // again only for SELECTED items in edit mode.
        vh.editSelectedView.setVisibility(View.GONE);
        // The image background is restored to the layout default; the rules below set it again where needed.
        vh.ivMenuImage.setBackgroundDrawable(vh.defaultImageBackground);

        // 20 dp in pixels; at a density of 2.0 this gives 40 px of padding on every side of the
        // "-2" and "-4" icons.
        int translate = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());

        // On phones the title color is also set for every cell. On tablets only the padding
        // changes.
        if (!isTablet) {

            if (menuItem.id.equals("-2") || menuItem.id.equals("-4")) {
                vh.ivMenuImage.setPadding(translate, translate, translate, translate);
                vh.txtMenuTitle.setTextColor(mContext.getResources().getColor(R.color.proximus_lighter_dark_purple));
            } else {
                vh.txtMenuTitle.setTextColor(mContext.getResources().getColor(R.color.white));
                vh.ivMenuImage.setPadding(0, 0, 0, 0);
            }

        } else {
            if ((menuItem.id.equals("-2") || menuItem.id.equals("-4"))) {
                vh.ivMenuImage.setPadding(translate, translate, translate, translate);
            } else {
                vh.ivMenuImage.setPadding(0, 0, 0, 0);
            }

        }


        // Picks the image by id. The position rules below override it at position 0.
        if (menuItem.id.equals("-1")) {
            loadDrawable(vh.ivMenuImage, R.drawable.default_highlights);
        } else if (menuItem.id.equals("-2")) {
            loadDrawable(vh.ivMenuImage, R.drawable.add_favorites_tablet);
        } else if (menuItem.id.equals(("-4"))) {
            loadDrawable(vh.ivMenuImage, R.drawable.add_category_tablet);
        } else {
            loadDrawable(vh.ivMenuImage, menuItem.imageURL);
        }

        if (!isEditMode) {//show highlight on the last selected item
            vh.ivItemHighlight.setVisibility((lastSelectedItemID != null && menuItem.id.equals(lastSelectedItemID)) ? View.VISIBLE : View.GONE);
            // An alpha of 204 out of 255 gives the highlight about 80 percent opacity.
            vh.ivItemHighlight.getBackground().setAlpha(204);
        } else {
            vh.ivItemHighlight.setVisibility(View.GONE);
        }

        if (isEditMode) {
            // In edit mode, position 0 becomes the "done" cell, position 1 has a transparent
            // title, and position 2 is shown selected with a tinted title. Later positions reflect
            // menuItemType.
            if (position == 0 || position == 1 || position == 2) { //fixed leading items
                if (position == 1) { //hide first category icon
                    vh.txtMenuTitle.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                } else if (position == 0) {
                    //Edit done
                    loadDrawable(vh.ivMenuImage, R.drawable.done_category_tablet);
                    setBackGround(vh.ivMenuImage, R.drawable.menu_bg_curved_lighter_dark_purple);
                    vh.txtMenuTitle.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                    vh.txtMenuTitle.setText(mContext.getResources().getString(R.string.internet_videos_done_categories));
                } else {
                    vh.txtMenuTitle.setSelected(true);
                    vh.txtMenuTitle.setBackgroundColor(Colors.colorWithAlpha(mContext.getResources().getColor(R.color.textAppColorTitle), 60));
                }

            } else {
                vh.txtMenuTitle.setBackgroundResource(R.drawable.submenu_item_selector);

                if (menuItem.menuItemType == MenuItem.MenuItemType.SELECTED) {
                    // selected
                    vh.txtMenuTitle.setSelected(true);
                    vh.editSelectedView.setVisibility(View.VISIBLE);
                    vh.editSelectedView.getBackground().setAlpha(204);
                } else {
                    vh.txtMenuTitle.setSelected(false);
                }
            }

        } else {
            // Outside edit mode, position 0 always becomes the "add categories" cell, whatever its
            // own id and image.
            if (position == 0) { //add category icon
                loadDrawable(vh.ivMenuImage, R.drawable.add_category_tablet);
                setBackGround(vh.ivMenuImage, R.drawable.menu_bg_curved_lighter_dark_purple);
                vh.txtMenuTitle.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                vh.txtMenuTitle.setText(mContext.getResources().getString(R.string.internet_videos_add_categories));
            } else if (position == 1) { //hide first category icon
                setBackGround(vh.ivMenuImage, R.drawable.menu_bg_curved_lighter_dark_purple);
                vh.txtMenuTitle.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));

            } else if (position == 2) {
                vh.txtMenuTitle.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            } else {
                vh.txtMenuTitle.setBackgroundResource(R.drawable.submenu_item_selector);
                vh.txtMenuTitle.setSelected(menuItem.menuItemType != MenuItem.MenuItemType.SELECTED);

                // This overrides the state set just above, so outside edit mode only the last
                // selected id leaves the title selected.
                if (lastSelectedItemID != null && menuItem.id.equals(lastSelectedItemID)) {
                    vh.txtMenuTitle.setSelected(true);
                } else {
                    vh.txtMenuTitle.setSelected(false);
                }
            }
        }

        // Runs after the position rules, so the "-2" cell gets the purple background wherever it
        // sits.
        if (menuItem.id.equals("-2")) { //add favorites icon
            setBackGround(vh.ivMenuImage, R.drawable.menu_bg_curved_lighter_dark_purple);
        }

        // The whole cell drops to 40 percent opacity when offline. It is set back to full for
        // recycled cells.
        if (!ConnectionStatus.get().isOnline()) {
            convertView.setAlpha(0.4f);
        } else {
            convertView.setAlpha(1.0f);
        }

        return convertView;
    }

    private void loadDrawable(ImageView imageView, int id) {
        // The same resource serves as placeholder and error image, so the cell shows no other
        // picture while it loads.
        Picasso.with(mContext).load(id).placeholder(id).error(id).into(imageView);
    }

    private void loadDrawable(ImageView imageView, String url) {
        // An empty URL is passed as null, so Picasso shows the placeholder without making a
        // request. centerCrop needs the resize that follows.
        Picasso.with(mContext)
                .load(TextUtils.isEmpty(url) ? null : url)
                .centerCrop()
                .resize(iconSize, iconSize)
                .placeholder(R.drawable.placeholder_webvideo_2x)
                .error(R.drawable.placeholder_webvideo_2x)
                .into(imageView);
    }

    private void setBackGround(ImageView imageView, int id) {
        // setBackground exists only from JELLY_BEAN. Older devices take the deprecated call.
        if (FinalVariables.API < Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setBackgroundDrawable(mContext.getResources().getDrawable(id));
        } else {
            imageView.setBackground(mContext.getResources().getDrawable(id));
        }
    }

    /**
     * Stored in each cell's tag. defaultImageBackground holds the background from the original
     * inflation.
     */
    private static class ViewHolder {
        public TextView txtMenuTitle;
        public SquareImageView ivMenuImage;
        public ImageView ivItemHighlight, noInternetConnection;
        public View editSelectedView;
        public Drawable defaultImageBackground;
    }

    public void enableEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    public boolean isEditMode() {
        return isEditMode;
    }
}
