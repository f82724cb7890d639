/*
 * Bridges Cordova JavaScript calls to a Bluetooth digital pen library and a drawing screen.
 * execute routes each action and stores the callbacks that answer later. For connectPen, the
 * requested ids are cut to short keys, the library is set up once with the key bytes for this
 * app's package, and a scan on the UI thread connects to each device whose name gives a matching
 * key. For openBoard, DrawActivity is launched with the matched device, and onActivityResult sends
 * the saved image path back to boardCallback.
 */
package com.milera.plugins.digitalpen;

import android.app.Activity;
import android.content.Intent;
import android.util.ArrayMap;
import android.widget.Toast;

import com.minobex.blepenlib.data.BleDevice;
import com.minobex.mydigitalpen.ConnectListener;
import com.minobex.mydigitalpen.DigitalpenUtil;
import com.minobex.mydigitalpen.DrawActivity;
import com.minobex.mydigitalpen.ScanListener;

import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DigitalpenPlugin extends CordovaPlugin {

	public static final String INTENT_ACTION = "com.milera.editNoteBorad";

	public static final int REQUEST_CODE = 195543258;
	/**
	 * Keyed by application package name; connectDevice looks up the running package here and fails
	 * with status -1 when it is absent.
	 */
	private static Map<String, byte[]> keyMap = new ArrayMap<>();

	/**
	 * Becomes true only when init succeeds, so later connects skip init while a failed init is
	 * retried on the next connect.
	 */
	private boolean isInit = false;
	/**
	 * Set by the connect listener's success and cleared by discon; checkConnect and disConnectPen
	 * read it.
	 */
	private boolean isConnect = false;
	private Activity activity;
	/**
	 * Used as a set of five-character short keys; key and value are always equal.
	 */
	private Map<String, String> devices = new ArrayMap<>();
	private BleDevice mBleDevice;


	static {
		keyMap.put("com.minobex.blependemo",new byte[]{});
		keyMap.put("",new byte[]{});
		keyMap.put("",new byte[]{});
		keyMap.put("",new byte[]{});
	}

	/**
	 * Overwritten on every execute call, so checkConnect and disConnectPen answer the most recent
	 * call.
	 */
	public CallbackContext callbackContext;
	// the connectPen and openBoard calls answer later, each to its own callback
	private CallbackContext connectCallback;
	private CallbackContext boardCallback;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext cb) {
		callbackContext = cb;
		activity = cordova.getActivity();

		if (action.equals("connectPen")) {
			connectCallback = cb;
			try {
				// Only the first argument object is read; if it is missing, the plain string error
				// goes to the current callback.
				connectPen(args.getJSONObject(0));
			} catch (JSONException e) {
				e.printStackTrace();
				callbackContext.error("no param");
			}
			return true;
		}

		if (action.equals("")) {
			disConnectPen();
			return true;
		}

		if (action.equals("checkConnect")) {
			checkConnect();
			return true;
		}

		if(action.equals("openBoard")){
			boardCallback = cb;
			toBoard();
			return true;
		}
		// Returning false tells Cordova the action is unknown.
		return false;
	}

	private void checkConnect() {
		// Status 0 means connected and 1 not connected, both sent through the success callback.
		sendSuccess(callbackContext, isConnect?0:1, "", null);
	}

	private void disConnectPen() {
		if(isConnect){
			DigitalpenUtil.disconnect(mBleDevice);
		}
		sendSuccess(callbackContext, 0,"",null);
	}

	private void connectPen(JSONObject args) {
		try {
			// A missing "devices" key throws and gets the same -3 reply in the catch below.
			JSONArray keys = args.getJSONArray("devices");
			if (keys.length() == 0) {
				sendError(connectCallback, -3, "未发现指定设备");
			} else {
				devices.clear();
				for (int i = 0; i < keys.length(); i++) {
					// Example: "AB-12-CD-34" becomes "AB12CD34", whose last five characters give
					// the short key "2CD34".
					String key = keys.getString(i).replace("-", "");
					// If every id is skipped here, devices stays empty, nothing matches, and the
					// scan ends with -3 from onFinishList.
					if (key.length() < 5) {
						continue;
					}
					String shortKey = key.substring(key.length() - 5);
					devices.put(shortKey, shortKey);
				}
				connectDevice();
			}

		} catch (JSONException e) {
			sendError(connectCallback, -3, "未发现指定设备");
		}

	}

	private void connectDevice() {
		// Status codes sent to connectCallback: -1 no key or failed init, -2 connect failure, -3
		// no matching device, -4 scan error.
		String key = activity.getPackageName();
		if (!keyMap.containsKey(key)) {
			sendError(connectCallback, -1, "");
			return;
		}
		if(!isInit){
			isInit = DigitalpenUtil.initDigitalpen(activity, keyMap.get(key));
		}
		if (!isInit) {
			sendError(connectCallback, -1, "");
			return;
		}
		// Cleared so that onFinishList can tell whether this scan matched anything.
		mBleDevice = null;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DigitalpenUtil.scan(activity, new ScanListener() {
					@Override
					public void onScanList(BleDevice bleDevice) {
						String name = bleDevice.getName();
						// Devices without a usable name cannot match any requested pen
						if (name == null) {
							return;
						}
						String key = name.replace("-", "");
						if (key.length() < 5) {
							return;
						}
						String shortKey = key.substring(key.length() - 5);
						// Scanned names are normalized like the requested ids so the short keys
						// compare; each matching device found replaces mBleDevice and calls
						// connect.
						if (devices.containsKey(shortKey)) {
							mBleDevice = bleDevice;
							connect();
						}
					}

					@Override
					public void onFinishList(List<BleDevice> list) {
						// A miss is reported only when the whole scan matched nothing; otherwise
						// the connect listener answers.
						if(mBleDevice == null){
							sendError(connectCallback, -3, "未发现指定设备");
						}
					}

					@Override
					public void onError(String s) {
						sendError(connectCallback, -4, "");
					}
				});
			}
		});
	}

	private void connect() {
		DigitalpenUtil.connectPen(mBleDevice, new ConnectListener() {
			@Override
			public void success() {
				sendSuccess(connectCallback, 0, "连接设备成功", null);
				isConnect = true;
			}

			@Override
			public void fail() {
				sendError(connectCallback, -2, "");
			}

			@Override
			public void discon() {
				// A disconnect only updates the flag and shows a toast; no callback is sent to
				// JavaScript.
				isConnect = false;
				Toast.makeText(activity, "设备已断开连接", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void toBoard() {
		Intent intent = new Intent(cordova.getContext(), DrawActivity.class);
		// Passes whatever device the last scan matched, which is null if none did.
		intent.putExtra("DEVICE_DATA", mBleDevice);
		intent.putExtra("DEVICE_MODE", 0);
		intent.putExtra("MIN_WIDTH", 150);
		intent.putExtra("MIN_HEIGHT", 100);
		cordova.startActivityForResult(this, intent, REQUEST_CODE);
		DigitalpenUtil.setTranslate(cordova.getActivity());
	}

	/**
	 * Replies with a JSON object {status, msg} plus data when it is non-null.
	 */
	private void sendSuccess(CallbackContext callbackContext, int status, String msg, Object data) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("status", status);
			ret.put("msg", msg);
			if (data != null) {
				ret.put("data", data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callbackContext.success(ret);
	}

	private void sendError(CallbackContext callbackContext, int status, String msg) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("status", status);
			ret.put("msg", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callbackContext.error(ret);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results for other request codes are ignored.
		if (requestCode == REQUEST_CODE) {
			JSONObject jsonObject = new JSONObject();
			// RES_ENTER yields status 0 with the "imgaddress" extra as "path"; any other result
			// yields status 1 with no path, both through success.
			if (resultCode == DrawActivity.RES_ENTER) {
				String image_Save_Path = intent.getStringExtra("imgaddress");
				System.out.println("image_Save_Path:" + image_Save_Path);
				
				try {
					jsonObject.put("path", image_Save_Path);
					jsonObject.put("status", 0);
				} catch (Exception e) {
				}
			} else {
				try {
					jsonObject.put("status", 1);
				} catch (Exception e) {
				}
			}

			boardCallback.success(jsonObject);
		}
	}

}
