/*
 * Shows a placeholder menu page whose only content is the title and position passed in at
 * creation, and saves that position as the current context selection in preferences. newInstance
 * packs both values into the argument bundle. onCreate unpacks them. onCreateView then fills the
 * text view and writes the preference, in that order. The remaining base-class callbacks do
 * nothing here.
 */
package com.calvinix.mediaplayer.fragments.menu;

import android.app.Activity;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.listeners.MenuFragmentListener;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.GlobalAccess;
import com.calvinix.mediaplayer.utils.SearchEvent;

public class EmptyMenuFragment extends BaseContextViewFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_POSITION = "position";
    public static String menuItemId;
    private final String LOG_TAG = "PicturesMenuFragment";
    private String menuItemTitle;
    private String menuItemPosition;
    private PreferenceManager preferenceManager;
    private OnFragmentInteractionListener mListener;
    private MenuFragmentListener menuFragmentListener;
    private View mParentView = null;
    private FragmentManager fragmentManager;
    private GlobalAccess globalAccess = GlobalAccess.getInstance();

    /**
     * Values go through setArguments rather than the constructor so the framework can restore them
     * when it recreates the fragment with the empty constructor.
     */
    public static EmptyMenuFragment newInstance(String title, String position) {
        EmptyMenuFragment fragment = new EmptyMenuFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    public EmptyMenuFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null. The text view then reads "null null", and
        // Integer.parseInt in initControllers throws NumberFormatException.
        if (getArguments() != null) {
            menuItemTitle = getArguments().getString(ARG_TITLE);
            menuItemPosition = getArguments().getString(ARG_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // initViews reads menuItemTitle and menuItemPosition, so this relies on onCreate having
        // run first, which the fragment lifecycle ensures.
        mParentView = inflater.inflate(R.layout.menu_settings_content, container, false);
        initViews(mParentView);
        initControllers();
        loadData();
        return mParentView;
    }

    private void initViews(View parent) {
        TextView txtTest = (TextView) parent.findViewById(R.id.txtTestContent);
        txtTest.setText(menuItemTitle + " " + menuItemPosition);
    }

    private void initControllers() {
        preferenceManager = PreferenceManager.getPrefs(getActivity());
        // The position string must be a decimal integer: "3" stores context selection 3, and any
        // other text makes parseInt throw.
        preferenceManager.setContextSelection(Integer.parseInt(menuItemPosition));
        int containerHeight = (((MediaPlayerActivity) getActivity()).getContainerHeight());

    }

    private void loadData() {
    }

    private void triggerWebservice() {

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onSearch(SearchEvent searchEvent) {

    }

    @Override
    public void onDeviceChanged() {

    }


    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Splits the container height into three rows with four divider gaps. A container of 900 px
     * and a divider of 6 px give (900 - 24) / 3 = 292, with integer division dropping any
     * remainder.
     */
    private int calculateRowHeight() {
        int rowPadding = getActivity().getResources().getDimensionPixelSize(R.dimen.divider_size);
        int containerHeight = ((MediaPlayerActivity) getActivity()).getContainerHeight();
        return (containerHeight - (rowPadding * 4)) / 3;
    }

    /**
     * Same three-row split, but with only two gaps and a height the caller supplies: 900 and 6
     * give (900 - 12) / 3 = 296.
     */
    private int getRowHeight(int containerHeight){
        int rowPadding = getActivity().getResources().getDimensionPixelSize(R.dimen.divider_size);
        return (containerHeight - (rowPadding * 2)) / 3;
    }

    @Override
    public void enableSearchViewIfNeeded() {
    }

    @Override
    public void enableSubMenuEditMode(boolean value) {

    }

    @Override
    public void onPlaylistItemUpdate() {

    }

    @Override
    public void onMediaItemPlayed() {
    }

    @Override
    public void refreshListViews() {

    }

    @Override
    public void refreshViews() {

    }

    @Override
    public void onBackButtonPressed() {

    }

}
