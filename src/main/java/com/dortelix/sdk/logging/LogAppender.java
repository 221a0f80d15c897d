/*
 * Appender for microlog4android that writes formatted log lines to a single file and flushes after
 * each line. getLogFile resolves the file once: from the path given to the constructor, or else
 * from the app's external files directory found through the Context, falling back to the root of
 * external storage. Whenever the file is larger than MAX_LOG_SIZE, getLogFile keeps only its tail
 * by copying through a temporary file. open calls getLogFile, so trimming happens on each open,
 * and doLog writes only after a successful open.
 */
package com.dortelix.sdk.logging;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.appender.AbstractAppender;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;

/**
 * An appender for making a local log (to file).
 * 
 */
public class LogAppender extends AbstractAppender {

  public static final String DEFAULT_FILENAME = "microlog.txt";

  private static final String TAG = "Microlog.FileAppender";

  private PrintWriter writer;

  private String fileName = DEFAULT_FILENAME;

  /**
   * Size limit in bytes. For a 300000-byte file, the first 125000 bytes are skipped and the
   * remaining 175000 are kept.
   */
  private long MAX_LOG_SIZE = 250000;

  /**
   * When false, open truncates the file; it must be set before open to take effect.
   */
  private boolean append = false;

  /**
   * Cached after the first successful resolution, so setFileName has no effect once getLogFile has
   * found a path.
   */
  private File internalLogFile = null;

  private String externalPath = null;
  
  Context mContext = null;

  /**
   * The argument is a directory; fileName is added to it when the file is resolved.
   */
  public LogAppender(String externalPath) {
    this.externalPath = externalPath;
  }
  
  /**
   * The file path is taken from getExternalStorageDirectory when getLogFile is first called.
   */
  public LogAppender(Context c) {
	  mContext = c;
  }

  @Override
  public synchronized void open() throws IOException {
    File logFile = getLogFile();
    // Reset first so that a failed open leaves doLog silent.
    logOpen = false;

    if (logFile != null) {
      if (!logFile.exists()) {
        if (!logFile.createNewFile())
          Log.e(TAG, "Unable to create new log file");
      }

      try {
        FileOutputStream fileOutputStream = new FileOutputStream(logFile, append);

        writer = new PrintWriter(fileOutputStream);
        logOpen = true;
      } catch (Exception e) {
    	  Log.e(TAG, "Failed to create the log file (no stream)");
      }
    }

  }

  @Override
  public void clear() {
    // Not supported: clearing the log throws.
    throw new UnsupportedOperationException();
  }

  @Override
  public synchronized void close() throws IOException {
    Log.i(TAG, "Closing the FileAppender");

    if (writer != null)
      writer.close();
  }

  @Override
  public synchronized void doLog(String clientID, String name, long time, Level level, Object message, Throwable throwable) {
    // If the appender is not open but a formatter is set, the message is dropped without any
    // warning.
    if (logOpen && formatter != null && writer != null) {

      writer.println(formatter.format(clientID, name, time, level, message, throwable));
			writer.flush();

			if (throwable != null) {
				// The stack trace goes to standard error, not to the log file.
				throwable.printStackTrace();
			}
    } else if (formatter == null) {
      Log.e(TAG, "Please set a formatter.");
    }

  }

  @Override
  public long getLogSize() {
    // -1 reports the size as unknown.
    return -1;
  }

  public void setFileName(String fileName) {
    if (fileName != null) {
      this.fileName = fileName;
    }

  }

  public void setAppend(boolean append) {
    this.append = append;
  }

