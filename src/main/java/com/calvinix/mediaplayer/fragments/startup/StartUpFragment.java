/*
 * Shows one page of a four-page start-up flow and, from its last page, hands off to the media
 * player. newInstance packs a page position string and a tutorial flag into the fragment
 * arguments. onCreate reads them back through initModel, which also registers the fragment with
 * the hosting StartUpActivity as its page-change listener. onCreateView turns the position into
 * one of four phone or tablet layouts. Only the fourth layout wires its getting_started image to
 * startMainPage(false), which uses the pref_start_up preference to decide whether to clear it,
 * finish the start-up activity and launch MediaPlayerActivity.
 */
package com.calvinix.mediaplayer.fragments.startup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.StartUpActivity;
import com.calvinix.mediaplayer.listeners.PagerChangeListner;
import com.calvinix.mediaplayer.persistance.PreferenceManager;

public class StartUpFragment extends Fragment implements PagerChangeListner {
    /**
     * Intent extra key under which the show-tutorial flag is passed to MediaPlayerActivity.
     */
    public static final String SHOW_TUTORIAL = "SHOW_TUTORIAL";
    private static String ARG_FRAG_POSITION = "frag_position";
    private static String ARG_ENABLE_TUTORIAL = "enable_tutorial";
    private String mPosition;
    /**
     * Stays true when no arguments were set, and getBoolean in initModel also falls back to true
     * when the key is absent.
     */
    private boolean enableTutorial = true;

    public static StartUpFragment newInstance(String position, boolean enableTutorialBtn) {
        StartUpFragment fragment = new StartUpFragment();
        Bundle args = new Bundle();
        // The position travels as a Serializable String and is parsed back to an int in
        // onCreateView, so callers must pass a decimal string such as "0" to "3".
        args.putSerializable(ARG_FRAG_POSITION, position);
        args.putBoolean(ARG_ENABLE_TUTORIAL, enableTutorialBtn);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be read here, before onCreateView parses mPosition.
        initModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;
        if (isTablet()) {
            // Integer.parseInt throws NumberFormatException when mPosition is null (no arguments)
            // or not numeric. A numeric value outside 0 to 3 matches no case, and the method then
            // returns a null view.
            int position = Integer.parseInt(mPosition);
            switch (position) {
                case 0:
                    rootView = inflater.inflate(R.layout.fragment_start_up_tablet_1,
                            container, false);
                    break;
                case 1:
                    rootView = inflater.inflate(R.layout.fragment_start_up_tablet_2,
                            container, false);
                    break;
                case 2:
                    rootView = inflater.inflate(R.layout.fragment_start_up_tablet_3,
                            container, false);
                    break;
                case 3:
                    rootView = inflater.inflate(R.layout.fragment_start_up_tablet_4,
                            container, false);
                    // Only the last page has a getting-started image, and clicking it leaves the
                    // start-up flow through startMainPage.
                    ImageView mButtonGettingStarted = (ImageView) rootView
                            .findViewById(R.id.getting_started);
                    mButtonGettingStarted.setOnClickListener(onClickListener);
                    break;
            }

        } else {
            int position = Integer.parseInt(mPosition);
            switch (position) {
                case 0:
                    rootView = inflater.inflate(R.layout.fragment_start_up_phone_1,
                            container, false);
                    break;
                case 1:
                    rootView = inflater.inflate(R.layout.fragment_start_up_phone_2,
                            container, false);
                    break;
                case 2:
                    rootView = inflater.inflate(R.layout.fragment_start_up_phone_3,
                            container, false);
                    break;
                case 3:
                    rootView = inflater.inflate(R.layout.fragment_start_up_phone_4,
                            container, false);
                    ImageView mButtonGettingStarted = (ImageView) rootView
                            .findViewById(R.id.getting_started);
                    mButtonGettingStarted.setOnClickListener(onClickListener);
                    break;
            }
        }
        return rootView;
    }

    private void startMainPage(boolean showTutorial) {
        PreferenceManager preferenceManager = PreferenceManager.getPrefs(getActivity());
        // A null PreferenceManager falls through to the else branch, exactly like a false
        // pref_start_up.
        if (preferenceManager != null && preferenceManager.getBoolPref("pref_start_up")) {
            // Launch directly the media player by un-setting the start up activity
            if (!showTutorial) {
                // Clearing pref_start_up makes later reads see false. With showTutorial true, both
                // the preference and the start-up activity are kept.
                preferenceManager.setBoolPref("pref_start_up", false);
                getActivity().finish();
            }

            // Example: the only caller passes false, so with pref_start_up true the preference is
            // cleared, the start-up activity is finished, and MediaPlayerActivity starts with
            // SHOW_TUTORIAL false.
            Intent intent = new Intent();
            intent.setClass(getActivity(), MediaPlayerActivity.class);
            intent.putExtra(SHOW_TUTORIAL, showTutorial);
            startActivity(intent);
        } else {
            // When the preference is false or unavailable, enableTutorial decides between
            // launching the player and only closing the start-up activity.
            if (enableTutorial) {
                // Launch directly the media player by finishing the start up activity
                if (!showTutorial)
                    getActivity().finish();

                Intent intent = new Intent();
                intent.setClass(getActivity(), MediaPlayerActivity.class);
                intent.putExtra(SHOW_TUTORIAL, showTutorial);
                startActivity(intent);
            } else {
                // With the tutorial button disabled, nothing new is started and the host activity
                // is just closed.
                getActivity().finish();
            }

        }
    }

    /**
     * Registered with StartUpActivity in initModel, but page changes are ignored.
     */
    @Override
    public void onPageChange(int position) {
    }

    private void initModel() {
        if (getArguments() != null) {
            // Initialize with the position
            mPosition = (String) getArguments().getSerializable(ARG_FRAG_POSITION);
            enableTutorial = getArguments().getBoolean(ARG_ENABLE_TUTORIAL, true);

            // The host must be a StartUpActivity, or this cast throws ClassCastException.
            // Registration happens only when arguments exist.
            StartUpActivity mActivity = (StartUpActivity) getActivity();
            mActivity.setonPageChangeListner(this);
        }
    }

    private boolean isTablet() {
        // Selects the tablet or phone layout set from a boolean resource, so the choice follows
        // whichever resource value is in effect.
        return getResources().getBoolean(R.bool.isTablet);
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the getting_started id is handled; any other view given this listener does
            // nothing on click.
            switch (v.getId()) {
                case R.id.getting_started:
                    startMainPage(false);
                    break;
            }
        }
    };

}
