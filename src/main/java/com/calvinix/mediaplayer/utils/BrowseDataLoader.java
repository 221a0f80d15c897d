/*
 * Routes browse requests for the selected media source to that source's loader and passes the
 * loaders' results to a single LoaderCallBack. load(id) switches on the source fixed at
 * construction, and each branch starts asynchronous work whose callbacks map onto onLoading,
 * onSuccess and onFailiure. onFolderClick and load(id, parentId, title) record the current title,
 * parent and content id before dispatching, and the loaders and paging code read those fields
 * later. loadMoreData relies on state left by an earlier load: the YouTube or cloud module, the
 * Picasa feed, or the Flickr page counters and contentId. onActivityResult and onResume finish
 * sign-in flows that leave the activity, namely Flickr OAuth callbacks and Facebook cancellation.
 */
package com.calvinix.mediaplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.googlecode.flickrjandroid.oauth.OAuth;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.fbalbum.FacebookBase;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.calvinix.mediaplayer.flickr.FlickrBase;
import com.calvinix.mediaplayer.flickr.FlickrTaskCompletedInterface;
import com.calvinix.mediaplayer.flickr.GetOAuthTokenTask;
import com.calvinix.mediaplayer.flickr.LoadPhotoStreamTask;
import com.calvinix.mediaplayer.flickr.LoadPhotoTask;
import com.calvinix.mediaplayer.flickr.OAuthTask;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.FlickrImageBaseResponse;
import com.calvinix.mediaplayer.model.FlickrPhotoStreamResponse;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.picasa.model.PicasaFeedUrl;
import com.calvinix.mediaplayer.util_displayimage.AsyncTask;
import com.calvinix.mediaplayer.utils.http.MediaAsyncTask;

import java.util.ArrayList;
import java.util.Stack;

public class BrowseDataLoader {

	/**
	 * Receiver for all loader results; loadMore is true when the folder is a further page to
	 * append and false for a fresh listing, and onSuccess can receive a null folder, for example
	 * when no further page exists.
	 */
	public interface LoaderCallBack {
		public void onLoading(boolean loadMore);

		public void onSuccess(MediaFolder mediafolders, boolean loadMore);

		public void onFailiure(String error);
	}

	private LoaderCallBack loaderCallBack;
	private Source mSource;
	private Context mContext;
	private Activity mActivity;
	/**
	 * Titles pushed by onFolderClick in click order, read by callers through getFolders.
	 */
	private Stack<String> folders = new Stack<String>();
	private AppContext appcontext;
	private Stack<String> mCurrentPath = new Stack<String>();
	/**
	 * Set by onActivityResult when Facebook returns a cancelled result; onResume reports it once
	 * and clears it.
	 */
	private boolean isCancelled = false;
	private String currentFolder;
	private boolean isFlickrContact = false;
	/**
	 * Parent id handed to YouTubeModule on each YouTube load.
	 */
	private String parentId = null;
	/**
	 * Id of the folder being shown; loadMoreFlickrData uses it to decide whether and what to page.
	 */
	private String contentId = null;
	/**
	 * Media type filters set by applyFilter; loadLocalData reads the video and image flags when
	 * listing local media.
	 */
	boolean loadVideo = true, loadImages = true, loadMusic = true;
	private String feedId = null;
	private PicasaModule picasaModule;
	PreferenceManager preferenceManager;
	/**
	 * Flickr paging: up to 100 items per request; the page number is 1-based, reset to 1 on each
	 * fresh item load and advanced by loadMoreFlickrData.
	 */
	private int FLICKR_FETCH_PER_PAGE = 100;
	private int FLICKR_PAGE_COUNT = 1;
	YouTubeModule youTubeModule;
	private PicasaModule.PicasaStates picasaType;
	private ProximusModule proximusModule;
	/**
	 * Item count reported by the latest Flickr item load; loadMoreFlickrData derives the number of
	 * pages from it.
	 */
	private int totalFlickerItems = 0;

	public static final String TAG = "BrowseDataLoader";

