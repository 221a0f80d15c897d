package com.dortelix.sdk.webservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortelix.sdk.AppSideMain;
import com.dortelix.sdk.model.Renderer;
import com.dortelix.sdk.utils.LoggerWrap;
import com.dortelix.sdk.utils.Pair;
import com.dortelix.sdk.utils.RendererUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * WebService utility static class.
 */
public class WebServiceCall {
	/**
	 * CallStatus enum: OK == response received and parsed; RECEIVED ==
	 * response received but not yet parsed; TIMEOUT == socket timeout;
	 * BAD_RESPONSE == parsing error; OTHER == any other error.
	 * 
	 */
	public enum CallStatus {
		OK, RECEIVED, TIMEOUT, BAD_RESPONSE, OTHER
	};

	// The namespace of the web services methods.
	private static final String NAMESPACE = "http://services.zappo";
	// The URL of the web services methods.
	private static final String URL = System.getProperty("calvinix.sdk.url", "http://sdk.media-service.example:8042/axis3/services/");
	// SOAPAction header.
	private static final String SOAP_ACTION = "";
	// Developer directory (use to find the right service).
	private static final String DEVELOPER_DIRECTORY = "DeveloperDirectory/";
	// Device directory (use to find the right service).
	private static final String DEVICE_DIRECTORY = "DeviceDirectory/";
	// User directory (use to find the right service).
	private static final String USER_DIRECTORY = "UserDirectory/";
	// Maintenance directory (use to find the right service).
	private static final String MAINTENANCE = "Maintenance/";

	// Method for openRegistration.
	private static final String DD_OPEN_REGISTRATION_METHOD = "openRegistration2";
	// Method for updateRegistration.
	private static final String DD_UPDATE_REGISTRATION_METHOD = "updateRegistration";
	// Method for cancelRegistration.
	private static final String DD_CANCEL_REGISTRATION_METHOD = "cancelRegistration";
	// Method for deleteRegistration.
	private static final String DD_DELETE_REGISTRATION_METHOD = "deleteRegistration";
	// Method for getTestUrl.
	private static final String DD_GET_TEST_URL_METHOD = "getTestUrl";
	// Method for registerDevice.
	private static final String DD_REGISTER_DEVICE_METHOD = "registerDeviceAndroid";
	// Method for isKeyValid.
	private static final String DD_IS_KEY_VALID_METHOD = "isKeyValid";
	// Method for addDevice.
	private static final String D_ADD_DEVICE_METHOD = "addDeviceSDK";
	// Method for getDevice.
	private static final String D_GET_DEVICE_METHOD = "getDeviceSDK";
	// Method for getYTTokens.
	private static final String U_GET_YT_TOKENS_METHOD = "getYTTokens";
	// Method for getSalt.
	private static final String U_GET_SALT_METHOD = "getSalt";
	// Method for getPlist.
	private static final String U_GET_PLIST_METHOD = "getPlistByVersion";
	// Method for timeout.
	private static final String M_TIMEOUT_METHOD = "timeout";
	// ISO-8601 date format.
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

	private static final Class<?> clazz = WebServiceCall.class;

	/**
	 * Opens a registration session.
	 * 
	 * @param appKey the app key
	 * @param udn the unique device name
	 * @param modelName the name of the device model
	 * @return Pair<Integer, CallStatus>
	 */
	public static Pair<Integer, CallStatus> openRegistration(String appKey, String udn, String modelName) {
		SoapObject request = new SoapObject(NAMESPACE, DD_OPEN_REGISTRATION_METHOD);
		// add the appKey parameter
		request.addProperty("appKey", appKey);

		// add the udn parameter
		request.addProperty("udn", udn);

		// add the device modelName
		request.addProperty("modelName", modelName);
		request.addProperty("os", "android");

		Pair<SoapObject, CallStatus> response = callWebMethod(request,
				DEVELOPER_DIRECTORY);

		// create a new result pair and set second to match response
		Pair<Integer, CallStatus> result = new Pair<Integer, CallStatus>(null,
				response.second);

		if (response.second == CallStatus.RECEIVED) {
			try {
				result.first = Integer.parseInt(response.first
						.getProperty(0).toString());
				result.second = CallStatus.OK;
			}
			// if we get an error from the WS, parseInt will throw the
			// NumberFormatException
			catch (Exception e) {
				result.second = CallStatus.BAD_RESPONSE;
			}
		}

		return result;
	}

