/*
 * Uploads the app's log files with device details to a logging endpoint, then tells the user
 * whether the upload worked. setUp must run first: it fills the static log paths and IOUtils'
 * files path that configureLogger and the sender thread read. configureLogger attaches a file
 * appender to the root logger, writing to the main or service log file. Each sendLog call starts a
 * LogSenderThread that builds a tagged URL and streams a deflate-compressed body: a header, the
 * tail of both log files, then the description. After a successful response the logs are emptied,
 * and the result is shown on the UI thread.
 */
package com.dortelix.sdk.logging;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.format.PatternFormatter;
import com.google.code.microlog4android.repository.DefaultLoggerRepository;
import com.dortelix.R;
import com.dortelix.sdk.utils.IOUtils;
import com.dortelix.sdk.utils.NoFastClick;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.zip.DeflaterOutputStream;

import static com.dortelix.sdk.utils.LoggerWrap.getLogger;

public class MicrologUtils {

  public static final String LOG_FILE_NAME = "CalviNix.log";
  public static final String LOG_FILE_NAME_SERV = "CalviNixServ.log";
  /**
   * Null until setUp runs; clearLog and appendMicrolog read these paths.
   */
  public static String LOG_PATH_ABSOLUTE;
  public static String LOG_PATH_ABSOLUTE_SERV;
  private final static Class<?> clazz = MicrologUtils.class;
  /**
   * The kk pattern gives hours 1 to 24, so midnight prints as 24.
   */
  public static final SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
  /**
   * When true, clearLog deletes both log files after emptying them.
   */
  public static boolean isMounted = false;
  /**
   * Bundle keys for the Message sent to the caller's Handler when a custom dialog is requested.
   */
  public static final String BUNDLE_TITLE = "microlog_title";
  public static final String BUNDLE_MESSAGE = "microlog_message";
  public static final String BUNDLE_NEUTRAL_MESSAGE = "microlog_neutral_message";

  /**
   * Both values attach the log files and mark an empty description with the [EMPTY] tag; ML_SILENT
   * hides only the success confirmation, and a failure is still shown.
   */
  public enum Type {
    ML, ML_SILENT
  }

  /**
   * Both log files live in the app's internal files directory; configureLogger and the sender
   * thread depend on these paths being set here first.
   */
  public static void setUp(Context c) {
    LOG_PATH_ABSOLUTE = c.getFilesDir().getAbsolutePath() + "/" + LOG_FILE_NAME;
    LOG_PATH_ABSOLUTE_SERV = c.getFilesDir().getAbsolutePath() + "/" + LOG_FILE_NAME_SERV;
    IOUtils.setFilesPath(c.getFilesDir().getAbsolutePath() + "/");
  }

  /**
   * Returns at once; the upload runs on its own thread, and an unset email is replaced by the
   * package name.
   */
  public static void sendLog(String desc, Activity a, Type type) {
    LogSenderThread log = new LogSenderThread(desc, a, type);
    log.start();
  }

  public static void sendLog(String desc, String email, Activity a, Type type) {
    LogSenderThread log = new LogSenderThread(desc, email, a, type);
    log.start();
  }

  /**
   * A non-null manufacturer adds the app label, manufacturer and version name to the tag; the
   * handler and mCustomDialog decide how the result is shown.
   */
  public static void sendLog(String desc, String email, Activity a, Type type, String manufacturer, Handler mHandler, boolean mCustomDialog) {
    LogSenderThread log = new LogSenderThread(desc, email, a, type, manufacturer, mHandler, mCustomDialog);
    log.start();
  }

  public static void logException(Logger logger, Throwable e, Level level) {
    // A null level falls back to WARN, and the throwable is logged as a single string.
    logger.log(level == null ? Level.WARN : level, IOUtils.throwableToString(e));
  }

  public static void logException(Logger logger, Throwable e) {
    logException(logger, e, Level.WARN);
  }

  public static boolean isLoggerConfigured() {
    // Counts as configured only when the root logger holds two or more appenders; a single
    // appender returns false.
    return DefaultLoggerRepository.INSTANCE.getRootLogger().getNumberOfAppenders() > 1;
  }