	/**
	 * The context is cast to Activity here, so it must be an Activity; isFlickrContact makes every
	 * Flickr id load as albums instead of photos.
	 */
	public BrowseDataLoader(AppContext appcontext, Context mContext2,
			Source mSelectedMedia, LoaderCallBack loaderCallBack,
			boolean isFlickrContact) {
		this.loaderCallBack = loaderCallBack;
		this.appcontext = appcontext;
		mContext = mContext2;
		mActivity = (Activity) mContext;
		mSource = mSelectedMedia;
		this.isFlickrContact = isFlickrContact;
		preferenceManager = PreferenceManager.getPrefs(mContext);
	}

	public Stack<String> getFolders() {

		return this.folders;
	}

	/**
	 * Only Picasa uses totalItemsCount; cloud and web continue through the module created by the
	 * last load and do nothing if no load has run yet.
	 */
	public void loadMoreData(int page, int totalItemsCount) {
		if (mSource == Source.CLOUD) {
			if (proximusModule != null) {
				proximusModule.loadMore();
			}
		} else if (mSource == Source.WEB) {
			if (youTubeModule != null) {
				youTubeModule.loadMore(ytCallBack);
			}
		} else if (mSource == Source.PICASA) {
			loadMorePicasaAlbums(totalItemsCount);
		} else if (mSource == Source.FLICKR) {
			loadMoreFlickrData();
		}
	}

	/*
	 * !--------------------------------- Picasa -----------------------------
	 * ------------------
	 */

	private void loadMorePicasaAlbums(int totalItemsCount) {
		// The next page starts one past the items already shown, so with 25 items loaded the feed
		// is requested from entry 26; a null link means no more pages and is reported as
		// onSuccess(null, true).
		String nextLink = PicasaFeedUrl.getFeedUrl(String
				.valueOf(totalItemsCount + 1));
		if (nextLink != null) {
			new LoadMorePicasaAlbumsTask().execute(nextLink);
		} else {
			loaderCallBack.onSuccess(null, true);
		}
	}

	public void applyFilter(boolean loadVideo, boolean loadImages,
			boolean loadMusic) {
		this.loadVideo = loadVideo;
		this.loadImages = loadImages;
		this.loadMusic = loadMusic;
	}

	/**
	 * The title is kept for the local and Picasa loaders, which pass currentFolder on, and the id
	 * for Flickr paging.
	 */
	public void onFolderClick(MediaFolder mediaFolder) {
		this.folders.push(mediaFolder.getTitle());
		currentFolder = mediaFolder.getTitle();
		contentId = mediaFolder.getId();
		load(mediaFolder.getId());
	}

	public void loadRoot() {

		getRootFolder();
		// A null id makes each source's loader take its root branch.
		load(null);
	}

	public void load(String id, String parentId, String title) {
		this.currentFolder = title;
		this.parentId = parentId;
		this.contentId = id;
		load(id);
	}

	/**
	 * The source is fixed at construction, so every call on one instance goes to the same loader.
	 */
	public void load(String id) {

		switch (mSource) {
		case FLICKR:
			loadFlickerData(id);
			break;
		case LOCAL:
			loadLocalData(id);
			break;
		case DLNA:
			loadDlnaData(id);
			break;
		case FACEBOOK:
			loadFacebookData(id);
			break;
		case SMB:
			loadSmbData(id);
			break;
		case CLOUD:
			loadCloudData(id);
			break;
		case PICASA:
			loadPicasaData(id);
			break;
		case WEB:
			loadYoutubeData(id);
			break;
		}
	}

	private void loadSmbData(String id) {

	}

	/*
	 * !--------------------------------- Youtube
	 * -----------------------------------
	 */

	private void loadYoutubeData(String id) {

		// A fresh module per load replaces the one loadMoreData uses, so load-more always
		// continues the latest listing.
		youTubeModule = new YouTubeModule(appcontext, mContext, id, parentId);
		if (id == null) {
			youTubeModule
					.loadYoutubeRoot(new YouTubeModule.LoaderCallback() {

						@Override
						public void onLoading(boolean loadMore) {

							loaderCallBack.onLoading(loadMore);

						}

						@Override
						public void onSuccess(MediaFolder mediafolders,
								boolean loadMore) {
							loaderCallBack.onSuccess(mediafolders, loadMore);
						}

						@Override
						public void onFailiure(String message) {
							loaderCallBack.onFailiure(message);
						}
					});
		} else {
			youTubeModule.loadYoutubeData(ytCallBack);
		}
	}

