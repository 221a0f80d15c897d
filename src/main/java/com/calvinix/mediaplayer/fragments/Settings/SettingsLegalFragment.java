/*
 * Shows the terms and conditions in a WebView, loaded from a language-specific HTML file in the
 * app assets. The fragment registers with Actions in onCreate and unregisters in onDestroy.
 * onAttach fetches the PreferenceManager that loadText reads the stored language from. loadText
 * runs when the view is created and again on every LANGUAGE_CHANGED event. It picks the asset
 * file, installs a WebViewClient that sends http and https links to outside apps, and loads the
 * page.
 */
package com.calvinix.mediaplayer.fragments.Settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.fragments.ContextViewFragment;
import com.calvinix.mediaplayer.listeners.OnActions;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.Actions;

import java.util.Locale;

public class SettingsLegalFragment extends ContextViewFragment implements OnActions {
    /**
     * Argument key under which newInstance stores the id; the title parameter is not put into the
     * arguments.
     */
    private static final String ARG_POSITION = "VIEW_ID";

    private String []terms;

    private WebView termsAndConditionsView;
    private LinearLayout lytScrollChild;
    private TextView legalText;
    private View view;
    PreferenceManager preferenceManager;



    public static SettingsLegalFragment newInstance(String title, String id) {
        SettingsLegalFragment fragment = new SettingsLegalFragment();
        Bundle args = new Bundle();
        args.putString(ARG_POSITION, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroy, so onAction is called only between these two
        // lifecycle steps.
        Actions.addListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fetched on attach, which comes before onCreateView, so the first loadText can already
        // use the stored language.
        preferenceManager = PreferenceManager.getPrefs(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.settings_legal_fragment, container,
                false);
        termsAndConditionsView = (WebView) view
                .findViewById(R.id.terms_and_conditions_webview);

        loadText();

        return view;
    }

    @Override
    public void onDestroy() {
        Actions.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onAction(Actions.ActionEvent actionEvent) {
        // Only a language change reloads the page; null and every other event are ignored.
        if(actionEvent != null && actionEvent == Actions.ActionEvent.LANGUAGE_CHANGED){
            loadText();
        }
    }

    private void loadText(){
        Log.d("Settings", "Loadings leagal info");
        termsAndConditionsView.getSettings().setJavaScriptEnabled(true);
        // setAllowUniversalAccessFromFileURLs exists only from API 16 (Jelly Bean), so older
        // devices skip the call.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            termsAndConditionsView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }

        // The stored preference overrides the device locale when a PreferenceManager is present.
        // For example, a device locale of "fr" with a stored "nl" loads the Dutch file. If the
        // locale is null, language stays null and the English file is used.
        Locale current = Locale.getDefault();
        String language = null;
        if(current != null) {
            language = current.getLanguage();
            if (preferenceManager != null) {
                language = preferenceManager.getLanguage();
            }
        }

        // English is the fallback for a null language or any code not matched below, for example
        // "it".
        String url = "file:///android_asset/TermsAndConditions/termsandconditions_en.html";
        if(language != null){
            // The match ignores case, so "DE" and "de" both select the German file.
            if(language.equalsIgnoreCase("de")){
                url = "file:///android_asset/TermsAndConditions/termsandconditions_de.html";
            }else if(language.equalsIgnoreCase("es")){
                url = "file:///android_asset/TermsAndConditions/termsandconditions_es.html";
            }else if(language.equalsIgnoreCase("fr")){
                url = "file:///android_asset/TermsAndConditions/termsandconditions_fr.html";
            }else if(language.equalsIgnoreCase("nl")){
                url = "file:///android_asset/TermsAndConditions/termsandconditions_nl.html";
            }else if(language.equalsIgnoreCase("pt")){
                url = "file:///android_asset/TermsAndConditions/termsandconditions_pt.html";
            }else if(language.equalsIgnoreCase("tr")){
                url = "file:///android_asset/TermsAndConditions/termsandconditions_tr.html";
            }
        }
        // Open http and https links in an external viewer instead of the WebView
        termsAndConditionsView.setWebViewClient(new WebViewClient() {

             @Override
             public boolean shouldOverrideUrlLoading(WebView view, String url) {
                 boolean handled = false;
                 if(url != null) {
                     if (url.startsWith("http://") || url.startsWith("https://")) {
                         Context context = view.getContext();
                         Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                 .parse(url));
                         context.startActivity(intent);

                         handled = true;
                     }
                 }

                 return handled;
             }
        });
        // The client is installed before the load, so links followed from the page already go
        // through it.
        termsAndConditionsView.loadUrl(url);
    }
}
