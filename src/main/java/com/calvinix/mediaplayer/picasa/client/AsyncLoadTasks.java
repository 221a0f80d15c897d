package com.calvinix.mediaplayer.picasa.client;

import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.picasa.model.PicasaFeedUrl;
import com.calvinix.mediaplayer.utils.FolderSort;
import com.calvinix.mediaplayer.utils.PicasaModule;

import java.io.IOException;
import java.util.ArrayList;

public class AsyncLoadTasks extends CommonAsyncTask {

	/**
	 * Per task: run stores them on the new task just before execute, and doInBackground
	 * reads the values stored for this task.
	 */
	private String userId;
	private PicasaModule.PicasaStates picasaStates;
	private ArrayList<MediaFolder> mediaFolders;

	AsyncLoadTasks(PicasaModule picasaModule) {
		super(picasaModule);
	}

	@Override
	protected void doInBackground() throws IOException {

		// A null state, or one not handled below, leaves mediaFolders null, and onSuccess passes
		// that null on.
		if (picasaStates != null) {
			if (picasaStates == PicasaModule.PicasaStates.INITIAL) {
				// Default Folders
				PicasaFeedUrl.setFeedUrl(null);
				mediaFolders = picasaModule.getDefaultPicasaFolders();

			} else if (picasaStates == PicasaModule.PicasaStates.MY_CONTACTS
					|| picasaStates == PicasaModule.PicasaStates.CONTACTS) {
				// Contacts List or Album OR contacts album
				PicasaFeedUrl.setFeedUrl(null);
				// With no user id this lists contacts; with one it lists that user's albums,
				// newest order by date.
				if (userId == null) {
					mediaFolders = picasaModule
							.getGoogleContacts();
				} else {
					mediaFolders = picasaModule
							.showAlbums(userId);
					mediaFolders = FolderSort
							.getSortedAgainstDate(mediaFolders);
				}

			} else if (picasaStates == PicasaModule.PicasaStates.MY_PHOTOS) {

				// My Album
				PicasaFeedUrl.setFeedUrl(null);
				// The literal user "default" is passed in place of an id.
				mediaFolders = picasaModule
						.showAlbums("default");
				mediaFolders = FolderSort.getSortedAgainstDate(mediaFolders);
			}
		}
	}

	public ArrayList<MediaFolder> getMediaFolders() {
		return mediaFolders;
	}

	@Override
	public void onSuccess() {
		picasaModule.onTaskComplete(getMediaFolders());
	}

	public static void run(PicasaModule picasaModule,
			PicasaModule.PicasaStates picasaListType, String userID) {
		// Must be set before execute, since doInBackground reads these fields on the worker
		// thread.
		AsyncLoadTasks task = new AsyncLoadTasks(picasaModule);
		task.userId = userID;
		task.picasaStates = picasaListType;
		task.execute();
	}

}
