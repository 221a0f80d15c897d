package com.dortelix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.dortelix.sdk.model.MediaItem;
import com.dortelix.sdk.model.RendererShortInfo;
import com.dortelix.sdk.service.CalviNixService;
import com.dortelix.sdk.service.RendererControlHandler;
import com.dortelix.sdk.utils.IOUtils;
import com.dortelix.sdk.utils.NetworkUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test support: the renderer SDK behind its developer-key check, which the tests leave in force.
 * start() runs what the SDK's initializer runs once a key is found valid, with a renderer service
 * that only records the commands it is sent; report() and elapsed() hand the app what that service
 * reports.
 */
public class SdkStarted {

	/** The commands sent to the renderer service, oldest first. */
	public static final List<Message> commands = new ArrayList<Message>();

	public static void start() {
		commands.clear();
		Handler service = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				commands.add(Message.obtain(msg));
			}
		};
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CalviNixService.class),
				new Messenger(service).getBinder());
		AppSideMain.getInstance().new AppSideMainInitializer().onPostExecute(true);
	}

	/** Wi-Fi connected with 127.0.0.1 as its address, which the SDK's UPnP binds to. */
	static void loopbackWifi() {
		Application app = RuntimeEnvironment.getApplication();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		NetworkUtils.LOCAL_IP_ADDERSS = "127.0.0.1";
	}

	/**
	 * Starts the SDK with its own service, as its initializer does after a valid key, on this
	 * machine's loopback network (the Wi-Fi address that the SDK's UPnP binds to is 127.0.0.1).
	 */
	public static ServiceController<CalviNixService> startOnLoopback() {
		loopbackWifi();
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, CalviNixService.class);
		ServiceController<CalviNixService> service = Robolectric.buildService(CalviNixService.class, bind).create();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, CalviNixService.class), service.get().onBind(bind));
		AppSideMain.getInstance().new AppSideMainInitializer().onPostExecute(true);
		return service;
	}

	/** Whether the service was sent the command with that argument. */
	public static boolean sent(RendererControlHandler.MessageType command, int arg) {
		for (Message m : commands)
			if (m.what == command.ordinal() && m.arg1 == arg)
				return true;
		return false;
	}

	public static void report(RendererShortInfo... renderers) throws Exception {
		Message msg = Message.obtain();
		msg.what = AppSideMain.MessageType.MSG_UPDATE_RENDERER_LIST.ordinal();
		IOUtils.storeObjectInMessage(msg, new ArrayList<RendererShortInfo>(Arrays.asList(renderers)));
		AppSideMain.getInstance().new IncomingHandler().handleMessage(msg);
	}

	/** The playing renderer's elapsed time, in seconds. */
	public static void elapsed(int seconds) {
		Message msg = Message.obtain();
		msg.what = AppSideMain.MessageType.MSG_UPDATE_TIME.ordinal();
		msg.arg1 = seconds;
		AppSideMain.getInstance().new IncomingHandler().handleMessage(msg);
	}

	/** The playing renderer's current item, of that length in seconds. */
	public static void playing(String uri, int seconds) throws Exception {
		MediaItem item = new MediaItem(uri);
		item.setDuration(seconds);
		Message msg = Message.obtain();
		msg.what = AppSideMain.MessageType.MSG_UPDATE_CURRENT_MEDIAITEM.ordinal();
		IOUtils.storeObjectInMessage(msg, item);
		AppSideMain.getInstance().new IncomingHandler().handleMessage(msg);
	}

	public static RendererShortInfo renderer(String udn, String name, String manufacturer, String model, String ip) {
		RendererShortInfo renderer = new RendererShortInfo();
		renderer.udn = udn;
		renderer.displayName = renderer.friendlyName = name;
		renderer.manufacturer = manufacturer;
		renderer.modelName = model;
		renderer.ipAddress = ip;
		return renderer;
	}
}