  /**
   * Adds a file appender to the root logger.
   * 
   * @param mainThread - if the caller thread is the main application thread or a remote (background application task etc.) thread.
   */
  public static void configureLogger(boolean mainThread) {

    PatternFormatter formatter = new PatternFormatter();
    // Each line carries an ISO 8601 timestamp, the level, the logger name, the message and any
    // throwable.
    formatter.setPattern("%d{ISO8601} %P %c - %m %T");

    Logger rootLogger = DefaultLoggerRepository.INSTANCE.getRootLogger();
    // Records below INFO are dropped for every logger that inherits from the root.
    rootLogger.setLevel(Level.INFO);

    // IOUtils.FILES_PATH is the directory that setUp stores, so setUp must run before this call.
    LogAppender fileAppender = new LogAppender(IOUtils.FILES_PATH);
    // Main-thread callers write LOG_FILE_NAME and every other caller writes LOG_FILE_NAME_SERV, so
    // the two logs stay in separate files.
    fileAppender.setFileName(mainThread ? LOG_FILE_NAME : LOG_FILE_NAME_SERV);
    fileAppender.setAppend(true);
    fileAppender.setFormatter(formatter);

    rootLogger.addAppender(fileAppender);
  }

  private static class LogSenderThread extends Thread {
    /**
     * Cap of 250,000 per log file; appendMicrolog skips everything before the last SIZE
     * characters.
     */
    private final long SIZE = 250 * 1000l;
    private String desc;
    /**
     * Empty by default; run replaces a null or empty email with the package name.
     */
    private String email = "";
    private Activity a;
    private Type type;
    private String manufacturer;
    private Handler handler;
    private boolean customDialog;

    public LogSenderThread(String desc, Activity a, Type type) {
      super();
      this.desc = desc;
      this.a = a;
      this.type = type;
      this.setName("LogSenderThread | Thread");
    }

    public LogSenderThread(String desc, String email, Activity a, Type type) {
      super();
      this.desc = desc;
      this.email = email;
      this.a = a;
      this.type = type;
      this.setName("LogSenderThread | Thread");
    }

    public LogSenderThread(String desc, String email, Activity a, Type type, String manufacturer, Handler mHandler, boolean mCustomDialog) {
      super();
      this.handler = mHandler;
      this.desc = desc;
      this.email = email;
      this.a = a;
      this.type = type;
      this.manufacturer = manufacturer;
      this.customDialog = mCustomDialog;
      this.setName("LogSenderThread | Thread");
    }

