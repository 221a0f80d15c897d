/*
 * Sends AirPlay control commands to the selected device as hand-written HTTP/1.1 requests over one
 * static socket, and uploads photos with a separate HttpURLConnection PUT. executeCommand builds
 * the request text with constructHeader, writes it, checks that the device has not closed the
 * connection, and hands the reader to getResponse. getResponse stores realm and nonce from any
 * WWW-Authenticate header in static fields, and makeAuthorization reads them to build a Digest
 * Authorization header whenever a password is set. So a challenge must have been read before a
 * digest can carry the device's realm and nonce. All state is static and shared by every caller.
 */
package com.dortelix.sdk.service.airplay;

import com.dortelix.sdk.logging.MicrologUtils;
import com.dortelix.sdk.utils.LoggerWrap;
import com.google.common.io.Closeables;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;

/**
 * Has only static members. The selected device comes from AirPlayController, and requests reuse a
 * single open connection until it fails.
 */
public class AirPlayCommands {

	private final static Class<?> clazz = AirPlayCommands.class;
	/**
	 * Kept open across commands. It is replaced only after it is closed or set to null.
	 */
	private static Socket socket;
	/**
	 * Filled by getResponse from the last authentication challenge, and read by makeAuthorization.
	 */
	private static String realm = null, nonce = null;

	/**
	 * Failures while closing are ignored. The field is not cleared here, so executeCommand sets it
	 * to null itself.
	 */
	public static void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	public static AirDeviceResponse playCommand(String uri) throws IOException {
		return executeCommand("POST", AirPlayController.AirPlayAction.Play.value, uri);
	}

	public static AirDeviceResponse playPhotoCommand(String uri) throws IOException {
		return playPhotoCommand(uri, false);
	}

	public static AirDeviceResponse playPhotoCommand(String uri, boolean local) throws IOException {
		return executePhotoCommand(uri, local);
	}

	public static AirDeviceResponse rateCommand(double rate) throws IOException {
		// The double is appended in its string form, so a rate of 0.5 adds "0.5" to the action
		// path.
		return executeCommand("POST", AirPlayController.AirPlayAction.Rate.value + rate);
	}

	public static AirDeviceResponse seekCommand(double position) throws IOException {
		return executeCommand("POST", AirPlayController.AirPlayAction.Seek.value + position);
	}

	public static AirDeviceResponse statusCommand() throws IOException {
		return executeCommand("GET", AirPlayController.AirPlayAction.State.value);
	}

	public static AirDeviceResponse stopCommand() throws IOException {
		return executeCommand("POST", AirPlayController.AirPlayAction.Stop.value);
	}

	public static AirDeviceResponse executeCommand(String method, String command) {
		return executeCommand(method, command, null);
	}

