/*
 * Runs the settings help page: a feedback form with email and description fields and a send
 * button, plus three text links. Typing a non-blank description enables the button. Sending passes
 * the trimmed texts to MicrologUtils.sendLog together with a Handler created on first use, then
 * clears the form. When that handler later gets a message, it shows the title, body and
 * neutral-button text from the message's bundle in a dialog. The links start StartUpActivity, open
 * the help URL in an outside viewer, or ask the host MediaPlayerActivity to open a sub menu, so
 * the host must be a MediaPlayerActivity.
 */
package com.calvinix.mediaplayer.fragments.Settings;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.StartUpActivity;
import com.calvinix.mediaplayer.dialogue.ExitDialogue;
import com.calvinix.mediaplayer.fragments.ContextViewFragment;
import com.calvinix.mediaplayer.utils.FinalVariables;
import com.calvinix.mediaplayer.utils.UrlUtilClass;
import com.dortelix.sdk.logging.MicrologUtils;

/**
 * Use the {@link SettingsHelpFragment#newInstance} factory method to create an
 * instance of this fragment.
 */
public class SettingsHelpFragment extends ContextViewFragment implements
        View.OnClickListener {
	private TextView txtWatchVideos;
	private TextView startTutTxt, faq;

	private static final String ARG_TITLE = "title";
	private static final String ARG_POSITION = "position";

	View view;
	View blankSpace;
	EditText editTextEmail;
	EditText editTextDescription;
	FragmentManager fragmentManager;
	MediaPlayerActivity mediaPlayerActivity;
	RelativeLayout relativeLayout;
	Button sendButton;
	Activity activity;
	/**
	 * Created on the first send and reused for every later send, so all replies go to this one
	 * instance.
	 */
	private MicrologHandler connectionHandler;

	/**
	 * Inflate the layout for this fragment
	 **/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.settings_help_page, container, false);
        fragmentManager = getFragmentManager();
		blankSpace = view.findViewById(R.id.blankSpace);
		editTextEmail = (EditText) view.findViewById(R.id.edt_txt_email);
		editTextDescription = (EditText) view
				.findViewById(R.id.edt_txt_description);
		activity = getActivity();
		// Throws ClassCastException if the host activity is not a MediaPlayerActivity; the
		// sub-menu link depends on this reference.
		mediaPlayerActivity = (MediaPlayerActivity) activity;
		relativeLayout = (RelativeLayout) view.findViewById(R.id.container);
		sendButton = (Button) view.findViewById(R.id.send_button);
		faq = (TextView) view.findViewById(R.id.mst_freq_asked_txt);

        startTutTxt = (TextView) view.findViewById(R.id.start_tut_txt);

        faq.setOnClickListener(this);


        startTutTxt.setOnClickListener(this);

        txtWatchVideos = (TextView) view.findViewById(R.id.txtWatchVideos);
        txtWatchVideos.setOnClickListener(this);

        // Let the description field scroll itself once it holds more than 9 lines
        editTextDescription.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the field holds more than 9 lines, the parent is asked not to intercept
				// touches, so drags scroll the text instead of the outer container; ACTION_UP
				// releases that request again.
				if (v.getId() == R.id.edt_txt_description) {
					if (editTextDescription.getLineCount() > 9) {
						v.getParent()
								.requestDisallowInterceptTouchEvent(true);
						// Masking strips the pointer index bits, so multi-touch action codes still
						// compare equal to ACTION_UP.
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_UP:
							v.getParent().requestDisallowInterceptTouchEvent(
									false);
							break;
						}
					}
				}

				// Returning false lets the EditText handle the event itself, which keeps cursor
				// placement and its own scrolling working.
				return false;
			}
		});
		editTextDescription.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s, int start,
					int before, int count) {
				// Only the description counts: "   " trims to empty and disables sending, and the
				// email may be empty.
				sendButton.setEnabled(!s.toString().trim().equals(""));
				// The colour is reset to white on every change, whether the button ends up enabled
				// or not.
				sendButton.setTextColor(getResources().getColor(
						R.color.white));

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		sendButton.setTextColor(getResources().getColor(R.color.white));
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A Handler built with no arguments binds to the Looper of the current thread,
				// which is the UI thread inside onClick, so replies are handled there.
				if (connectionHandler == null) {
					connectionHandler = new MicrologHandler();
				}
				MicrologUtils.sendLog(editTextDescription.getText().toString().trim(),
						editTextEmail.getText().toString().trim(),
						getActivity(), MicrologUtils.Type.ML, FinalVariables.Manufacturer,
						connectionHandler, true);
				// The form is cleared at once, without waiting for a reply; clearing the
				// description also runs onTextChanged, which disables the button again.
				editTextDescription.setText("");
				editTextEmail.setText("");
			}
		});

		return view;
	}

	public static SettingsHelpFragment newInstance(String title, String position) {
        SettingsHelpFragment fragment = new SettingsHelpFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Reads the keys "microlog_title", "microlog_message" and "microlog_neutral_message" from the
	 * message data and shows them through ExitDialogue.
	 */
	private class MicrologHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			// Any exception from reading the bundle or showing the dialog is printed and dropped,
			// so a failed reply never crashes the app.
			try {
				String messageTitle = msg.getData().getString("microlog_title");
				String messageDesc = msg.getData().getString("microlog_message");
				String messageNeutralText = msg.getData().getString("microlog_neutral_message");
				ExitDialogue exit = new ExitDialogue();
				exit.showMicrologDialogue((MediaPlayerActivity)getActivity(), messageTitle, messageDesc, messageNeutralText);

			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

    /**
     * Handles the three text links registered in onCreateView; any other id falls through the
     * switch and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.start_tut_txt:
                Intent i = new Intent(getActivity(),StartUpActivity.class);
                // Starts StartUpActivity with the extra "enable_tutorial" set to false.
                i.putExtra("enable_tutorial",false);
                startActivity(i);

                break;
            case R.id.mst_freq_asked_txt:
                i = new Intent(Intent.ACTION_VIEW);
                // The help URL goes out as an ACTION_VIEW intent, so whichever app handles that
                // URI opens it instead of this fragment.
                i.setData(Uri.parse(getHelpUrl()));
                startActivity(i);
                break;
            case R.id.txtWatchVideos:
                String title = getResources().getString(R.string.watch_videos);
                // Passes the localized title and the fixed id "-10" with flags true and false to
                // the host, which opens that sub menu.
                mediaPlayerActivity.onSubMenuItemSelected(title, "-10", true, false);

                break;

        }

    }
    /**
     *
     * @return Help URL
     */
    private String getHelpUrl(){
        return UrlUtilClass.getProximusHelpUrl();
    }
}