	/**
	 * Pass-through shared by non-root YouTube loads and YouTube load-more.
	 */
	YouTubeModule.LoaderCallback ytCallBack = new YouTubeModule.LoaderCallback() {

		@Override
		public void onLoading(boolean loadMore) {
			loaderCallBack.onLoading(loadMore);

		}

		@Override
		public void onSuccess(MediaFolder mediafolders, boolean loadMore) {
			loaderCallBack.onSuccess(mediafolders, loadMore);

		}

		@Override
		public void onFailiure(String message) {
			loaderCallBack.onFailiure(message);

		}
	};

	// ------------------------------------- PICASA --------------------------

	public void setPicasaState(PicasaModule.PicasaStates type) {
		this.picasaType = type;
	}

	private void loadPicasaData(String id) {

		// The My Photos and My Contacts entries are top-level lists rather than feeds, so clearing
		// feedId sends them to album loading.
		feedId = id;
		if (id != null
				&& (id.equals(PicasaModule.PICASA_MY_PHOTOS) || id
						.equals(PicasaModule.PICASA_MY_CONTACTS))) {
			feedId = null;
		}
		// Search mode takes priority over the id entirely.
		if (PicasaModule.getSearch()) {
			loadPicasaSearchResults(picasaType);
			return;
		} else {
			if (feedId == null) {
				loadPicasaAlbums();
			} else {

				// Inside a feed, the My Contacts state lists that contact's albums; every other
				// state loads the feed's items.
				if (picasaType != null
						&& picasaType == PicasaModule.PicasaStates.MY_CONTACTS) {
					loadPicasaAlbums();
				} else if (picasaType != null
						&& picasaType == PicasaModule.PicasaStates.CONTACTS) {
					loadPicasaItems(picasaType, feedId);

				} else {

					loadPicasaItems(picasaType, feedId);
				}
			}
		}
	}

	private void loadPicasaItems(PicasaModule.PicasaStates picasaType, String id) {
		// The module is created once and reused; which AppContext it gets depends on whichever
		// Picasa loader runs first.
		if (picasaModule == null) {
			picasaModule = new PicasaModule(mActivity, AppContext.GALLERY,
					mActivity.getPreferences(Context.MODE_PRIVATE));
		}
		// Records the feed before loading so that loadMorePicasaAlbums can later ask PicasaFeedUrl
		// for the next page of the same feed.
		PicasaFeedUrl.setFeedUrl(id);
		picasaModule.loadImageInTask(picasaType, id, currentFolder,
				new PicasaModule.CallBack() {

					@Override
					public void onLoading() {
						loaderCallBack.onLoading(false);

					}

					@Override
					public void onSuccess(MediaFolder mediafolders) {

						loaderCallBack.onSuccess(mediafolders, false);
					}
				});
	}

	private void loadPicasaAlbums() {

		if (picasaModule == null) {
			picasaModule = new PicasaModule(mActivity, AppContext.BROWSE,
					mActivity.getPreferences(Context.MODE_PRIVATE));
		}
		// A first visit with no state set starts from the initial album list.
		if (picasaType == null) {
			picasaType = PicasaModule.PicasaStates.INITIAL;
		}
		picasaModule
				.setOnPicasaListener(new PicasaModule.PicasaClientListener() {

					@Override
					public void onPicasaOath(Message msg) {
						// Authorization progress is shown to the receiver as an ordinary loading
						// state.
						loaderCallBack.onLoading(false);

					}

					@Override
					public void onAlbumLoaded(ArrayList<MediaFolder> albums) {
						// Albums are wrapped in a synthetic parent folder with id 0; a null list
						// yields that parent with no subfolders.
						MediaFolder mediaFolder = new MediaFolder("0", "Picasa");
						ArrayList<MediaFolder> mediaFolders = mediaFolder
								.getSubFolders();
						// The initial and My Contacts lists keep the server's order; other states
						// are sorted by FolderSort before delivery.
						if (picasaType == PicasaModule.PicasaStates.INITIAL
								|| picasaType == PicasaModule.PicasaStates.MY_CONTACTS) {
							if (albums != null) {

								mediaFolders.addAll(albums);
							}
							loaderCallBack.onSuccess(mediaFolder, false);
							return;
						}

						ArrayList<MediaFolder> sortedFolders = FolderSort
								.getSortedList(albums);
						if (sortedFolders != null) {
							mediaFolders.addAll(sortedFolders);
						}
						loaderCallBack.onSuccess(mediaFolder, false);
					}

					@Override
					public void onPhotosLoaded(ArrayList<MediaItem> pictures) {

					}

				});
		// Only the My Contacts state needs the feed id, to pick whose albums to query.
		if (picasaType == PicasaModule.PicasaStates.MY_CONTACTS) {
			picasaModule.queryPicasaAlbums(picasaType, feedId);
		} else {
			picasaModule.queryPicasaAlbums(picasaType, null);
		}
	}

