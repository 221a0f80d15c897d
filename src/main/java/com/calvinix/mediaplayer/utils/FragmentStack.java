/*
 * Keeps one back stack of fragments per app section in static fields, with baseFragments pointing
 * at whichever section stack was selected last. get records the activity, creates the single
 * instance on first use and switches that pointer. push, pop, getFragment, getCount and clear then
 * act on the selected stack, and push and pop also update the activity's top bar and send
 * FRAGMENT_ADDED or FRAGMENT_REMOVED. Because all state is static, callers must call get with the
 * right context before each use of the returned instance.
 */
package com.calvinix.mediaplayer.utils;

import android.app.Activity;
import android.util.Log;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.fragments.BaseFragment;
import com.calvinix.mediaplayer.fragments.Browse.BrowseFragment;
import com.calvinix.mediaplayer.fragments.MyGalleryBaseFragment;
import com.calvinix.mediaplayer.fragments.SlideShowFragment;
import com.calvinix.mediaplayer.fragments.music.MusicAlbumViewFragment;
import com.calvinix.mediaplayer.fragments.music.MusicContextViewFragment;
import com.calvinix.mediaplayer.fragments.music.MusicDlnaFragment;
import com.calvinix.mediaplayer.fragments.music.MusicPlaylistViewFragmentForPhone;
import com.calvinix.mediaplayer.fragments.music.MusicPodcastAlbumItems;
import com.calvinix.mediaplayer.model.AppContext;

import java.util.Stack;

/**
 * FragmentStack class
 * <p>
 * Maintains stack of the fragments, one stack per app context.
 * </p>
 */
public class FragmentStack {
    private static MediaPlayerActivity mediaPlayerActivity;
    /**
     * Starts as its own empty stack. Once selectQueue runs it becomes an alias of a section stack,
     * so pushes and pops change that section's stack directly.
     */
    private static Stack<BaseFragment> baseFragments = new Stack<BaseFragment>();
    private static Stack<BaseFragment> videoFragments = new Stack<BaseFragment>();
    private static Stack<BaseFragment> galleryFragments = new Stack<BaseFragment>();
    private static Stack<BaseFragment> musicFragments = new Stack<BaseFragment>();
    private static Stack<BaseFragment> browseFragments = new Stack<BaseFragment>();
    private static Stack<BaseFragment> settingsFragments = new Stack<BaseFragment>();
    private static String TAG = "FragmentStack";
    private static FragmentStack fragmentStack = null;

