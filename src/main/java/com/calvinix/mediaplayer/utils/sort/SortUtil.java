/*
 * Sorts media folders and media items by title, kind or date, in ascending or descending order.
 * Each public method copies its input into an untyped list. The shared sort method orders that
 * list with a comparator chosen by the sort type, and the result is then filtered or regrouped
 * back by class. A null input is returned as null, and the caller's list is never reordered.
 */
package com.calvinix.mediaplayer.utils.sort;

import android.content.Context;
import android.text.TextUtils;

import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class SortUtil {

    public class Constants {
        /**
         * Key names for a sort type preference and a sort order preference; each enum value's
         * string equals its constant name, e.g. DATE holds "DATE".
         */
        public static final String PREF_SORT_TYPE = "pref_sort_type";
        public static final String PREF_SORT_ORDER = "pref_sort_order";
    }

    public enum SortType {
        NAME("NAME"),
        KIND("KIND"),
        DATE("DATE");

        private String value;

        SortType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum SortOrder {
        ASCENDING("ASCENDING"),
        DESCENDING("DESCENDING");

        private String value;

        SortOrder(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Only MediaItem elements are copied back, so null entries in the input are dropped from the
     * result.
     */
    public static ArrayList<MediaItem> getSortedMediaItems(Context context, SortType sortType, ArrayList<MediaItem> unSortedList, SortOrder sortOrder) {

        ArrayList<MediaItem> sortedMediaList = null;

        if (unSortedList != null) {

            ArrayList<Object> data = new ArrayList<>();
            data.addAll(unSortedList);
            data = sort(context, sortType, data, sortOrder);

            sortedMediaList = new ArrayList<>();

            for (Object object : data) {
                if (object instanceof MediaItem)
                    sortedMediaList.add((MediaItem) object);
            }

        } else {
            // A null input returns null, not an empty list.
            sortedMediaList = unSortedList;
        }

        return sortedMediaList;

    }

    public static MediaFolder sortMediaFolder(Context context, SortType sortType, MediaFolder unSortedFolder, SortOrder sortOrder) {

        MediaFolder folder = null;

        if (unSortedFolder != null) {

            // Subfolders and items share one list so the comparator can order them against each
            // other; null or empty lists are skipped.
            ArrayList<Object> data = new ArrayList<>();

            ArrayList<MediaFolder> subFolderList = unSortedFolder.getSubFolders();
            ArrayList<MediaItem> mediaItemList = unSortedFolder.getMediaItems();

            if (subFolderList != null && subFolderList.size() > 0)
                data.addAll(subFolderList);

            if (mediaItemList != null && mediaItemList.size() > 0)
                data.addAll(mediaItemList);

            data = sort(context, sortType, data, sortOrder);
            // The result is a new folder filled only through addFolder and addMedia; the input
            // folder is not changed.
            folder = new MediaFolder();

            // Each element goes to addFolder or addMedia by its class, in sorted order, even where
            // KIND or DATE interleaved folders and items.
            for (Object object : data) {

                if (object instanceof MediaFolder)
                    folder.addFolder((MediaFolder) object);
                else if (object instanceof MediaItem)
                    folder.addMedia((MediaItem) object);

            }

        } else {
            folder = unSortedFolder;
        }

        return folder;

    }

    public static ArrayList<MediaFolder> getSortedMediaFolderList(Context context, SortType sortType, ArrayList<MediaFolder> unSortedList, SortOrder sortOrder) {

        ArrayList<MediaFolder> sortedList = null;

        if (unSortedList != null) {

            ArrayList<Object> data = new ArrayList<>();

            if (unSortedList.size() > 0)
                data.addAll(unSortedList);

            data = sort(context, sortType, data, sortOrder);
            sortedList = new ArrayList<>();

            for (Object object : data) {
                if (object instanceof MediaFolder)
                    sortedList.add((MediaFolder) object);
            }

        } else {
            sortedList = unSortedList;
        }

        return sortedList;

    }

    /**
     * Reorders unSortedList in place and returns the same instance. A null sort type falls back to
     * NAME, and any order other than DESCENDING, null included, sorts ascending. Collections.sort
     * is stable, so elements that compare equal keep their input order in both directions.
     */
    private static ArrayList<Object> sort(final Context context, SortType sortType, ArrayList<Object> unSortedList, SortOrder sortOrder) {

        if (sortType == null)
            sortType = SortType.NAME;

        switch (sortType) {

            case NAME:

                // Elements that are neither folders nor items compare as 0 with everything.
                // Descending reverses the whole comparator, so folders then follow items:
                // ascending gives [folder A, folder B, item a, item b], descending gives [item b,
                // item a, folder B, folder A].
                Comparator<Object> itemComparatorName = new Comparator<Object>() {

                    @Override
                    public int compare(Object lhs, Object rhs) {

                        int value = 0;

                        try {

                            // Ascending, every folder precedes every item. Titles compare without
                            // regard to case. A null title counts as empty.
                            if (lhs instanceof MediaFolder && rhs instanceof MediaFolder)
                                value = nonNull(((MediaFolder) lhs).getTitle()).compareToIgnoreCase(nonNull(((MediaFolder) rhs).getTitle()));
                            else if (lhs instanceof MediaFolder && rhs instanceof MediaItem)
                                value = -1;
                            else if (lhs instanceof MediaItem && rhs instanceof MediaFolder)
                                value = 1;
                            else if (lhs instanceof MediaItem && rhs instanceof MediaItem)
                                value = nonNull(((MediaItem) lhs).getTitle()).compareToIgnoreCase(nonNull(((MediaItem) rhs).getTitle()));

                        } catch (Exception e) {
                            // A failure leaves value at 0, so the pair counts as equal.
                            e.printStackTrace();
                        }

                        return value;

                    }
                };

                if (sortOrder == null || sortOrder != SortOrder.DESCENDING) {
                    Collections.sort(unSortedList, itemComparatorName);
                } else {
                    Collections.sort(unSortedList, Collections.reverseOrder(itemComparatorName));
                }

                break;

            case KIND:

                // Kind is one string: the localized folder label for folders and the mime type for
                // items, compared without regard to case. Folders therefore land among items
                // wherever that label falls alphabetically; with a label such as "Folder",
                // ascending puts them after "audio/mpeg" and before "video/mp4".
                Comparator<Object> itemComparatorKind = new Comparator<Object>() {

                    @Override
                    public int compare(Object lhs, Object rhs) {

                        String firstItemType = "";
                        String secondItemType = "";

                        if (lhs instanceof MediaFolder)
                            firstItemType = context.getResources().getString(R.string.folder);
                        else if (lhs instanceof MediaItem)
                            firstItemType = ((MediaItem) lhs).getMimeType();

                        if (rhs instanceof MediaFolder)
                            secondItemType = context.getResources().getString(R.string.folder);
                        else if (rhs instanceof MediaItem)
                            secondItemType = ((MediaItem) rhs).getMimeType();

                        // A null mime type counts as empty.
                        return nonNull(firstItemType).compareToIgnoreCase(nonNull(secondItemType));

                    }
                };

                if (sortOrder == null || sortOrder != SortOrder.DESCENDING) {
                    Collections.sort(unSortedList, itemComparatorKind);
                } else {
                    Collections.sort(unSortedList, Collections.reverseOrder(itemComparatorKind));
                }

                break;

            case DATE:

                // One formatter serves every comparison in this sort call; parse reads from the
                // start of the text, so text trailing a dd-MM-yyyy date is ignored.
                final SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy");

                Comparator<Object> itemComparatorDate = new Comparator<Object>() {

                    @Override
                    public int compare(Object lhs, Object rhs) {

                        int value = 0;

                        String firstItemDate = "";
                        String secondItemDate = "";

                        if (lhs instanceof MediaFolder)
                            firstItemDate = ((MediaFolder) lhs).getDate();
                        else if (lhs instanceof MediaItem)
                            firstItemDate = ((MediaItem) lhs).getDate();

                        if (rhs instanceof MediaFolder)
                            secondItemDate = ((MediaFolder) rhs).getDate();
                        else if (rhs instanceof MediaItem)
                            secondItemDate = ((MediaItem) rhs).getDate();

                        // Text that neither contains "Today" nor parses becomes empty and sorts as
                        // a missing date; the "Today" match is case-sensitive and may occur
                        // anywhere in the text.
                        if (firstItemDate == null || (!firstItemDate.contains("Today") && parseDate(f, firstItemDate) == null))
                            firstItemDate = "";

                        if (secondItemDate == null || (!secondItemDate.contains("Today") && parseDate(f, secondItemDate) == null))
                            secondItemDate = "";

                        try {

                            // Two "Today" dates or two missing dates count as equal
                            if ((firstItemDate.contains("Today") && secondItemDate.contains("Today"))
                                    || (TextUtils.isEmpty(firstItemDate) && TextUtils.isEmpty(secondItemDate))) {
                                value = 0;
                            } else if (firstItemDate.contains("Today") || (TextUtils.isEmpty(secondItemDate))) {
                                value = 1;
                            } else if (secondItemDate.contains("Today") || (TextUtils.isEmpty(firstItemDate))) {
                                value = -1;
                            } else {
                                // A date that fails to parse was already treated as missing
                                // above.
                                Date firstDate = f.parse(firstItemDate);
                                Date secondDate = f.parse(secondItemDate);
                                // Date.compareTo orders by time, not by text: "15-01-2020"
                                // precedes "01-02-2021", although as strings it would come after.
                                value = firstDate.compareTo(secondDate);
                            }

                        } catch (Exception e) {
                            // Any exception leaves value at 0, so the pair counts as equal.
                            e.printStackTrace();
                        }

                        return value;

                    }
                };

                if (sortOrder == null || sortOrder != SortOrder.DESCENDING) {
                    Collections.sort(unSortedList, itemComparatorDate);
                } else {
                    Collections.sort(unSortedList, Collections.reverseOrder(itemComparatorDate));
                }

                break;

        }

        return unSortedList;

    }

    /**
     * Maps null to the empty string so compareToIgnoreCase never receives null.
     */
    private static String nonNull(String text) {
        return text == null ? "" : text;
    }

    /**
     * Returns null instead of throwing when the text does not parse, so the comparator can use
     * this as a validity test.
     */
    private static Date parseDate(SimpleDateFormat format, String text) {
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

}