	/**
	 * Results always arrive with loadMore false, so a search replaces the current listing.
	 */
	public void loadPicasaSearchResults(PicasaModule.PicasaStates picasaType) {
		if (picasaModule == null) {
			picasaModule = new PicasaModule(mActivity, appcontext,
					mActivity.getPreferences(Context.MODE_PRIVATE));
		}
		if (picasaModule != null) {
			picasaModule.loadSearchTask(picasaType,
					new PicasaModule.SearchCallBack() {

						@Override
						public void onLoading() {
							loaderCallBack.onLoading(false);

						}

						@Override
						public void onSuccess(MediaFolder mediafolders) {

							loaderCallBack.onSuccess(mediafolders, false);
						}
					});
		}

	}

	/**
	 * Result code 0 is Activity.RESULT_CANCELED; the failure is not reported here but from
	 * onResume once the activity is back in front.
	 */
	public void onActivityResult(Source mSelectedMedia,
			MediaPlayerActivity mediaPlayerActivity, int requestCode,
			int resultCode, Intent data) {

		if (mSelectedMedia == Source.FACEBOOK) {
			if (resultCode == 0) {
				isCancelled = true;
				Log.v("Facebook", "Operation cancelled");
			}
		}

	}

	/**
	 * A new module per load replaces the one used by loadMoreData, and any failure is reported
	 * with the fixed text Failed rather than the module's message.
	 */
	private void loadCloudData(String ID) {

		proximusModule = new ProximusModule(appcontext, mContext);
		if (ID == null) {
			proximusModule.loadRoot(new ProximusModule.LoaderCallback() {

				@Override
				public void onLoading(boolean loadMore) {

					if (loaderCallBack != null) {
						loaderCallBack.onLoading(loadMore);
					}

				}

				@Override
				public void onSuccess(MediaFolder list, boolean loadMore) {

					if (loaderCallBack != null) {
						loaderCallBack.onSuccess(list, loadMore);
					}

				}

				@Override
				public void onFailiure(String message) {

					if (loaderCallBack != null) {
						loaderCallBack.onFailiure("Failed");
					}

				}
			});
		} else {

			proximusModule.loadData(ID, new ProximusModule.LoaderCallback() {

				@Override
				public void onLoading(boolean loadMore) {

					if (loaderCallBack != null) {
						loaderCallBack.onLoading(loadMore);
					}

				}

				@Override
				public void onSuccess(MediaFolder list, boolean loadMore) {

					if (loaderCallBack != null) {
						loaderCallBack.onSuccess(list, loadMore);
					}

				}

				@Override
				public void onFailiure(String message) {

					if (loaderCallBack != null) {
						loaderCallBack.onFailiure("Failed");
					}

				}
			});
		}
	}

	private void loadFacebookData(String id) {
		if (id == null) {
			loadFacebookAlbums();
		} else {
			loadFacebookItems(id);
		}
	}

