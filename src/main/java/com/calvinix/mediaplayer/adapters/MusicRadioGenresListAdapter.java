/*
 * Shows radio genres as list rows, reusing recycled rows through a holder stored in each row's
 * tag. getView inflates or recycles a row, then loadView sets the genre title, the highlight
 * colors for the row at selectedIndex and, once a favourites count has been set, the count on the
 * first row. selectedIndex and setFavouritesCount only store values, so the caller must refresh
 * the list for a change to appear.
 */
package com.calvinix.mediaplayer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.customviews.ZTVTextView;
import com.calvinix.mediaplayer.model.RadioGenre;

import java.util.ArrayList;

public class MusicRadioGenresListAdapter extends ArrayAdapter<RadioGenre> {

    Context mContext;
    ArrayList<RadioGenre> radioGenres;
    LayoutInflater layoutInflater;


    /**
     * -1 means no count has been given, and then the first row shows no count.
     */
    private int noOfFavourites = -1;

    public MusicRadioGenresListAdapter(Context context, int resource, ArrayList<RadioGenre> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.radioGenres = objects;

        this.layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Public and set directly by callers; the starting -1 matches no position, so no row is
     * highlighted until it is set.
     */
    public int selectedIndex = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled row already carries its holder, so findViewById runs only once per inflated
        // row.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.music_radio_genre_item, null);
            holder = new ViewHolder();
            holder.textView = (ZTVTextView) convertView.findViewById(R.id.music_radio_genre_item_text);
            holder.txtFavourites = (ZTVTextView) convertView.findViewById(R.id.txt_favourites);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        loadView(holder,position,convertView);
        return convertView;

    }

    private void loadView(ViewHolder holder , int position,View convertView){

        try {
            // An id of 0 selects the genre's local title; any other id is used as a string
            // resource id, narrowed to int by the cast.
            if (radioGenres.get(position).id==0) {
                holder.textView.setText(radioGenres.get(position).getLocalTitle());
            } else {
                holder.textView.setText(mContext.getResources().getString((int)radioGenres.get(position).id));
            }
        }catch (Exception e){
            holder.textView.setText(radioGenres.get(position).getLocalTitle());
        }

        // Colors are set on both branches because a recycled row keeps the colors from its
        // previous position.
        if(position == selectedIndex){
            holder.textView.setTextColor(Color.WHITE);
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.proximus_dark_purple));
            holder.textView.setTextColor(mContext.getResources().getColor(R.color.white));
        }else{
            holder.textView.setTextColor(mContext.getResources().getColor(R.color.textAppColorTitle));
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.proximus_lighter_purple));
        }

        // Only position 0 shows the count, for example a count of 5 shows "(5)"; other rows clear
        // the text so a recycled first row does not carry the count elsewhere.
        if(noOfFavourites!=-1 && position == 0){
            holder.txtFavourites = (ZTVTextView)convertView.findViewById(R.id.txt_favourites);
            holder.txtFavourites.setText("("+noOfFavourites+")");
            holder.txtFavourites.setVisibility(View.VISIBLE);
        }else {

            if(holder.txtFavourites!=null)
            holder.txtFavourites.setText("");
        }
    }

    public void setFavouritesCount(int favourites){
        this.noOfFavourites = favourites;
    }



    /**
     * Caches the looked-up child views of one inflated row so rebinding skips the view lookups.
     */
    private static class ViewHolder {
        public TextView textView;
        public TextView txtFavourites;
        public int position;
    }


}
