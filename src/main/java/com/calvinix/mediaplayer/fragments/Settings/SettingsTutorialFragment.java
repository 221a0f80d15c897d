/*
 * Shows one help page, chosen by an int argument stored under "VIEW_ID". Position 0 builds
 * question-and-answer rows from two string arrays, and position 3 adds an HTML list of supported
 * devices with tappable links. Positions 1 and 2 set only the title. All generated views are
 * appended to the scroll container lytScrollChild, and each page also sets a sub-heading and a
 * screen title.
 */
package com.calvinix.mediaplayer.fragments.Settings;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.customviews.ZTVTextView;
import com.calvinix.mediaplayer.fragments.ContextViewFragment;
import com.calvinix.mediaplayer.model.AppContext;

public class SettingsTutorialFragment extends ContextViewFragment {

    TextView helpTextSubHeading;

    /**
     * Bundle key for the page index; newInstance writes it and onCreateView reads it.
     */
    private static final String ARG_POSITION = "VIEW_ID";


    String TAG = "SettingsTutorialFragment";

    View view;
    int position;

    private String[] questions;
    private String[] answers;
    private LinearLayout lytScrollChild;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.settings_tutorial_fragment, container, false);
        helpTextSubHeading = (TextView) view.findViewById(R.id.help_text_sub_heading);
        lytScrollChild = (LinearLayout) view.findViewById(R.id.lyt_scroll_child);
        questions = getResources().getStringArray(R.array.proximus_questions);
        answers = getResources().getStringArray(R.array.proximus_answers);
        // Expects arguments set by newInstance; a fragment built any other way has no bundle here.
        position = getArguments().getInt(ARG_POSITION);
        loadValue(position);

        return view;
    }


    private void loadValue(int position) {

        int title = 0;

        // An index outside 0 to 3 matches no case, so title stays 0 and no content is added.
        switch (position) {
            case 0:
                loadFAQ();
                title = R.string.faq;
                break;
            case 1:
                Log.e(TAG, "start tutorial");

                title = R.string.tutorial;
                break;
            case 2:
                Log.e(TAG, "connect tutorial ");
                title = R.string.how_to_connect;

                break;
            case 3:
                loadSupportedDevices();
                helpTextSubHeading.setText(Html.fromHtml(getString(R.string.help_supported_devices_sub_heading)));
                title = R.string.devices_supported;
                Log.e(TAG, "support devices");
                break;
        }
        // The title needs the host activity, so it is skipped while the fragment is detached.
        if(getActivity()!=null) {
            setTitle(AppContext.SETTINGS, getActivity(), false, title);
        }
    }


    public static SettingsTutorialFragment newInstance(int position){
        SettingsTutorialFragment fragment = new SettingsTutorialFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }
    private void loadFAQ(){
        helpTextSubHeading.setText(Html.fromHtml(getString(R.string.help_tutorials_faq_sub_heading)));
        Log.e(TAG,"mst freq asked questions");
        // Iterates over questions.length, so answers needs at least as many entries, otherwise
        // answers[i] throws.
        for(int i=0;i<questions.length;i++){
            ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ViewGroup.LayoutParams lparamsAnswer = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ZTVTextView textView = new ZTVTextView(getActivity());
            // The trailing newline leaves a blank line between a question and its answer row.
            textView.setText("Q: " + questions[i] + "\n");
            textView.setLayoutParams(lparams);
            textView.setTextColor(getResources().getColor(R.color.proximus_dark_purple));

            // Puts the "A: " tag and the answer side by side; both are WRAP_CONTENT, so the tag
            // stays as narrow as its text.
            LinearLayout  lytQuestion = new LinearLayout(getActivity());
            lytQuestion.setOrientation(LinearLayout.HORIZONTAL);
            ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lytQuestion.setLayoutParams(llp);

            ZTVTextView tvTag = new ZTVTextView(getActivity());
            tvTag.setText("A: ");
            tvTag.setLayoutParams(lparamsAnswer);
            tvTag.setTextColor(getResources().getColor(R.color.textDarkTitle));
            ZTVTextView tvQuestions = new ZTVTextView(getActivity());
            tvQuestions.setText(answers[i]+"\n");
            tvQuestions.setLayoutParams(lparamsAnswer);
            tvQuestions.setTextColor(getResources().getColor(R.color.textDarkTitle));
            // Adds 2dp of extra line spacing, converted to pixels for the screen; at density 2.0
            // that is 4px, with a multiplier of 1.
            tvQuestions.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()), 1);
            lytQuestion.addView(tvTag);
            lytQuestion.addView(tvQuestions);

            lytScrollChild.addView(textView);
            lytScrollChild.addView(lytQuestion);

        }
    }

    private void loadSupportedDevices(){
        ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ZTVTextView textView = new ZTVTextView(getActivity());
        textView.setText(Html.fromHtml(getString(R.string.help_supported_devices)));
        textView.setLayoutParams(lparams);
        textView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()), 1);
        // Without LinkMovementMethod, links parsed by Html.fromHtml would be drawn but could not
        // be tapped.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        lytScrollChild.addView(textView);

    }
}