	/**
	 * The images-complete handler wraps the items in a folder with id 0; photos and videos
	 * themselves arrive through the listeners passed to requestPhotos and requestVideos.
	 */
	private void loadFacebookItems(final String id) {

		FacebookBase fbase;
		fbase = new FacebookBase();
		fbase.setFacebookRequestComplete(new FacebookBase.FacebookRequestComplete() {

			@Override
			public void onFaceBookAlbumComplete(ArrayList<MediaFolder> list) {

			}

			@Override
			public void onFaceBookImageComplete(ArrayList<MediaItem> list) {

				MediaFolder mediaFolder = new MediaFolder("0", "Flickr");
				ArrayList<MediaItem> mediaItems = mediaFolder.getMediaItems();
				mediaItems.addAll(list);
				loaderCallBack.onSuccess(mediaFolder, false);
			}
		});

		// The albums list's Videos folder lists the user's videos; any other id is a photo album.
		if (FacebookBase.VIDEO_FOLDER_ID.equals(id)) {
			loadFacebookVideos(fbase);
		} else {
			fbase.requestPhotos(id, new FacebookBase.FbMediaItemsListener() {
				@Override
				public void onMediaItemsCompleted(MediaFolder mediaFolder, boolean isLoadMore) {
					loaderCallBack.onSuccess(mediaFolder, isLoadMore);
				}
			});
		}

	}

	private void loadFacebookVideos(FacebookBase fbase) {
		fbase.requestVideos(new FacebookBase.VideoListener() {
			@Override
			public void onVideosCompleted(MediaFolder mediaFolder) {
				loaderCallBack.onSuccess(mediaFolder, false);
			}
		});
	}

	/** As the gallery does: without read permission a sign-in runs first. */
	private void loadFacebookAlbums() {
		// Loading is shown before any sign-in, so either the album result or a failure from
		// dissMissLoading ends it.
		showLoading();
		final FacebookBase fbase = new FacebookBase();
		final FacebookBase.FbAlbumListener albums = new FacebookBase.FbAlbumListener() {
			@Override
			public void onAlbumsCompleted(MediaFolder mediaFolder, boolean isLoadMore) {
				loaderCallBack.onSuccess(mediaFolder, isLoadMore);
			}
		};
		// With read permission already granted, albums are requested at once and no login screen
		// appears.
		if (fbase.isLoggedInWithReadPermission()) {
			fbase.requestAlbums(albums);
			return;
		}
		// Login errors pass the exception message on and a cancel passes a fixed text, both
		// through onFailiure on the UI thread.
		fbase.initLogInWithReadPermissions(mActivity, new FacebookBase.FbLoginListener() {
			@Override
			public void onLogin(LoginResult result) {
				fbase.requestAlbums(albums);
			}

			@Override
			public void onLoginError(FacebookException exception) {
				dissMissLoading(exception.getMessage());
			}

			@Override
			public void onLoginCancel() {
				dissMissLoading("Cancelled !");
			}
		}, CallbackManager.Factory.create());
	}

	/**
	 * The root, My Contacts and My Photos ids, and any id while browsing a contact, list albums;
	 * any other id loads that album's photos from page 1.
	 */
	private void loadFlickerData(String id) {

		if (id == null || id.equals(FlickrBase.FLICKR_MYCONTACTS_ID)
				|| id.equals(FlickrBase.FLICKR_MYPHOTOS_ID) || isFlickrContact) {
			loadFlickerAlbums(id);
		} else {
			loadFlickerItems(id, false);
		}

	}

	/**
	 * Load Albums through the API call
	 * 
	 * @param ID
	 */
	private void loadFlickerAlbums(String ID) {

		// FlickrBase is shared, and setting the listener replaces any earlier one, so only the
		// latest album request is reported.
		final FlickrBase fbase = FlickrBase.getInstance(mContext);
		fbase.setFlickrTaskCompletedInterface(new FlickrTaskCompletedInterface() {

			@Override
			public void onFlickerAlbumComplete(ArrayList<MediaFolder> list) {

				MediaFolder mediaFolder = null;
				try {
					// A null list is delivered as onSuccess(null, false).
					if (list != null) {

						mediaFolder = new MediaFolder("0", "Flickr");
						ArrayList<MediaFolder> mediaFolders = mediaFolder
								.getSubFolders();
						ArrayList<MediaFolder> sortedFolders = FolderSort
								.getSortedList(list);
						mediaFolders.addAll(sortedFolders);
						loaderCallBack.onSuccess(mediaFolder, false);
					} else {
						loaderCallBack.onSuccess(mediaFolder, false);
					}
				} catch (Exception e) {

					// If sorting or delivery throws, the albums are delivered unsorted in an
					// untitled folder.
					e.printStackTrace();
					mediaFolder = new MediaFolder();
					for (MediaFolder m : list) {
						mediaFolder.addFolder(m);
					}
					loaderCallBack.onSuccess(mediaFolder, false);
				}
			}
		});
		OAuth oauth = fbase.getOAuthToken();
		// Only a saved token that carries a user allows a direct load; otherwise OAuthTask starts
		// authorization, and onResumeFLICKR resumes the listing when the callback returns.
		if (oauth != null && oauth.getUser() != null) {
			fbase.load(ID, oauth);
		} else {
			OAuthTask mTask = new OAuthTask(mContext);
			mTask.execute();
		}
	}