	/**
	 * Updates a registration session.
	 * 
	 * @param sessionID the session id
	 * @return Pair<Integer, CallStatus>
	 */
	public static Pair<Integer, CallStatus> updateRegistration(int sessionID) {
		SoapObject request = new SoapObject(NAMESPACE,
				DD_UPDATE_REGISTRATION_METHOD);

		// add the sessionID parameter
		request.addProperty("sessionID", sessionID);
		Pair<SoapObject, CallStatus> response = callWebMethod(request,
				DEVELOPER_DIRECTORY);
		// create a new result pair and set second to match response
		Pair<Integer, CallStatus> result = new Pair<Integer, CallStatus>(null,
				response.second);

		if (response.second == CallStatus.RECEIVED) {
			try {
				result.first = Integer.parseInt(response.first
						.getProperty(0).toString());
				result.second = CallStatus.OK;
			}
			// if we get an error from the WS, parseInt will throw the
			// NumberFormatException
			catch (Exception e) {
				result.second = CallStatus.BAD_RESPONSE;
			}
		}

		return result;
	}

	/**
	 * Cancels a registration session.
	 * 
	 * @param sessionID the session id
	 * @return Pair<Integer, CallStatus>
	 */
	public static Pair<Integer, CallStatus> cancelRegistration(int sessionID) {
		SoapObject request = new SoapObject(NAMESPACE,
				DD_CANCEL_REGISTRATION_METHOD);

		// add the sessionID parameter
		request.addProperty("sessionID", sessionID);
		Pair<SoapObject, CallStatus> response = callWebMethod(request,
				DEVELOPER_DIRECTORY);
		// create a new result pair and set second to match response
		Pair<Integer, CallStatus> result = new Pair<Integer, CallStatus>(null,
				response.second);

		if (response.second == CallStatus.RECEIVED) {
			try {
				result.first = Integer.parseInt(response.first
						.getProperty(0).toString());
				result.second = CallStatus.OK;
			}
			// if we get an error from the WS, parseInt will throw the
			// NumberFormatException
			catch (Exception e) {
				result.second = CallStatus.BAD_RESPONSE;
			}
		}

		return result;
	}

	/**
	 * Deletes a registration.
	 * 
	 * @param appKey the app key
	 * @param udn the device unique name
	 * @return Pair<Integer, CallStatus>
	 */
	public static Pair<Integer, CallStatus> deleteRegistration(String appKey,
			String udn) {
		SoapObject request = new SoapObject(NAMESPACE,
				DD_DELETE_REGISTRATION_METHOD);

		// add the appKey parameter
		request.addProperty("appKey", appKey);
		// add the udn parameter
		request.addProperty("udn", udn);
		Pair<SoapObject, CallStatus> response = callWebMethod(request,
				DEVELOPER_DIRECTORY);

		// create a new result pair and set second to match response
		Pair<Integer, CallStatus> result = new Pair<Integer, CallStatus>(null,
				response.second);

		if (response.second == CallStatus.RECEIVED) {
			try {
				result.first = Integer.parseInt(response.first
						.getProperty(0).toString());
				result.second = CallStatus.OK;
			}
			// if we get an error from the WS, parseInt will throw the
			// NumberFormatException
			catch (Exception e) {
				result.second = CallStatus.BAD_RESPONSE;
			}
		}

		return result;
	}

	/**
	 * Gets the test URL for an app key.
	 * 
	 * @param appKey the app key
	 * @return Pair<String, CallStatus>
	 */
	public static Pair<String, CallStatus> getTestUrl(String appKey) {
		SoapObject request = new SoapObject(NAMESPACE, DD_GET_TEST_URL_METHOD);
		// add the appKey parameter
		request.addProperty("appKey", appKey);
		Pair<SoapObject, CallStatus> response = callWebMethod(request,
				DEVELOPER_DIRECTORY);
		// create a new result pair and set second to match response
		Pair<String, CallStatus> result = new Pair<String, CallStatus>(null,
				response.second);

		if (response.second == CallStatus.RECEIVED) {
			try {
				result.first = response.first.getProperty(0)
						.toString();
				result.second = CallStatus.OK;
			}
			// if the response can't be read
			catch (Exception e) {
				result.second = CallStatus.BAD_RESPONSE;
			}
		}

		return result;
	}

