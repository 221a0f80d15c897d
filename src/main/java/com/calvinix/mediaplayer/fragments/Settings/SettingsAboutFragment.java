/*
 * Builds the about screen: it inflates the about layout, puts the about string in one text view
 * and restyles its opening characters, and fills a second text view with a version line. That line
 * joins a resource label, a fixed version number and a revision resource. The static factory
 * stores a title and a position in the argument bundle, which this class does not read back.
 */
package com.calvinix.mediaplayer.fragments.Settings;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.fragments.ContextViewFragment;

/**
 * This fragment displays the about text and version details.
 */
public class SettingsAboutFragment extends ContextViewFragment {
    TextView aboutText;
    TextView aboutVersion;
    private static final String ARG_TITLE = "title";
    private static final String ARG_POSITION = "position";
    View view;

    /***
     * Triggered when fragment view is created
     *
     * @param inflater           - inflater
     * @param container          - container
     * @param savedInstanceState - savedInstanceState
     * @return - view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(
                R.layout.settings_about_fragment, container, false);
        aboutText = (TextView) view.findViewById(R.id.about_txt);
        aboutVersion = (TextView) view.findViewById(R.id.about_version);
        aboutText.setText(R.string.settings_about);
        // The span copy is taken after the plain resource text is set, so the spans below apply to
        // that text; it must be at least 33 characters long or setSpan throws.
        Spannable WordtoSpan = SpannableStringBuilder.valueOf(aboutText.getText());
        String svnRevisionNo = "";
        String hardcodedVersion = "1.93";
        try {
            svnRevisionNo = this.getResources().getString(R.string.svn_revision_no);
            // For a revision string "512", the line reads the about_version label, a space, then
            // "1.93-R512".
            aboutVersion.setText(getActivity().getResources().getString(R.string.about_version) + " " + hardcodedVersion + "-R" + svnRevisionNo);
        } catch (Exception e) {
            // Any failure here, such as a missing resource, is only printed, so the version view
            // keeps its layout text while the about text below is still styled.
            e.printStackTrace();
        }


        // Colours characters 0 to 32 with the dark purple resource; the bold span below covers
        // only the first 22 of them.
        WordtoSpan.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.proximus_dark_purple)), 0, 33, 33);
        WordtoSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 22, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        aboutText.setText(WordtoSpan);

        return view;
    }

    /**
     * The arguments go into a bundle so the system can recreate the fragment with the same values.
     */
    public static SettingsAboutFragment newInstance(String title, String position) {
        SettingsAboutFragment fragment = new SettingsAboutFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }
}
