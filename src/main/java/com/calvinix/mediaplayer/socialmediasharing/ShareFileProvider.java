package com.calvinix.mediaplayer.socialmediasharing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the app that receives a share read the attached picture, at
 * content://&lt;package&gt;.provider/&lt;file&gt;/image.jpg. The file is either a picture that
 * CommonFunctions.createTempFile wrote to files/temp, named by its file name, or a picture on the
 * device, named by its absolute path. Files are read-only; the receiving app gets access through
 * the share intent's read grant.
 */
public class ShareFileProvider extends ContentProvider {

	private static final String SUFFIX = "/image.jpg";
	private static final String TEMP_FOLDER = "temp";

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File file;
		try {
			file = fileFor(uri);
		} catch (FileNotFoundException e) {
			return null;
		}
		String[] columns = projection != null ? projection
				: new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
		Object[] row = new Object[columns.length];
		for (int i = 0; i < columns.length; i++) {
			if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) {
				row[i] = file.getName();
			} else if (OpenableColumns.SIZE.equals(columns[i])) {
				row[i] = file.length();
			}
		}
		MatrixCursor cursor = new MatrixCursor(columns, 1);
		cursor.addRow(row);
		return cursor;
	}

	/** The shared file the address names; an absolute path wins over a temp file's name. */
	private File fileFor(Uri uri) throws FileNotFoundException {
		String path = uri.getPath();
		if (path != null && path.endsWith(SUFFIX)) {
			path = path.substring(0, path.length() - SUFFIX.length());
		}
		if (path == null || path.contains("..")) {
			throw new FileNotFoundException(String.valueOf(uri));
		}
		String trimmed = path.replaceAll("^/+", "");
		File local = new File("/" + trimmed);
		if (trimmed.contains("/") && local.isFile()) {
			return local;
		}
		File temp = new File(new File(getContext().getFilesDir(), TEMP_FOLDER), trimmed);
		if (!trimmed.contains("/") && temp.isFile()) {
			return temp;
		}
		throw new FileNotFoundException(String.valueOf(uri));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only");
	}
}