  protected synchronized File getExternalStorageDirectory() {
    // If we're using SDK >= 8, get the path from getExternalFilesDir
    // (looked up by reflection)

    File externalStorageDirectory = Environment.getExternalStorageDirectory();

    // Build.VERSION.SDK is a string, so it is parsed before comparing. getExternalFilesDir(null)
    // is looked up by reflection and returns the app's own external files directory; if the lookup
    // fails, the storage root set above is kept.
    if (new Integer(Build.VERSION.SDK).intValue() >= 8 && mContext != null) {
    	try {
    		Method getExtFilesDir = Context.class.getMethod("getExternalFilesDir", String.class);
    	    externalStorageDirectory = (File) getExtFilesDir.invoke(mContext, new Object[]{ null });
	    }
	    catch (Throwable t) {
	      Log.e(TAG, "Could not execute method getExternalFilesDir() on sdk >=8", t);
	    }
    }

    // Make all subdirs
    if (externalStorageDirectory != null && !externalStorageDirectory.exists()) {
      if (!externalStorageDirectory.mkdirs()) {
        Log.e(TAG, "mkdirs failed on " + "externalStorageDirectory " + externalStorageDirectory);
        // Returning null makes getLogFile warn and return null, so open leaves the appender
        // closed.
        externalStorageDirectory = null;
      }
    }

    return externalStorageDirectory;
  }

  public synchronized File getLogFile() {
	  
  	 // Only a Context-built appender with no path yet looks up the storage directory.
  	 if(internalLogFile == null && externalPath == null && mContext != null) {
  		File dir = getExternalStorageDirectory();
  		if (dir != null)
  			externalPath = dir.getPath();
  	 }
  	 if(internalLogFile == null && externalPath != null) {
  		internalLogFile = new File(externalPath, fileName);
  		Log.i(TAG, "Logfile path: " + internalLogFile.getPath());
  	 }
      
    if (internalLogFile == null) {
        Log.w(TAG, "Unable to open log file");
        return internalLogFile;
    }

    if (internalLogFile.length() > MAX_LOG_SIZE) {
        FileInputStream in = null;
        FileOutputStream tmpOut = null;
        FileInputStream finalOut = null;
        FileOutputStream shortOut = null;
        try {
      in = new FileInputStream(internalLogFile);

      // Drops the first MAX_LOG_SIZE / 2 bytes; everything after them is kept, so the result can
      // still exceed the limit until the next open trims it again.
      long skippedBytes = in.skip(MAX_LOG_SIZE / 2);
      Log.i(TAG, "logfile was too big - skipped " + skippedBytes + " bytes");

      int len = 0;

      // The temporary file sits next to the log: externalPath "/a/logs" gives
      // "/a/logs/tmpmicrolog.txt".
      File temporaryLog = new File(externalPath, "tmp" + fileName);
      // Removes a leftover temporary file from an earlier trim.
      if(temporaryLog.length() != 0)
    	  temporaryLog.delete();
      
      tmpOut = new FileOutputStream(temporaryLog);
      byte[] buf = new byte[1024];
      while ((len = in.read(buf)) > 0) {
          tmpOut.write(buf, 0, len);
      }    
      tmpOut.close();
      in.close();
      
      //cut from the beginning of the file
      if (temporaryLog != null) {
    	finalOut = new FileInputStream(temporaryLog);
    	  
        // Opened without append, so the log is truncated before the kept tail is copied back into
        // it.
        shortOut = new FileOutputStream(internalLogFile);
        while ((len = finalOut.read(buf)) > 0) {
        	shortOut.write(buf, 0, len);
        }
        
        temporaryLog.delete();

        if (finalOut != null)
        	finalOut.close();
        if (shortOut != null)
        	shortOut.close();
      }
    } catch (Exception e) {
        // Failures are only logged; the file is returned either way.
        Log.w(TAG, "Problem with cutting the log");
    } finally {
        closeQuietly(in);
        closeQuietly(tmpOut);
        closeQuietly(finalOut);
        closeQuietly(shortOut);
    }
    }
    return internalLogFile;
  }

  /**
   * Called on streams that may already be closed or were never opened; null is skipped.
   */
  private static void closeQuietly(Closeable c) {
    if (c == null)
      return;
    try {
      c.close();
    } catch (IOException e) {
      Log.w(TAG, "Failed to close a stream");
    }
  }

}
