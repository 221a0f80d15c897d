/*
 * Provides static helpers for streams, bitmaps, Java object serialization and app resources. setUp
 * stores the resources, the files and cache paths and the no-scale bitmap options that later calls
 * read, so it must run before the resource getters or an unscaled bitmap decode. Streams come from
 * a local path, a buffered HTTP client download or an HttpURLConnection, and the bitmap helpers
 * read through the buffered path. Objects are serialized to a string, which storeObjectInMessage
 * and restoreObjectFromMessage carry in a Message bundle.
 */
package com.dortelix.sdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.SequenceInputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class IOUtils 
{
	/**
	 * Added to each size ratio before truncation, so a ratio rounds up once its fraction reaches
	 * 0.6: for example, 2.6 gives a sample size of 3 but 2.5 gives 2.
	 */
	private static final float bitmapScalePreferenceModifier = 0.4F;
	private static Resources appResources = null;
	

	public static String FILES_PATH = null;

	public static String PATH = null;
	/*
	 * private local app cache. Get this only when setUp() has been called
	 * before. Files in here can be deleted by the system, if space is needed.
	 */
	public static String EXTERNAL_PATH;

	public static BitmapFactory.Options noScaleBitmapOpts;

	
	/**
	 * Has to be set up once before use.
	 */
	public static void setUp(Context context)
	{
		appResources = context.getResources();
		// Only filled when empty, so a path given earlier through setFilesPath is kept.
		if(FILES_PATH == null)
		{
			FILES_PATH = context.getFilesDir()
					.getAbsolutePath()
					+ "/";
		}
		
		EXTERNAL_PATH = context.getCacheDir().getAbsolutePath();
		noScaleBitmapOpts = new BitmapFactory.Options();
		// With inScaled set to false, the decoded bitmap keeps the source's pixel size instead of
		// being scaled to the screen density.
		noScaleBitmapOpts.inScaled = false;

	}


	public static void setFilesPath(String path)
	{
		FILES_PATH = path;
	}
	
	/**
	 * @param buffered If true the complete file has to be download, before any data can be accessed (see also {@link BufferedHttpEntity})
	 */
	public static Pair<InputStream, Integer> getStreamFromUrl(String url, boolean buffered) throws FileNotFoundException, IOException, URISyntaxException 
	{
		// The defaults are a 10000 ms read timeout and a 3000 ms connect timeout.
		return getStreamFromUrl(url, buffered, 10000, 3000);
	}
	
	public static Pair<InputStream, Integer> getStreamFromUrl(String url, boolean buffered, int timeoutSocket, int timeoutConnection) throws FileNotFoundException, IOException, URISyntaxException 
	{
		Pair<InputStream, Integer> returnValue = new Pair<InputStream, Integer>(null, 0);
		// A leading slash selects a local file. Otherwise, buffered picks the HTTP client, whose
		// BufferedHttpEntity holds the body before its stream is returned, and unbuffered picks an
		// HttpURLConnection whose stream is read as data arrives.
		if (url.startsWith("/")) 
		{
			// Isn't URI. Interpret as path
			returnValue.first = new FileInputStream(url);
		} 
		else if (buffered)
		{
			HttpGet httpRequest = new HttpGet( new URI( url ) );
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpClient.execute( httpRequest );
			
			returnValue.first = new BufferedHttpEntity(response.getEntity()).getContent();
		}
		else 
		{
			HttpURLConnection conn = (HttpURLConnection) new URL( url).openConnection();
	        conn.setInstanceFollowRedirects(true);
	        conn.setConnectTimeout( timeoutConnection );
	        conn.setReadTimeout( timeoutSocket );
	        conn.connect();
			
			returnValue.second = conn.getContentLength();
			returnValue.first = conn.getInputStream();
		}
		
		// Only the HttpURLConnection branch sets a length, and it is -1 when the server sends
		// none; that case, the file branch and the buffered branch all fall back to available(),
		// the number of bytes readable without blocking.
		if(returnValue.second <= 0) // length unknown, fall back to the available bytes
		{
			returnValue.second = returnValue.first.available();
		}
		

		return returnValue;
	}


	public static InputStream fileStreamWithId3v2Tag(InputStream stream) 
	{
		// Prepends a ten-byte ID3v2 header whose four size bytes are zero, so the header is read
		// ahead of the given stream.
		byte[] tag = new byte[]{'I','D','3',4,0,0,0,0,0,0};
		List<InputStream> streams = new ArrayList<InputStream>(2);
		streams.add(new ByteArrayInputStream(tag));
		streams.add(stream);
		
		return new SequenceInputStream(Collections.enumeration(streams));
	}

	public static InputStream fileStreamMissingBytes(InputStream stream) 
	{
		byte[] bytes = new byte[]{-1,-40,-1};
		List<InputStream> streams = new ArrayList<InputStream>(2);
		streams.add(new ByteArrayInputStream(bytes));
		streams.add(stream);
		
		return new SequenceInputStream(Collections.enumeration(streams));
	}
	

	public static String serializeToString(Object object, boolean encodeUtf8) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(object);
        oos.close();
        // With the flag set, the bytes become Base64 text. Otherwise ISO-8859-1 turns each byte
        // into one char, so deserializeFromString must get the same flag to restore the same
        // bytes.
        return encodeUtf8?Base64.encode(baos.toByteArray()):new String(baos.toByteArray(), "ISO-8859-1");
	}
	
	public static Object deserializeFromString(String serialized, boolean encodeUtf8) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(encodeUtf8?Base64.decode(serialized):serialized.getBytes("ISO-8859-1")));
		return ois.readObject();
	}
	
	/**
	 * Writes a throwable with its stack trace and causes into a string.
	 * 
	 * @return the written text, or null if writing failed
	 */
	public static String throwableToString( Throwable throwable )
	{
		String errorMessage = null;

		PrintWriter pw = null;
		try
		{
			StringWriter sw = new StringWriter();
			pw = new PrintWriter( sw );
			// writeThrowable adds the stack trace and then each cause in turn, each under a
			// "Caused by:" line.
			writeThrowable( throwable,pw );
			errorMessage = sw.toString();
		}
		catch( IOException e )
		{
			// do nothing - return null
		}
		finally
		{
			if(pw!=null)
			{
				pw.close();
			}
		}
		return errorMessage;
	}

	public static void writeThrowable( Throwable throwable, PrintWriter pw) throws IOException
	{
		pw.println( throwable.toString() );
		StackTraceElement[] trace = throwable.getStackTrace();
		for (StackTraceElement traceElement : trace)
          pw.println("\t@ " + traceElement);
		
		Throwable cause = throwable.getCause();
		if(cause!=null)
		{
			pw.println("Caused by: ");
			try
			{
				writeThrowable( cause, pw );
			}
			catch(IOException e)
			{
				// cause is just optional
			}
		}
		
	}

	public static void storeObjectInMessage( Message msg, Object object ) throws IOException
	{
		Bundle bundle = new Bundle();
		String s = serializeToString(object, true);
		// The Base64 text goes under key "s", the same key that restoreObjectFromMessage reads in
		// the same mode.
		bundle.putString("s", s);
		msg.setData(bundle);
	}

	public static Object restoreObjectFromMessage( Message msg ) throws IOException, ClassNotFoundException
	{
		return deserializeFromString(msg.getData().getString("s"), true);
	}
	
	public static Bitmap getBitmapFromUrl( String url )
	{
		return getBitmapFromUrl( url, null, 0, 0 );
	}
	
	public static Bitmap getBitmapFromUrl( String url,  Bitmap defaultBitmap, int preferredWidth, int preferredHeight )
	{
		Bitmap b = getBitmapFromUrl( url, preferredWidth, preferredHeight );
		return b!=null?b:defaultBitmap; 
	}
	
	public static Bitmap getBitmapFromUrl( String url, int preferredWidth, int preferredHeight )
	{
		if ( url == null ) return null;
		
		InputStream  is;
		try {
			is = getBufferedStreamFromUrl( url );
		} catch( Throwable e ) {
			return null;
		} 


		// Stays null if decoding runs out of memory or BitmapFactory cannot read the data, so the
		// three-argument overload can substitute its default bitmap.
		Bitmap result = null;
		try 
		{
			// A zero in either size skips the bounds pass and decodes at full size with the
			// options from setUp.
			if ( preferredWidth != 0 && preferredHeight != 0 ) 
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				options.inScaled = false;
				 
				// With inJustDecodeBounds set, only outWidth and outHeight are filled. That pass
				// consumes the stream, so it is closed and the URL fetched again for the real
				// decode.
				BitmapFactory.decodeStream( is, null, options );
				try 
				{
					is.close();
				} 
				catch  ( Exception e ) {}

				// Example: a 1000 by 800 image requested at 300 by 300 gives 3.33 plus 0.4,
				// truncated to 3, and 2.67 plus 0.4, truncated to 3, so the sample size is 3.
				options.inSampleSize = Math.max (
						(int) ( options.outWidth / (float) preferredWidth + bitmapScalePreferenceModifier ),
						(int) ( options.outHeight / (float) preferredHeight + bitmapScalePreferenceModifier ) );
				
				options.inJustDecodeBounds = false;
				try {
					is = getBufferedStreamFromUrl( url );
				} catch( Throwable e )  {
					return null;
				} 
				result = BitmapFactory.decodeStream( is, null, options);
			} 
			else 
			{
				result = BitmapFactory.decodeStream( is, null, noScaleBitmapOpts );
			}
		} 
		catch ( OutOfMemoryError e ) 
		{ } 
		
		try 
		{
			is.close();
		} 
		catch ( Exception e ) 
		{}
		return result;
	}
	
	private static InputStream getBufferedStreamFromUrl(String url) throws FileNotFoundException, IOException, URISyntaxException
	{
		return getStreamFromUrl(url, true).first;
	}
	
	
	/**
	 * Needs setUp to have stored the resources first.
	 */
	public static String getStringFromRes( int stringId )
	{
		return appResources.getString(stringId);
	}
	

	public static String[] getStringArrFromRes( int stringArrId )
	{
		return appResources.getStringArray(stringArrId);
	}
}