	/**
	 * Load Items/Images through the API call
	 * 
	 * @param id
	 */

	private void loadFlickerItems(final String id, final boolean loadMore) {
		// A fresh load restarts at page 1 and shows loading; a load-more keeps the page already
		// advanced by loadMoreFlickrData and shows no full loading state.
		if (!loadMore) {
			FLICKR_PAGE_COUNT = 1;
			showLoading();
		}
		// The photostream is fetched by the signed-in user's id held in FlickrBase rather than by
		// album id.
		if (FlickrBase.FLICKR_PHOTOSTREAM_ID.equals(id)) {
			FlickrBase fInstance = FlickrBase.getInstance(mContext);
			String userId = fInstance.userId;
			fInstance.loadPhotoStreamThroughApiCall(userId,
					new LoadPhotoStreamTask.FlickrPhotoStreamLoadListener() {

						@Override
						public void onLoading() {

						}

						// Reports the caller's loadMore flag, not the listener's
						@Override
						public void onPhotoStreamLoaded(MediaFolder mediafolder, boolean hasMore,int from, int to) {
							// The reported item count becomes the total that loadMoreFlickrData
							// divides into pages.
							totalFlickerItems = mediafolder.getItemCount();
							loaderCallBack.onSuccess(mediafolder, loadMore);
						}

					}, FLICKR_FETCH_PER_PAGE, FLICKR_PAGE_COUNT);
		} else {
			FlickrBase fbase = FlickrBase.getInstance(mContext);
			if(fbase!=null){
			fbase.loadPhotosThroughApiCall(
					new LoadPhotoTask.FlickrPhotosLoadListener() {

						@Override
						public void onLoading() {

						}

						// Reports the caller's loadMore flag, not the listener's
						@Override
						public void onPhotosLoaded(MediaFolder mediafolder, boolean hasMore,int from, int to) {
							// A null folder keeps the previous total and is still passed to the
							// receiver.
							if (mediafolder != null) {
								totalFlickerItems = mediafolder.getItemCount();
							}
							loaderCallBack.onSuccess(mediafolder, loadMore);
						}
					}, id, FLICKR_FETCH_PER_PAGE, FLICKR_PAGE_COUNT);

		}
		}
	}

	public void loadMoreFlickrData() {

		// The page number is advanced before the bounds check, so it still moves past the last
		// page when no request is made.
		FLICKR_PAGE_COUNT = FLICKR_PAGE_COUNT + 1;

		// Ceiling division: 250 items at 100 per page gives 2 full pages plus remainder 50, so 3
		// pages; with page count reaching 4 the call answers onSuccess(null, true).
		int totalPage = totalFlickerItems / FLICKR_FETCH_PER_PAGE;
		int remainder = totalFlickerItems % FLICKR_FETCH_PER_PAGE;
		if (remainder > 0) {
			totalPage = totalPage + 1;
		}
		if (FLICKR_PAGE_COUNT <= totalPage) {
			// contentId must already be set by load(id, parentId, title) or onFolderClick, because
			// it is dereferenced here without a null check.
			if (contentId.equals(FlickrBase.FLICKR_PHOTOSTREAM_ID)) {
				loadFlickerItems(contentId, true);
			} else if (contentId.equals(FlickrBase.FLICKR_SEARCH_ALL)
					|| contentId.equals(FlickrBase.FLICKR_MYPHOTOS_ID)
					|| contentId.equals(FlickrBase.FLICKR_MYCONTACTS_ID)
					|| contentId.equals(FlickrBase.FLICKR_SEARCH_CONTACTS_ALL)) {
				loaderCallBack.onSuccess(null, true);
			} else {
				loadFlickerItems(contentId, true);
			}
		} else {
			loaderCallBack.onSuccess(null, true);
		}
	}