	/**
	 * Registers the device.
	 * 
	 * @param sessionID the session id
	 * @param publicKey
	 *             A Base64 RSA public key
	 * @param signature
	 *             The Base64 signature of the data file.
	 * @param signedData
	 *             The data file that was signed by signature.
	 * @return Pair<Integer, CallStatus>
	 */
	public static Pair<Integer, CallStatus> registerDevice(int sessionID,
			String publicKey, String signature, String signedData) {
		SoapObject request = new SoapObject(NAMESPACE,
				DD_REGISTER_DEVICE_METHOD);
		// add the sessionID parameter
		request.addProperty("sessionID", sessionID);
		// add the publicKey parameter
		request.addProperty("publicKey", publicKey);
		// add the signature parameter
		request.addProperty("signature", signature);
		// add the signedData parameter
		request.addProperty("signedData", signedData);

		Pair<SoapObject, CallStatus> response = callWebMethod(request,
				DEVELOPER_DIRECTORY);
		// create a new result pair and set second to match response
		Pair<Integer, CallStatus> result = new Pair<Integer, CallStatus>(null,
				response.second);

		if (response.second == CallStatus.RECEIVED) {
			try {
				result.first = Integer.parseInt(response.first
						.getProperty(0).toString());
				result.second = CallStatus.OK;
			}
			// if we get an error from the WS, parseInt will throw the
			// NumberFormatException
			catch (Exception e) {
				result.second = CallStatus.BAD_RESPONSE;
			}
		}

		return result;
	}

	/**
	 * Checks whether a key is valid for an app.
	 * 
	 * @param key the key
	 * @param appID the appID
	 * @return Pair<String, CallStatus>
	 */
	public static Pair<String, CallStatus> isKeyValid(String key, String appID) {
		SoapObject request = new SoapObject(NAMESPACE,
				DD_IS_KEY_VALID_METHOD);
		// add the key parameter
		request.addProperty("key", key);
		// add the appID parameter
		request.addProperty("appID", appID);
		// add the version parameter
		request.addProperty("version", "android");
		Pair<SoapObject, CallStatus> response = callWebMethod(request,
				DEVELOPER_DIRECTORY);
		// create a new result pair and set second to match response
		Pair<String, CallStatus> result = new Pair<String, CallStatus>(null,
				response.second);

		if (response.second == CallStatus.RECEIVED) {
			try {
				result.first = response.first.getProperty(0)
						.toString();
				result.second = CallStatus.OK;
			}
			// if the response can't be read
			catch (Exception e) {
				result.second = CallStatus.BAD_RESPONSE;
			}
		}

		return result;
	}