    @Override
    public void run() {
      getLogger(clazz).info("Log sending started");
      String tag = "[FEEDBACK]";
      TelephonyManager tManager = ((TelephonyManager) a.getSystemService(Activity.TELEPHONY_SERVICE));

      // The device ID is used only when READ_PHONE_STATE is granted, otherwise "sdk"; a null ID
      // from TelephonyManager becomes "Android-sdk".
      String uid;
      if (a.getPackageManager().checkPermission(android.Manifest.permission.READ_PHONE_STATE, a.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
        uid = tManager.getDeviceId();
      } else {
        uid = "sdk";
      }
      if (uid == null) uid = "Android-sdk";
      if ((type == Type.ML) || (type == Type.ML_SILENT)) {
        // A null or empty description switches the tag from [FEEDBACK] to [EMPTY].
        if ((desc == null) || (desc.length() < 1)) {
          tag = "[EMPTY]";
        }
      }

      try {
        // If the label lookup fails, the default app name stays; if the package lookup fails, the
        // tag is left unchanged. The result looks like "[FEEDBACK] MyApp Acme 2.1".
        if (manufacturer != null) {
          PackageInfo pi = a.getPackageManager().getPackageInfo(a.getPackageName(), 0);
          String appname = "zappoSDK";
          try {
            int stringId = a.getApplicationInfo().labelRes;
            appname = a.getString(stringId);
          } catch (Exception e) {
            e.printStackTrace();
          }
          tag += " " + appname + " " + manufacturer + " " + pi.versionName;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      DeflaterOutputStream dos = null;
      BufferedReader rd = null;
      try {
        PackageInfo pi = a.getPackageManager().getPackageInfo(a.getPackageName(), 0);
        if ((email == null) || (email.length() == 0)) {
          email = a.getPackageName();
        }
        // The base URL can be overridden by the calvinix.log.url system property. pos is the
        // description length, so "crash" gives pos=5 and null gives 0. The encoded email and tag
        // are joined by %20, so the server receives them as one space-separated value.
        URL url = new URL(System.getProperty("calvinix.log.url", "https://logs.vendor.example/log2.php") + "?id=" + uid + "&pos=" + (desc == null ? 0 : desc.length()) + "&email=" + URLEncoder.encode(email, "UTF-8") + "%20" + URLEncoder.encode(tag, "UTF-8"));
        URLConnection conn = url.openConnection();
        conn.setDoOutput(true);

        // Tells the server the body is deflate-compressed raw bytes, matching the
        // DeflaterOutputStream below.
        conn.setRequestProperty("Content-encoding", "deflate");
        conn.setRequestProperty("Content-type", "application/octet-stream");

        dos = new DeflaterOutputStream(conn.getOutputStream());

        dos.write("Android log\n\n".getBytes());
        dos.write("SDK release 12\n".getBytes());
        dos.write((pi.packageName + "; v." + pi.versionName + "\n").getBytes());
        dos.write(("Device: " + Build.MANUFACTURER + " / " + Build.MODEL + " / " + Build.BRAND
            + "\n").getBytes());
        dos.write((Build.DISPLAY + " / " + Build.VERSION.RELEASE + "; SDK Level "
            + Build.VERSION.SDK_INT + "\n").getBytes());

        // The main log goes first and then the service log, both before the description; a null
        // description is written as the text "null".
        if ((type == Type.ML) || (type == Type.ML_SILENT)) {
          appendMicrolog(dos, LOG_PATH_ABSOLUTE);
          appendMicrolog(dos, LOG_PATH_ABSOLUTE_SERV);
        }
        dos.write(("\n" + desc).getBytes());
        dos.flush();
        // Closing finishes the compressed stream so the last block is sent before the response is
        // read.
        dos.close();

        // Reading a line from the response completes the request; its content is not checked.
        rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        @SuppressWarnings("unused")
        String line = rd.readLine();
        rd.close();

        getLogger(clazz).info("Log sent");
        // The logs are emptied only after a response came back, so any failure above keeps them
        // for a later attempt.
        clearLog();
        if (type != Type.ML_SILENT)
          showConfirmation(a, true);
      } catch (Exception e) {
        getLogger(clazz).warn("log sending failed: " + IOUtils.throwableToString(e));
        // The failure message is shown for both types, ML_SILENT included.
        showConfirmation(a, false);
      } finally {
        // The streams may already be closed on the success path; a second close is tolerated and
        // its exceptions are ignored.
        try {
          if (dos != null) dos.close();
        } catch (Exception ignored) {
        }
        try {
          if (rd != null) rd.close();
        } catch (Exception ignored) {
        }
      }
    }

    /**
     * Always runs on the UI thread. In custom mode the Handler receives the texts and must show
     * them itself, and nothing appears if the handler is null. Otherwise an AlertDialog is built,
     * and any Throwable falls back to a toast.
     */
    private void showConfirmation(Activity a, final boolean successful) {
      a.runOnUiThread(new Runnable() {
        public void run() {
          try {
            if (customDialog) {
              if ((handler != null) && (a != null)) {
                String title;
                if (successful) {
                  title = a.getResources().getString(R.string.ztv_AppLogSent);
                } else {
                  title = a.getResources().getString(R.string.ztv_SendLogFail);
                }
                String message;
                if (successful) {
                  message = a.getResources().getString(R.string.ztv_ThankYouCoop);
                } else {
                  message = a.getResources().getString(R.string.ztv_TryAgainLater);
                }
                String neutralMessage = a.getResources().getString(R.string.ztv_ok);
                // The Message carries only the Bundle data; its what field keeps the default of 0.
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putString(BUNDLE_TITLE, title);
                b.putString(BUNDLE_MESSAGE, message);
                b.putString(BUNDLE_NEUTRAL_MESSAGE, neutralMessage);
                msg.setData(b);

                handler.sendMessage(msg);


              }
            } else {
              AlertDialog.Builder builder = new AlertDialog.Builder(a);
              builder.setTitle(successful ? R.string.ztv_AppLogSent : R.string.ztv_SendLogFail);
              builder.setMessage(successful ? R.string.ztv_ThankYouCoop : R.string.ztv_TryAgainLater);
              // The only button just dismisses the dialog.
              builder.setNeutralButton(R.string.ztv_ok, new NoFastClick.DialogInterfaceOnClickListener() {
                public void doOnClick(DialogInterface dialog, int id) {
                  dialog.cancel();
                }
              });
              builder.create().show();
            }
          } catch (Throwable e) {
            // The toast joins the title and the message with a blank line, the same texts the
            // dialog would show.
            final Resources r = a.getResources();
            String message = r.getString(successful ? R.string.ztv_AppLogSent : R.string.ztv_SendLogFail);
            message += "\n\n" + r.getString(successful ? R.string.ztv_ThankYouCoop : R.string.ztv_TryAgainLater);
            Toast.makeText(a, message, Toast.LENGTH_LONG).show();
          }
        }

      });
    }

    /**
     * Opening each file without append truncates it to zero bytes. An exception on the first file
     * skips the second, and the error is only logged.
     */
    private void clearLog() {
      try {
        FileOutputStream erasor = new FileOutputStream(LOG_PATH_ABSOLUTE);
        erasor.write(new String().getBytes());
        erasor.close();

        FileOutputStream erasorSrv = new FileOutputStream(LOG_PATH_ABSOLUTE_SERV);
        erasorSrv.write(new String().getBytes());
        erasorSrv.close();

        // when mounted, also delete the emptied log files
        if (MicrologUtils.isMounted) {
          File oldLog = new File(LOG_PATH_ABSOLUTE);
          if (oldLog != null) {
            boolean deletedLog = oldLog.delete();
            if (deletedLog) getLogger(clazz).info("Old log on SD card deleted");
          }
          File oldServerLog = new File(LOG_PATH_ABSOLUTE_SERV);
          if (oldServerLog != null) {
            boolean deletedServerLog = oldServerLog.delete();
            if (deletedServerLog) getLogger(clazz).info("Old server log on SD card deleted");
          }
        }

      } catch (Exception e) {
        getLogger(clazz).error("Could not clear log file.");
      }
    }

    /**
     * The header is written after the file opens, so a missing file adds nothing to the upload.
     * Reading or write errors are logged, and the upload continues with whatever was already sent.
     */
    private void appendMicrolog(DeflaterOutputStream dos, String logName) {
      FileInputStream fis = null;
      try {
        File f = new File(logName);
        long lenght = f.length();
        getLogger(clazz).info("MicroLog lenght: " + f.length() + " bytes");

        fis = new FileInputStream(f);

        // Convert our input stream to a BufferedReader
        InputStream is = new BufferedInputStream(fis);
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String strLine;

        // skip to the last SIZE characters of the file
        if (lenght > SIZE) {
          // Example: a 300,000-byte log skips 50,000 characters and sends the rest, so the first
          // line sent may be partial.
          br.skip(lenght - SIZE);
          getLogger(clazz).info("Log too long. Sending last " + SIZE + " bytes.");
        } else {
          getLogger(clazz).info("Sending full log.");
        }

        // The header is chosen by comparing the file with the service log path, so the server can
        // tell the two logs apart.
        if (logName.equals(LOG_PATH_ABSOLUTE_SERV)) {
          dos.write("\n===== MicroLog SERVICES =====\n".getBytes());
        } else {
          dos.write("\n===== MicroLog =====\n".getBytes());
        }
        int i = 0;
        // Read file line by line and write it to the upload stream
        while ((strLine = br.readLine()) != null) {
          dos.write((strLine + "\n").getBytes());
          // Flushing after every line pushes compressed data to the connection as the file is
          // read.
          dos.flush();
          i++;

        }
        getLogger(clazz).info("MicroLog lines: " + i);

        //Close our input stream
        is.close();
      } catch (Exception e) {
        getLogger(clazz).error("Appending microlog failed.");
      } finally {
        try {
          // Closes the file even when reading failed part way; errors while closing are ignored.
          if (fis != null) fis.close();
        } catch (Exception ignored) {
        }
      }
    }

  }

}