	@SuppressWarnings("unused")
	private void loadFlickerAlbums(String id, final boolean loadMore) {

		MediaAsyncTask<FlickrPhotoStreamResponse> imageUrlsTask = new MediaAsyncTask<FlickrPhotoStreamResponse>(
				mActivity, id) {

			@Override
			public Object convertResult(FlickrPhotoStreamResponse baseReposnse) {
				MediaFolder result = UrlUtilClass
						.getFlickrImageUrl(baseReposnse.photos);
				if (result != null) {
					totalFlickerItems = Integer
							.parseInt(baseReposnse.photos.total);
				}
				return result;
			}

			@Override
			public void onLoading() {
				loaderCallBack.onLoading(loadMore);
			}

			@Override
			protected void onResult(boolean success, Object result) {
				if (success) {
					MediaFolder flickerAlbumImageUrls = (MediaFolder) result;
					loaderCallBack.onSuccess(flickerAlbumImageUrls, loadMore);
				} else {
					loaderCallBack.onSuccess(null, loadMore);
				}
			}

		};
		imageUrlsTask.execute();
	}

	@SuppressWarnings("unused")
	private void loadFlickerAlbumImages(String id, final boolean loadMore) {
		MediaAsyncTask<FlickrImageBaseResponse> imageUrlsTask = new MediaAsyncTask<FlickrImageBaseResponse>(
				mActivity, id) {

			@Override
			public Object convertResult(
					FlickrImageBaseResponse flickrImageBaseResponse) {
				MediaFolder result = UrlUtilClass
						.getFlickrImageUrl(flickrImageBaseResponse.photoset);
				if (flickrImageBaseResponse != null) {
					totalFlickerItems = Integer
							.parseInt(flickrImageBaseResponse.photoset.total);
				}
				return result;
			}

			@Override
			public void onLoading() {
				loaderCallBack.onLoading(loadMore);
			}

			@Override
			protected void onResult(boolean success, Object result) {
				if (success) {
					MediaFolder flickerAlbumImageUrls = (MediaFolder) result;
					loaderCallBack.onSuccess(flickerAlbumImageUrls, loadMore);
				} else {
					loaderCallBack.onSuccess(null, loadMore);
				}
			}

		};
		imageUrlsTask.execute();
	}

	public void onResume() {
		// Sources other than Flickr and Facebook need no work on resume.
		switch (mSource) {
		case FLICKR:
			onResumeFLICKR();
			break;
		case FACEBOOK:
			// The flag is cleared before reporting, so a pending cancellation is reported on one
			// resume only.
			if (isCancelled) {
				isCancelled = false;
				dissMissLoading("Cancelled !");
			}
			break;
		}
	}

	private void onResumeFACEBOOK() {

		if (isCancelled) {
			dissMissLoading("Cancelled !");
		}
	}

	@SuppressWarnings("unused")
	private void facebookGetData() {
		FacebookBase fbase;

		fbase = new FacebookBase();
		fbase.setFacebookRequestComplete(new FacebookBase.FacebookRequestComplete() {

			@Override
			public void onFaceBookAlbumComplete(ArrayList<MediaFolder> folders) {

				MediaFolder mediaFolder = new MediaFolder("0", "Flickr");
				ArrayList<MediaFolder> mediaFolders = mediaFolder
						.getSubFolders();

				ArrayList<MediaFolder> sortedFolders = FolderSort
						.getSortedList(folders);
				mediaFolders.addAll(sortedFolders);
				Log.e(TAG, "facebookGetData");
				loaderCallBack.onSuccess(mediaFolder, false);

			}

			@Override
			public void onFaceBookImageComplete(ArrayList<MediaItem> list) {

			}
		});

	}