	/**
	 * Adds a device. The response is cached in a file named after the device
	 * and used when the service can't be reached.
	 * @param name
	 * @param version
	 * @param type
	 * @param mfc
	 * @param url
	 * @param desc
	 * @param srvcs
	 * @param caps
	 * @param appKey
	 * @param udn
	 * @return Pair<Renderer, CallStatus>
	 * 
	 */
	public static Pair<Renderer, CallStatus> addDevice(String name,
			String version, String type, String mfc, String url, 
			String desc, String[] srvcs, String caps, String appKey,
			String udn) {
		SoapObject request = new SoapObject(NAMESPACE, D_ADD_DEVICE_METHOD);
		// add the name parameter
		request.addProperty("name", name);
		// add the version parameter
		request.addProperty("version", version);
		// add the type parameter
		request.addProperty("type", type);
		// add the mfc parameter
		request.addProperty("mfc", mfc);
		// add the url parameter
		request.addProperty("url", url);
		// add the desc parameter
		request.addProperty("desc", desc);
		// add the srvcs parameter
		for (String srvc : srvcs) {
			request.addProperty("srvcs", srvc);
		}
		// add the caps parameter
		request.addProperty("caps", caps);
		// add the appKey parameter
		request.addProperty("appKey", appKey);
		// add the udn parameter
		request.addProperty("udn", udn);


		AtomicBoolean keepWorking = new AtomicBoolean(true);
		Pair<SoapObject, CallStatus> response = callWebMethodStep2(request, 
				DEVICE_DIRECTORY, 10000, keepWorking);
		// create a new result pair and set second to match response
		Pair<Renderer, CallStatus> result = new Pair<Renderer, CallStatus>(null,
				response.second);

		if (response.second == CallStatus.RECEIVED) {
			try {
				// get the number of properties
				int count = response.first.getPropertyCount();
				Renderer zappoDevice = new Renderer(name, mfc);

				// loop through the properties and parse the object
				for (int i = 0; i < count; i++) {

					// get the property
					SoapObject s = (SoapObject) response.first
							.getProperty(i);

					// get the name and value
					Object one = s.getProperty("one");
					Object two = s.getProperty("two");
					if (one.toString().equals("proxy")) {
						zappoDevice.setUseProxy(two.toString().equals("true"));
						try {
							LoggerWrap.getLogger(WebServiceCall.class).info("proxy value  : "+two.toString()+ " for" +
									" device "+name+" ,"+mfc);
						} catch (Exception e) {
						}
					}
					if (one.toString().equals("useRenderingControl")) {
						zappoDevice
								.setUseRenderingControl(two.toString().equals(
										"true"));
					}
					if (one.toString().equals("registered")) {
						zappoDevice.setRegistered(two.toString().equals("true"));
					}
					if (two.toString().equals("codec")) {
						zappoDevice.addCodec(one.toString());
					}
					if (one.toString().equals("containers")) {
						zappoDevice.setContainers(two.toString());
					}

				}
				result.first = zappoDevice;
				result.second = CallStatus.OK;
				try {
					FileOutputStream fos = new FileOutputStream(
							getDeviceCacheFile(name));
					try {
						ObjectOutputStream oos = new ObjectOutputStream(fos);
						oos.writeObject((Object) response.first);
						oos.close();
					} finally {
						fos.close();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// if the response can't be parsed
			catch (Exception e) {
				result.second = CallStatus.BAD_RESPONSE;
			}
		} else {
			try {
				FileInputStream fis = new FileInputStream(
						getDeviceCacheFile(name));
				SoapObject soapObject;
				try {
					ObjectInputStream ois = new ObjectInputStream(fis);
					soapObject = (SoapObject) ois.readObject();
					ois.close();
				} finally {
					fis.close();
				}
				if (soapObject != null) {
					// get the number of properties
					int count = soapObject.getPropertyCount();
					Renderer zappoDevice = new Renderer(name, mfc);

					// loop through the properties and parse the object
					for (int i = 0; i < count; i++) {

						// get the property
						SoapObject s = (SoapObject) soapObject
								.getProperty(i);

						// get the name and value
						Object one = s.getProperty("one");
						Object two = s.getProperty("two");

						if (one.toString().equals("proxy")) {
							zappoDevice.setUseProxy(two.toString().equals(
									"true"));
						}
						if (one.toString().equals("useRenderingControl")) {
							zappoDevice
									.setUseRenderingControl(two.toString()
											.equals("true"));
						}
						if (one.toString().equals("registered")) {
							zappoDevice.setRegistered(two.toString().equals(
									"true"));
						}
						if (two.toString().equals("codec")) {
							zappoDevice.addCodec(one.toString());
						}
						if (one.toString().equals("containers")) {
							zappoDevice.setContainers(two.toString());
						}

					}
					result.first = zappoDevice;
					result.second = CallStatus.OK;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return result;
	}

	/**
	 * Gets a device.
	 * @param name
	 * @param version
	 * @param appKey
	 * @param udn
	 * @return Pair<Renderer, CallStatus>
	 */
	public static Pair<Renderer, CallStatus> getDevice(String name,
			String version, String appKey, String udn) {
		SoapObject request = new SoapObject(NAMESPACE, D_GET_DEVICE_METHOD);
		// add the name parameter
		request.addProperty("name", name);
		// add the version parameter
		request.addProperty("version", version);
		// add the appKey parameter
		request.addProperty("appKey", appKey);
		// add the udn parameter
		request.addProperty("udn", udn);
		Pair<SoapObject, CallStatus> response = callWebMethod(request,
				DEVICE_DIRECTORY);
		// create a new result pair and set second to match response
		Pair<Renderer, CallStatus> result = new Pair<Renderer, CallStatus>(null,
				response.second);

		if (response.second == CallStatus.RECEIVED) {
			try {
				// get the number of properties
				int count = response.first.getPropertyCount();
				Renderer renderer = new Renderer(name, null);

				// loop through the properties and parse the object
				for (int i = 0; i < count; i++) {

					// get the property
					SoapObject s = (SoapObject) response.first
							.getProperty(i);

					// get the name and value
					Object one = s.getProperty("one");
					Object two = s.getProperty("two");
					if (one.toString().equals("proxy")) {
						renderer.setUseProxy(two.toString().equals(
								"true"));
					}
					if (one.toString().equals("useRenderingControl")) {
						renderer.setUseRenderingControl(two
								.toString().equals("true"));
					}
					if (one.toString().equals("registered")) {
						renderer.setRegistered(two.toString().equals(
								"true"));
					}
					if (two.toString().equals("codec")) {
						renderer.addCodec(one.toString());
					}
					if (one.toString().equals("containers")) {
						renderer.setContainers(two.toString());
					}

				}
				result.first = renderer;
				result.second = CallStatus.OK;
			}
			// if the response can't be parsed
			catch (Exception e) {
				result.second = CallStatus.BAD_RESPONSE;
			}
		}
		return result;
	}

	/**
	 * Gets the YouTube tokens (the part after ';' of each entry).
	 * @return Pair<List<String>, CallStatus>
	 */
	public static Pair<List<String>, CallStatus> getYTTokens() {
		SoapObject request = new SoapObject(NAMESPACE, U_GET_YT_TOKENS_METHOD);
		Pair<SoapObject, CallStatus> response = callWebMethod(request,
				USER_DIRECTORY);
		// create a new result pair and set second to match response
		Pair<List<String>, CallStatus> result = new Pair<List<String>, CallStatus>(null,
				response.second);

		if (response.second == CallStatus.RECEIVED) {
			try {
				// get the number of properties
				int count = response.first.getPropertyCount();
				
				List<String> list = new ArrayList<String>();
				
				// loop through the properties and parse the object
				for (int i = 0; i < count; i++) {
					list.add(response.first.getProperty(i).toString().split(";")[1]);
				}
				
				result.first = list;
				result.second = CallStatus.OK;
			}
			// if the response can't be parsed
			catch (Exception e) {
				result.second = CallStatus.BAD_RESPONSE;
			}
		}
		return result;
	}

	/**
	 * Gets the salt.
	 * @return Pair<String, CallStatus>
	 */
	public static Pair<String, CallStatus> getSalt() {
		SoapObject request = new SoapObject(NAMESPACE, U_GET_SALT_METHOD);
		Pair<SoapObject, CallStatus> response = callWebMethod(request,
				USER_DIRECTORY);
		// create a new result pair and set second to match response
		Pair<String, CallStatus> result = new Pair<String, CallStatus>(null,
				response.second);

		if (response.second == CallStatus.RECEIVED) {
			try {
				result.first = response.first.getProperty(0)
						.toString();
				result.second = CallStatus.OK;
			}
			// if the response can't be read
			catch (Exception e) {
				result.second = CallStatus.BAD_RESPONSE;
			}
		}
		return result;
	}

	/**
	 * Get plist; falls back to the stored plist when the download fails.
	 * @return Pair<String, CallStatus>
	 */
	public static Pair<String, CallStatus> getPlist(String version) {
		SoapObject request = new SoapObject(NAMESPACE, U_GET_PLIST_METHOD);
		request.addProperty("version", version);
		Pair<SoapObject, CallStatus> response = callWebMethod(request,
				USER_DIRECTORY);
		// create a new result pair and set second to match response
		Pair<String, CallStatus> result = new Pair<String, CallStatus>(null,
				response.second);
		String plist = null;
		if (response.second == CallStatus.RECEIVED) {
			try {
				plist = response.first.getProperty(0).toString();
				LoggerWrap.getLogger(WebServiceCall.class).info(
						"plist downloaded ");
				try {

					SharedPreferences sharedPreference = AppSideMain
							.getInstance().uiContext.getSharedPreferences(
									"zappo_sdk_preference",
									Context.MODE_PRIVATE);
					sharedPreference.edit().putString("plist", plist).commit();

				} catch (Exception e) {
					e.printStackTrace();
				}
				RendererUtils.readPlist(plist);
				result.second = CallStatus.OK;
			}
			// if we get an error
			catch (Exception e) {
				result.second = CallStatus.BAD_RESPONSE;

				LoggerWrap.getLogger(WebServiceCall.class).info(
						"failed to retrieve plist, so now using old plist ");
				try {

					SharedPreferences sharedPreference = AppSideMain
							.getInstance().uiContext.getSharedPreferences(
									"zappo_sdk_preference",
									Context.MODE_PRIVATE);
					plist = sharedPreference.getString("plist", "");
					RendererUtils.readPlist(plist);
					result.second = CallStatus.OK;
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		} else {
			try {
				LoggerWrap.getLogger(WebServiceCall.class).info(
						"failed to retrieve plist, so now using old plist ");

				SharedPreferences sharedPreference = AppSideMain.getInstance().uiContext
						.getSharedPreferences("zappo_sdk_preference",
								Context.MODE_PRIVATE);

				plist = sharedPreference.getString("plist", "");

				RendererUtils.readPlist(plist);
				result.second = CallStatus.OK;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (result.second == CallStatus.OK) {
			result.first = plist;
		}
		return result;
	}

	/**
	 * Timeout: the server will sleep for the given number of seconds; used
	 * for debugging purposes.
	 * 
	 * @param seconds the server will sleep for this many seconds
	 * @param keepWorking stops retrying when set to false
	 * @return Pair<String, CallStatus>
	 */
	public static Pair<String, CallStatus> timeout(int seconds,
			AtomicBoolean keepWorking) {
		SoapObject request = new SoapObject(NAMESPACE, M_TIMEOUT_METHOD);
		request.addProperty("s", seconds);

		Pair<SoapObject, CallStatus> response = callWebMethod(request,
				MAINTENANCE, keepWorking);

		// create a new result pair and set second to match response
		Pair<String, CallStatus> result = new Pair<String, CallStatus>(null,
				response.second);

		if (response.second == CallStatus.RECEIVED) {
			try {
				result.first = response.first.getProperty(0).toString();
				result.second = CallStatus.OK;
			}
			// if the response can't be read
			catch (Exception e) {
				result.second = CallStatus.BAD_RESPONSE;
			}
		}

		return result;
	}

	// //////////////////////////////////////////////////////////////////////
	// ///////////////////////////// WebService Caller /////////////////////
	// //////////////////////////////////////////////////////////////////////

	/**
	 * An overloaded web method caller (no AtomicBoolean given).
	 * 
	 * @param request
	 *            the SoapObject request
	 * @param directory
	 *            the directory where the service is
	 * @return Pair<SoapObject, CallStatus> the soap object and call status
	 */
	static Pair<SoapObject, CallStatus> callWebMethod(SoapObject request,
			String directory) {
		return callWebMethod(request, directory, new AtomicBoolean(true));
	}

	/**
	 * If you are giving the caller an AtomicBoolean, be aware that when
	 * keepWorking changes to false, the call will stop sending requests.
	 * 
	 * @param request
	 *            the SoapObject request
	 * @param directory
	 *            the directory where the service is
	 * @param keepWorking
	 *            the AtomicBoolean variable that keeps the caller keep working
	 * @return Pair<SoapObject, CallStatus> the soap object and call status
	 */
	static Pair<SoapObject, CallStatus> callWebMethod(SoapObject request,
			String directory, AtomicBoolean keepWorking) {
		WebServiceCallUIWrapper wrapper = new WebServiceCallUIWrapper(10000);
		return wrapper.callWebMethod(request, directory, keepWorking);
	}

	// /////////////////////////////////////////////////
	// //////////////////// helpers ////////////////////
	// /////////////////////////////////////////////////

	/**
	 * Returns the cache file for a device, kept inside the app files
	 * directory.
	 * @param name the device name
	 * @return the cache file
	 * @throws IOException if the name leads outside the files directory
	 */
	private static File getDeviceCacheFile(String name) throws IOException {
		File dir = AppSideMain.getInstance().uiContext.getFilesDir();
		File file = new File(dir, name);
		String base = dir.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(base)) {
			throw new IOException("Invalid device cache file name: " + name);
		}
		return file;
	}

	/**
	 * Call a specified web-method with the SoapObject request provided. 1. Make
	 * a new SOAP Envelope 2. Create a new HTTP transport 3. Make the SOAP call
	 * 4. Retrieve the results 5. Store the results in the response pair
	 * @param request the SoapObject request
	 * @param directory the directory where the service is
	 * @param timeout the timeout
	 * @param keepWorking the AtomicBoolean variable that keeps the caller keep working
	 * @return Pair<SoapObject, CallStatus> the soap object and call status
	 */
	@SuppressWarnings("boxing")
	static Pair<SoapObject, CallStatus> callWebMethodStep2(SoapObject request,
			String directory, int timeout, AtomicBoolean keepWorking) {
		Pair<SoapObject, CallStatus> response = 
				new Pair<SoapObject, CallStatus>(null, CallStatus.OTHER);

		try {
			// 1
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);

			// 2
			HttpTransportSE transport = new HttpTransportSE(System.getProperty("calvinix.sdk.url", URL) + directory,
					timeout);

			// 3
			transport.call(SOAP_ACTION, envelope);

			// 4
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

			// 5
			response.first = resultsRequestSOAP;
			response.second = CallStatus.RECEIVED;
		} catch (SocketTimeoutException e) {
			response.second = CallStatus.TIMEOUT;
		} catch (Exception e) {
			response.second = CallStatus.OTHER;
		}
		return response;
	}

}