    public static FragmentStack get(Activity activity, AppContext appContext) {
        try {
            // Returns null for a null activity or any other activity type, so callers must check
            // the result.
            if (activity != null && activity instanceof MediaPlayerActivity) {
                mediaPlayerActivity = (MediaPlayerActivity) activity;
                if (fragmentStack == null) {
                    fragmentStack = new FragmentStack();
                }
                try {
                    // A null or unsupported context is only logged. The instance is still
                    // returned, and the previously selected stack stays active.
                    selectQueue(appContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return fragmentStack;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void selectQueue(AppContext appContext) throws Exception {
        if (appContext == null) {
            throw new Exception("Null pointer exception, Please provide an App Context");
        } else {
            // REMOTE and any unlisted context have no stack and are rejected by exceptions.
            switch (appContext) {
                case VIDEO:
                    baseFragments = videoFragments;
                    break;
                case GALLERY:
                    baseFragments = galleryFragments;
                    break;
                case MUSIC:
                    baseFragments = musicFragments;
                    break;
                case BROWSE:
                    baseFragments = browseFragments;
                    break;
                case SETTINGS:
                    baseFragments = settingsFragments;
                    break;
                case REMOTE:
                    throw new Exception("Select an App Context other than Remote");
                default:
                    throw new Exception("Invalid App Context");
            }
        }
    }

    /**
     * Pushes the fragment into the fragment stack and updates the top bar of the activity.
     *
     * @param baseFragment BaseFragment fragment.
     * @return fragmentStack.
     */
    public FragmentStack push(final BaseFragment baseFragment) {
        // The push comes first, so the getFragment call below sees the new fragment.
        baseFragments.push(baseFragment);

        // Uses the activity stored by the last call to get.
        mediaPlayerActivity.setViewStyleVisibility();
        if (mediaPlayerActivity.isTablet()) {
            mediaPlayerActivity.searchButtonVisible(true);
            mediaPlayerActivity.backButtonVisible(true);
        }

        // The fragment just pushed is now the top, so this checks its own top-bar flag.
        final BaseFragment fragment = getFragment();
        if (mediaPlayerActivity != null && fragment != null && fragment.isTopBarIconsVisible()) {
            mediaPlayerActivity.updateSlideshowMode();
        }
        Actions.get().send(Actions.ActionEvent.FRAGMENT_ADDED);
        return FragmentStack.this;
    }

    /**
     * Pops the fragment from the fragment stack and updates the top bar of the activity.
     *
     * @return fragmentStack, or null if the stack was empty.
     */
    public FragmentStack pop() {
        // An empty stack returns null instead of this, so chained calls must handle null.
        if (baseFragments.empty()) {
            return null;
        }

        // SlideShowFragment and MusicPodcastAlbumItems on tablets keep their title
        if (!(getFragment() instanceof SlideShowFragment) &&
                !((getFragment() instanceof MusicPodcastAlbumItems) && mediaPlayerActivity.isTablet()))
            getFragment().removeTitle(mediaPlayerActivity.getCurrentAppContext(), mediaPlayerActivity);
        // The title is removed before the pop, while the outgoing fragment is still on top.
        baseFragments.pop();

        // Only on tablets and only when the last fragment has left the selected stack.
        if (mediaPlayerActivity.isTablet() && baseFragments.size() < 1) {
            mediaPlayerActivity.searchButtonVisible(false);

            // The back button stays while another source fragment is open
            if (mediaPlayerActivity.otherSourceFragment == null)
                mediaPlayerActivity.backButtonVisible(false);

        }
        // Runs after every pop that succeeds.
        mediaPlayerActivity.resetSearchView();
        Log.e(TAG, "size of " + baseFragments + " : " + baseFragments.size());
        Actions.get().send(Actions.ActionEvent.FRAGMENT_REMOVED);
        return FragmentStack.this;
    }

    /**
     * Get the size of fragment stack.
     *
     * @return fragment count.
     */
    public int getCount() {
        return baseFragments.size();
    }

    /**
     * Clears the fragment stack.
     */
    public FragmentStack clear() {
        // Unlike pop, this removes fragments without removing titles, updating the activity or
        // sending events.
        baseFragments.clear();
        return FragmentStack.this;
    }

    /**
     * Get the fragment from the top of stack.
     *
     * @return fragment top of the stack.
     */
    public BaseFragment getFragment() {
        BaseFragment result = null;
        // Stack.peek throws EmptyStackException on an empty stack, so size is checked first.
        if (baseFragments.size() > 0) {
            result = baseFragments.peek();
        }
        return result;
    }

    /**
     * Passes a view style change to the gallery and music fragments.
     *
     * @param viewStyle the new view style.
     */
    public static void onViewStyleChanged(int viewStyle) {
        // Walks the gallery and music stacks directly rather than the selected one, so it reaches
        // them whatever context is active; the video, browse and settings stacks are not visited.
        if (galleryFragments != null) {
            for (BaseFragment baseFragment : galleryFragments) {
                if (baseFragment != null && baseFragment instanceof MyGalleryBaseFragment)
                    ((MyGalleryBaseFragment) baseFragment).onViewStyleChanged(viewStyle);
            }
        }
        if (musicFragments != null) {
            for (BaseFragment baseFragment : musicFragments) {
                // The checks run in order and stop at the first match, so each fragment receives
                // at most one call.
                if (baseFragment != null && baseFragment instanceof MyGalleryBaseFragment)
                    ((MyGalleryBaseFragment) baseFragment).onViewStyleChanged(viewStyle);
                else if (baseFragment != null && baseFragment instanceof MusicContextViewFragment) {
                    ((MusicContextViewFragment) baseFragment).onViewStyleChanged(viewStyle);
                } else if (baseFragment != null && baseFragment instanceof MusicAlbumViewFragment) {
                    ((MusicAlbumViewFragment) baseFragment).onViewStyleChanged(viewStyle);
                } else if (baseFragment != null && baseFragment instanceof MusicDlnaFragment) {
                    ((MusicDlnaFragment) baseFragment).onViewStyleChanged(viewStyle);
                } else if (baseFragment != null && baseFragment instanceof MusicPlaylistViewFragmentForPhone) {
                    ((MusicPlaylistViewFragmentForPhone) baseFragment).onViewStyleChanged(viewStyle);
                } else if (baseFragment != null && baseFragment instanceof BrowseFragment) {
                    ((BrowseFragment) baseFragment).onViewStyleChanged(viewStyle);
                }
            }
        }
    }
}