	public static AirDeviceResponse executeCommand(String method, String command, String uri) {
		AirDevice device = AirPlayController.getSelectedDevice();
		// Recorded before any reconnect. A command sent on a socket that already existed gets one
		// retry on failure, but a command sent on a fresh socket does not.
		boolean reused = socket != null && !socket.isClosed();
		// Reconnect if broken.
		if (socket == null || socket.isClosed()) {
			try {
				socket = new Socket(device.getInetAddress(), device.getPort());
			} catch (IOException e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		}
		// Send data over socket.
		BufferedWriter bw;
		BufferedReader br;
		try {
			br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

			// When there is no uri, this extra newline is the blank line that ends the header
			// block.
			String commandString = constructHeader(method, command, uri) + "\n";
			bw.write(commandString);
			// send command;
			bw.flush();
			// A connection the device has closed ends at once, so it is reported as an error.
			br.mark(1);
			if (br.read() == -1) {
				throw new IOException("Connection closed by device");
			}
			br.reset();
			return getResponse(br);
		} catch (IOException e) {
			MicrologUtils.logException(LoggerWrap.getLogger(clazz), e);
			LoggerWrap.getLogger(clazz).warn("Error playing content: " + e.getMessage());
			// reset socket.
			closeSocket();
			socket = null;
			// The recursive call starts with socket null, so there reused is false. A second
			// failure is then thrown rather than retried, which limits a command to two attempts.
			if (reused) {
				// Send once more on a new connection.
				return executeCommand(method, command, uri);
			}
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	private static AirDeviceResponse executePhotoCommand(String uri, boolean local) {
		String method = "PUT";
		AirDeviceResponse response = null;
		int timeoutConnection = 3000;
		int timeoutSocket = 10000;
		// 136 * 980 = 133280 bytes are copied per read.
		int CHUNK_SIZE = 136 * 980;

		AirDevice device = AirPlayController.getSelectedDevice();
		String urlString = "http://" + device.getInetAddress().getHostAddress() + ":" + device.getPort() + AirPlayController.AirPlayAction.Photo.value;
		InputStream in = null;
		HttpURLConnection imageConn = null, airPlayConn = null;
		BufferedReader br = null;
		try {
			long pictureLenght;
			if (!local) {
				imageConn = (HttpURLConnection) new URL(uri).openConnection();
				imageConn.setConnectTimeout(timeoutConnection);
				imageConn.setReadTimeout(timeoutSocket);
				imageConn.setDoOutput(true);
				imageConn.connect();
				pictureLenght = imageConn.getContentLength();
				in = imageConn.getInputStream();
			} else {
				String localUrl = URLDecoder.decode(uri.split(":4242/")[1]);
				LoggerWrap.getLogger(clazz).info("local: " + localUrl);
				File file = new File(localUrl);
				pictureLenght = file.length();
				in = new FileInputStream(file);
			}

			airPlayConn = (HttpURLConnection) new URL(urlString).openConnection();
			airPlayConn.setUseCaches(false);
			airPlayConn.setDoOutput(true);
			airPlayConn.setRequestMethod(method);
			airPlayConn.setConnectTimeout(timeoutConnection);
			airPlayConn.setReadTimeout(timeoutSocket);
			airPlayConn.setRequestProperty("User-Agent", "MediaControl/1.0");
			airPlayConn.setRequestProperty("X-Apple-Transition", "None");
			// Set explicitly from the image's length: the HTTP content length, or the file size.
			airPlayConn.setRequestProperty("Content-Length", "" + pictureLenght);
			if (AirPlayController.appleTVPassword != null) {
				// Some post action needs special AirPlay authentication header
				airPlayConn.setRequestProperty("Authorization", makeAuthorization(AirPlayController.appleTVPassword, method, "/photo"));
			}
			airPlayConn.connect();
			OutputStream out = airPlayConn.getOutputStream();
			int count, sum = 0;
			byte[] buffer = new byte[CHUNK_SIZE];
			while ((count = in.read(buffer)) != -1) {
				sum += count;
				out.write(buffer, 0, count);
				out.flush();
			}
			out.flush();
			out.close();
			String l;
			br = new BufferedReader(new InputStreamReader(airPlayConn.getInputStream()));
			// The reply body is only logged. Success is signalled by the empty response object
			// made next.
			while ((l = br.readLine()) != null) {
				LoggerWrap.getLogger(clazz).info("l: " + l);
			}
			response = new AirDeviceResponse();
		} catch (Exception e) {
			MicrologUtils.logException(LoggerWrap.getLogger(clazz), e);
			LoggerWrap.getLogger(clazz).warn("Error playing photo: " + e.getMessage());
			response = null;
		} finally {
			Closeables.closeQuietly(in);
			Closeables.closeQuietly(br);
			if (imageConn != null) {
				imageConn.disconnect();
			}
			if (airPlayConn != null) {
				airPlayConn.disconnect();
			}
		}

		return response;
	}

	public static String constructHeader(String method, String command, String uri) {
		// Lines end with "\n" only.
		String header = String.format("%s %s HTTP/1.1\nUser-Agent: MediaControl/1.0\n", method, command);
		if (AirPlayController.appleTVPassword != null) {
			header += "Authorization: ";
			// Some post action needs authentication header
			header += makeAuthorization(AirPlayController.appleTVPassword, method, command);
			header += "\n";
		}
		if (uri != null) {
			String aHeader = null;
			aHeader = "Content-Location: " + uri + "\n";
			aHeader += "Start-Position: 0,000000\n";
			int lenght = aHeader.length();
			header += "Content-Length: " + lenght + "\n\n";
			header += aHeader;
		}
		return header;
	}

	/**
	 * Reads the response headers and, if a Content-Length is given, the body.
	 * Stores realm and nonce from a WWW-Authenticate header.
	 * 
	 * @param br
	 * @return the parsed response, or null on error
	 */
	private static AirDeviceResponse getResponse(BufferedReader br) {
		try {
			String partialResponse;
			StringBuffer fullResponse = new StringBuffer();
			// Collects header lines up to the first blank line, leaving the reader at the start of
			// the body.
			while ((partialResponse = br.readLine()) != null) {
				if (partialResponse.trim().equals("")) {
					break;
				}
				fullResponse.append(partialResponse);
				fullResponse.append("\n");
			}
			// Check if we should read more data.
			int contentLength = 0;
			if (fullResponse.indexOf("Content-Length:") != -1) {
				String cls = "Content-Length:";
				// Only the first Content-Length occurrence is used. Its value runs to the end of
				// that line.
				int si = fullResponse.indexOf(cls);
				int ei = fullResponse.indexOf("\n", si + cls.length());
				contentLength = Integer.parseInt(fullResponse.substring(si + cls.length(), ei).trim());
			}
			if (fullResponse.indexOf("WWW-Authenticate:") != -1) {
				String realmStr = "realm=";
				String nonceStr = "nonce=";
				int srealm = fullResponse.indexOf(realmStr);
				int snonce = fullResponse.indexOf(nonceStr);
				// The realm runs from "realm=" to the next comma, and the nonce from "nonce=" to
				// the end of its line, both with quotes stripped. For 'Digest realm="AirPlay",
				// nonce="abc"' this gives AirPlay and abc.
				String realmValue = fullResponse.substring(srealm + realmStr.length(), fullResponse.indexOf(",", srealm)).trim().replace("\"", "");
				String nonceValue = fullResponse.substring(snonce + nonceStr.length(), fullResponse.indexOf("\n", snonce + nonceStr.length())).trim()
						.replace("\"", "");
				realm = realmValue;
				nonce = nonceValue;
			}
			StringBuffer content = null;
			if (contentLength > 0) {
				content = new StringBuffer(contentLength);
				char[] buffer = new char[1024];
				int totalRead = 0;
				int read;
				// Reads in 1024-char chunks until at least contentLength chars arrive or the
				// stream ends. A short body is kept as it is.
				do {
					read = br.read(buffer);
					if (read == -1) {
						break;
					}
					totalRead += read;
					content.append(buffer, 0, read);
				} while (read != -1 && totalRead < contentLength);
			}
			return new AirDeviceResponse(fullResponse.toString(), content == null ? null : content.toString());
		} catch (Exception e) {
			LoggerWrap.getLogger(clazz).warn("Error parsing response: " + e.getMessage());
		}
		return null;
	}

	private static String makeAuthorization(String password, String method, String uri) {
		String uriString = uri != null ? "uri=\"" + uri + "\", " : "";
		// HA1 hashes user, realm and password, and HA2 hashes method and uri. The response hashes
		// HA1, nonce and HA2 joined by colons.
		String ha1 = md5Digest("AirPlay" + ":" + realm + ":" + password);
		// Uses the raw uri, so a null uri is hashed as the text "null" even though the uri field
		// is then left out of the header.
		String ha2 = md5Digest(method + ":" + uri);
		String response = md5Digest(ha1 + ":" + nonce + ":" + ha2);
		return "Digest username=\"AirPlay\", realm=\"" + realm + "\", nonce=\"" + nonce + "\", " + uriString + "response=\"" + response + "\"";
	}

	/**
	 * Returns the MD5 digest of the text as a lowercase hex string.
	 * 
	 * @param text
	 * @return
	 */
	protected static String md5Digest(String text) {
		byte[] source;
		try {
			source = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset.
			source = text.getBytes();
		}
		String s = null;
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(source);
			byte[] tmp = md.digest();
			char[] str = new char[32];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = tmp[i];
				// The byte is sign-extended to an int, and the mask keeps only its high nibble.
				// For 0xAB this writes 'a' and then 'b'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			s = new String(str);
		} catch (Exception e) {
			LoggerWrap.getLogger(clazz).error("", e);
		}
		return s;
	}

}