	private void onResumeFLICKR() {

		// Handles the activity being reopened by the Flickr OAuth redirect, which carries the
		// callback scheme in its intent.
		final FlickrBase fbase = FlickrBase.getInstance(mContext);
		Log.e(TAG, "flickr onResume");
		Intent intent = ((Activity) mContext).getIntent();
		String scheme = intent.getScheme();
		OAuth savedToken = fbase.getOAuthToken();
		// Runs only for the callback scheme while no token with a user is saved yet, so later
		// resumes after sign-in skip it.
		if (FlickrBase.FLICKR_CALLBACK_SCHEME.equals(scheme)
				&& (savedToken == null || savedToken.getUser() == null)) {
			Uri uri = intent.getData();
			String query = uri.getQuery();
			String[] data = query.split("&");

			// Each value is taken after the first equals sign of its part, so a query with one or
			// three parts is ignored.
			if (data != null && data.length == 2) {
				// Expects the callback query as "oauth_token=...&oauth_verifier=..."
				String oauthToken = data[0].substring(data[0].indexOf("=") + 1);
				String oauthVerifier = data[1].substring(data[1].indexOf("=") + 1);

				OAuth oauth = fbase.getOAuthToken();
				// Exchanging the verifier needs the request token secret saved earlier by
				// OAuthTask; without it the exchange is not attempted.
				if (oauth != null && oauth.getToken() != null
						&& oauth.getToken().getOauthTokenSecret() != null) {
					final GetOAuthTokenTask task = new GetOAuthTokenTask(
							mContext);
					task.setCallBack(new GetOAuthTokenTask.CallBack() {

						@Override
						public void onSuccess(OAuth result) {

							// After a successful exchange, the Flickr root is listed unless the
							// selected media is Settings.
							if (!preferenceManager.getSelectedMedia().equals(
									"Settings")) {

								loadFlickerAlbums(null);
							}
						}

						@Override
						public void onFailiure() {
							Log.e(TAG, "Login Failed");

						}
					});
					task.execute(new String[] { oauthToken,
							oauth.getToken().getOauthTokenSecret(),
							oauthVerifier });

				}
			}
		}
	}

	private void loadLocalData(String id) {

		// A new module per load lists the folder given by id, passing the current title and the
		// filter flags; a null id lists the root.
		MediaModule mModule = new MediaModule(mContext);
		mModule.loadInTask(id, currentFolder, loadVideo, loadImages,
				new MediaModule.CallBack() {

					@Override
					public void onSuccess(MediaFolder folder) {
						if (loaderCallBack != null) {
							loaderCallBack.onSuccess(folder, false);
						}

					}

					@Override
					public void onLoading() {

						if (loaderCallBack != null) {
							loaderCallBack.onLoading(false);
						}
					}
				});
	}

	private void loadDlnaData(String id) {

	}

	public MediaFolder getRootFolder() {

		// A root folder with id 0 that names itself as its parent, built fresh on each call.
		MediaFolder mediaFolder = new MediaFolder("0", "root");
		mediaFolder.setParentId("0");
		return mediaFolder;
	}

	private void showLoading() {
		// Posted to the UI thread so that the receiver sees loading state there even when called
		// from a background callback.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				loaderCallBack.onLoading(false);
			}
		});
	}

	private void dissMissLoading(final String message) {
		// Reports the message as a failure on the UI thread, which also ends the loading state
		// shown by showLoading.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				loaderCallBack.onFailiure(message);
			}
		});
	}

	/**
	 * One-shot task for a further Picasa page: it signals loading more, fetches in the background
	 * and delivers the page with loadMore true.
	 */
	class LoadMorePicasaAlbumsTask extends
			AsyncTask<String, Void, MediaFolder> {
		String feedLink;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			loaderCallBack.onLoading(true);
		}

		@Override
		protected MediaFolder doInBackground(String... params) {
			try {
				// Uses the module created by an earlier Picasa load.
				feedLink = params[0];

				if (picasaType != null) {

					// The item state loads the album's images from the link; every other state
					// loads another page of albums.
					if (picasaType == PicasaModule.PicasaStates.ITEM) {
						return picasaModule.getAlbumImages(feedLink, "");
					} else {
						MediaFolder mediaFolder = new MediaFolder();
						mediaFolder.addAllFolders(picasaModule
								.showAlbums(feedLink));
						return mediaFolder;
					}

				}
			} catch (Exception e) {

				e.printStackTrace();
			}
			// A null state or any exception yields null, which onPostExecute delivers as
			// onSuccess(null, true), the same signal as no further page.
			return null;
		}

		@Override
		protected void onPostExecute(MediaFolder albums) {
			super.onPostExecute(albums);

			loaderCallBack.onSuccess(albums, true);
		}
	}

}
