package com.calvinix.mediaplayer.fragments.gallery;

import android.app.Fragment;

/**
 * The album level of the picture gallery. Its one member in use: the account whose albums are
 * open, which a Picasa contact search in PictureItemsFragment searches within.
 */
public class PictureAlbumsFragment extends Fragment {

	/** The open account, as a user name or its Picasa feed address; null when none is open. */
	public static String userAccName = null;
}
