/*
 * Reads a policy JSON from a content provider and turns it into the list of installed, launchable
 * apps to show, each as a JSON object pointing to a cached icon file. getShowApp runs three steps
 * in order. updateAppData loads the "apps" array, then getSchoolStatus loads "timePlan" and
 * matches the current weekday and time against it. updateShowMap then splits the apps into shown
 * and hidden maps, so it must run after the schoolStatus field is set. The result comes from
 * getAppList when in school with a non-empty show map, otherwise from getOutAppList.
 */
package com.milera.plugins.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerUtils {
	private Context context;
	/**
	 * Last successfully parsed "apps" array; it keeps its old value when a later read fails or is
	 * not JSON, and stays null until one succeeds.
	 */
	private JSONArray appEntityList;
	/**
	 * Last parsed "timePlan" object, refreshed on each getSchoolStatus call and left unchanged
	 * when a read fails.
	 */
	private JSONObject timePlan;
	// 上下学状态 0 -- timePlan里面没有定义 1 -- inSchool 2 -- outSchool
	public int schoolStatus = 0;
	// 当前要显示的App
	private Map<String, String> showMap = new HashMap<String, String>();
	// 当前要隐藏的App
	private Map<String, String> unShowMap = new HashMap<String, String>();
	// 默认不需要显示的App
	private Map<String, String> unShowMapStatic = new HashMap<String, String>();

	private String managerPackageName;

	/**
	 * Seeds the packages that are always hidden; updateShowMap copies them into unShowMap on each
	 * rebuild.
	 */
	public ManagerUtils(Context context) {
		this.context = context;

		unShowMapStatic.put("com.mediatek.filemanager", "");
		unShowMapStatic.put("com.android.soundrecorder", "");
		unShowMapStatic.put("com.android.music", "");
		unShowMapStatic.put("com.google.android.inputmethod.pinyin", "");
		unShowMapStatic.put("com.android.providers.downloads.ui", "");
		unShowMapStatic.put("com.huawei.android.hwouc", "");
		unShowMapStatic.put("com.android.systemui", "");
		unShowMapStatic.put("com.android.documentsui", "");
		unShowMapStatic.put("com.android.deskclock", "");
	}

	public JSONArray getShowApp() {
		updateAppData();

		schoolStatus = getSchoolStatus();

		updateShowMap();
		// Out of school, with an unknown status, or when no app is marked visible, the fallback
		// lists everything not hidden. Example: status 1 with every app at visibleType 2 leaves
		// showMap empty, so getOutAppList runs with those apps hidden.
		if (schoolStatus == 1 && showMap.size() > 0)
			return getAppList(context, showMap);
		else
			return getOutAppList(context, unShowMap);
	}

	/**
	 * Reads the "tactics" column of the provider's first row and parses it only if it begins with
	 * "{". Returns true whenever the provider answered, even if nothing was parsed, and false only
	 * for a null cursor.
	 */
	public boolean updateAppData() {

		Uri uri = Uri
				.parse("content://com.milera.manager.DataProvider/dataInfo");
		Cursor cursor = context.getContentResolver().query(uri, null, null,
				null, null);

		if (cursor != null) {
			String result = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("tactics")) : null;
			cursor.close();

			if (result != null && result.startsWith("{")) {
				try {
					appEntityList = new JSONObject(result)
							.getJSONArray("apps");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return true;
		} else {
			System.out.println("cursor null");
			return false;
		}

	}

	private void updateShowMap() {
		// With no apps data the maps keep their previous contents; on a fresh instance unShowMap
		// is then empty, so none of the static packages are hidden.
		if (appEntityList != null) {
			showMap.clear();
			unShowMap.clear();
			unShowMap.putAll(unShowMapStatic);
			// later types overwrite earlier ones: 3, then 2, then 1
			Map<String, JSONObject> apps = new HashMap<String, JSONObject>();

			// Entries that are not objects or lack type or packageName are skipped by the catch,
			// and the loop continues.
			for (int i = 0; i < appEntityList.length(); i++) {

				try {
					JSONObject app = appEntityList.getJSONObject(i);
					int type = app.getInt("type");
					if (type == 3) {
						apps.put(app.getString("packageName"), app);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Example: a package listed as type 3 and again as type 1 ends up with the type 1
			// entry's visibleType, because that pass runs last.
			for (int i = 0; i < appEntityList.length(); i++) {

				try {
					JSONObject app = appEntityList.getJSONObject(i);
					int type = app.getInt("type");
					if (type == 2) {
						apps.put(app.getString("packageName"), app);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			for (int i = 0; i < appEntityList.length(); i++) {

				try {
					JSONObject app = appEntityList.getJSONObject(i);
					int type = app.getInt("type");
					if (type == 1) {
						apps.put(app.getString("packageName"), app);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Only the surviving entry per package is classified; status 0 (no plan) takes the
			// same branch as status 2.
			for (JSONObject app : apps.values()) {
				try {
					String packageName = app.getString("packageName");
					int visibleType = app.getInt("visibleType");

					// In school visibleType 1 or 3 is shown, otherwise 2 or 3, and everything
					// else is hidden.
					if (schoolStatus == 1) {
						if (visibleType == 1 || visibleType == 3) {
							showMap.put(packageName, packageName);
						} else {
							unShowMap.put(packageName, packageName);
						}
					} else {
						if (visibleType == 2 || visibleType == 3) {
							showMap.put(packageName, packageName);
						} else {
							unShowMap.put(packageName, packageName);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Caches the icon as filesDir/icon/<package>_v<versionCode>.png and reuses an existing
	 * non-empty file, so a new version code writes a new file. The path is returned even if
	 * saveBitmap fails.
	 */
	private static String saveIcon(Context context, Drawable drawable,
			String packageName, int versionCode) {
		String iconPath = context.getFilesDir() + File.separator + "icon";
		File iconFile = new File(iconPath);

		if (!iconFile.exists()) {
			iconFile.mkdirs();
		}
		iconPath = iconPath + File.separator + packageName + "_" + "v"
				+ versionCode + ".png";
		iconFile = new File(iconPath);
		if (iconFile.exists()) {
			if (iconFile.length() > 0) {
				return iconPath;
			}
		}
		saveBitmap(drawableToBitmap(drawable), iconFile, 100);
		return iconPath;
	}

	/**
	 * Returns false for null input or a failed write. A ".png" name always writes lossless PNG and
	 * ignores quality; any other name writes JPEG at the given quality (0 to 100).
	 */
	public static boolean saveBitmap(Bitmap bitmap, File file, int quality) {

		boolean result = true;
		if (bitmap == null || file == null) {
			return false;
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			if (file.getName().endsWith(".png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			}
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public static final Bitmap drawableToBitmap(Drawable drawable) {

		// Opaque drawables get RGB_565 with no alpha channel; all others get ARGB_8888. The
		// intrinsic width and height must be positive, since createBitmap rejects zero or negative
		// sizes.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Returns 1 when now falls in one of today's inSchool ranges, 2 for an outSchool range, and 0
	 * otherwise; a missing plan or a JSON error yields 0.
	 */
	private int getSchoolStatus() {

		getTimePlan();
		if (timePlan == null)
			return 0;

		JSONObject timePlanObject = null;
		Calendar nowTime = Calendar.getInstance();

		int schoolStatus = 0;

		try {

			JSONArray inSchool = timePlan.getJSONArray("inSchool");
			// DAY_OF_WEEK runs from 1 (Sunday) to 7, so weekID is 0 for Sunday through 6 for
			// Saturday; the first entry with that weekID is used.
			int weekID = nowTime.get(Calendar.DAY_OF_WEEK) - 1;
			for (int i = 0; i < inSchool.length(); i++) {
				JSONObject day = inSchool.getJSONObject(i);
				int w = day.getInt("weekID");
				if (w == weekID) {
					timePlanObject = day;
					break;
				}
			}

			if (timePlanObject != null) {
				JSONArray time = timePlanObject.getJSONArray("time");

				for (int i = 0; i < time.length(); i++) {
					String range = time.getString(i);
					Calendar[] timeList = getTimeRange(range);
					Calendar sTime = timeList[0];
					Calendar eTime = timeList[1];
					// Ranges must be in ascending order, because reaching one that starts after
					// now ends the search. Example: with 08:00-12:00 and 14:00-17:00 at 13:00, the
					// first range misses and the second starts later, so the status stays 0. Each
					// range's end is exclusive.
					if (nowTime.getTimeInMillis() < sTime.getTimeInMillis()) {
						break;
					} else if (nowTime.getTimeInMillis() >= sTime
							.getTimeInMillis()
							&& nowTime.getTimeInMillis() < eTime
									.getTimeInMillis()) {
						schoolStatus = 1;
						break;
					}
				}
			}

			// 在inSchool的时间内
			if (schoolStatus > 0) {
				return schoolStatus;
			}

			JSONArray outSchool = timePlan.getJSONArray("outSchool");
			for (int i = 0; i < outSchool.length(); i++) {
				JSONObject day = outSchool.getJSONObject(i);
				int w = day.getInt("weekID");
				if (w == weekID) {
					timePlanObject = day;
					break;
				}
			}

			if (timePlanObject != null) {
				JSONArray time = timePlanObject.getJSONArray("time");

				for (int i = 0; i < time.length(); i++) {
					String range = time.getString(i);
					Calendar[] timeList = getTimeRange(range);
					Calendar sTime = timeList[0];
					Calendar eTime = timeList[1];
					if (nowTime.getTimeInMillis() < sTime.getTimeInMillis()) {
						break;
					} else if (nowTime.getTimeInMillis() >= sTime
							.getTimeInMillis()
							&& nowTime.getTimeInMillis() < eTime
									.getTimeInMillis()) {
						schoolStatus = 2;
						break;
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return schoolStatus;
	}

	/**
	 * Repeats updateAppData's provider query but extracts "timePlan"; it returns true for any
	 * non-null cursor, whether or not parsing succeeded.
	 */
	private boolean getTimePlan() {

		Uri uri = Uri.parse("content://com.milera.manager.DataProvider/dataInfo");
		Cursor cursor = context.getContentResolver().query(uri, null, null,
				null, null);

		if (cursor != null) {
			String result = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("tactics")) : null;
			cursor.close();

			if (result != null && result.startsWith("{")) {
				try {
					timePlan = new JSONObject(result)
							.getJSONObject("timePlan");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return true;
		} else {
			System.out.println("cursor null");
			return false;
		}
	}

	/**
	 * Turns "HH:mm-HH:mm", such as "08:30-11:45", into today's 08:30:00 and 11:45:00. An overnight
	 * range like "22:00-06:00" gets an end before its start, so no time matches it. Text without
	 * '-' or ':', or with non-numbers, throws an unchecked exception that getSchoolStatus does not
	 * catch.
	 */
	private Calendar[] getTimeRange(String range) {
		Calendar[] timeList = new Calendar[2];
		Calendar sTime = null;
		Calendar eTime = null;

		String[] timeArray = range.split("-");
		String[] stTime = timeArray[0].split(":");
		String[] etTime = timeArray[1].split(":");

		int sHour = Integer.parseInt(stTime[0]);
		int sMinut = Integer.parseInt(stTime[1]);

		int eHour = Integer.parseInt(etTime[0]);
		int eMinute = Integer.parseInt(etTime[1]);

		sTime = Calendar.getInstance();
		sTime.set(Calendar.HOUR_OF_DAY, sHour);
		sTime.set(Calendar.MINUTE, sMinut);
		sTime.set(Calendar.SECOND, 0);

		eTime = Calendar.getInstance();
		eTime.set(Calendar.HOUR_OF_DAY, eHour);
		eTime.set(Calendar.MINUTE, eMinute);
		eTime.set(Calendar.SECOND, 0);

		timeList[0] = sTime;
		timeList[1] = eTime;

		return timeList;
	}

	/**
	 * Lists installed packages named in showMap that have a launcher activity, leaving out this
	 * app itself.
	 */
	public static JSONArray getAppList(Context context,
			Map<String, String> showMap) {
		JSONArray jsonArray = new JSONArray();
		PackageManager manager = context.getPackageManager();
		// 获取手机内所有应用
		List<PackageInfo> packlist = manager.getInstalledPackages(0);
		PackageInfo pakageinfo;
		// 循环遍历 初始化实体
		for (int i = 0; i < packlist.size(); i++) {
			pakageinfo = packlist.get(i);

			if (showMap.containsKey(pakageinfo.packageName)) {
				if (!pakageinfo.packageName.equals(context.getPackageName())) {
					if (findLauncherActivitiesForPackage(context,
							pakageinfo.packageName).size() > 0) {
						JSONObject json = getAppInfo(context, pakageinfo);
						jsonArray.put(json);
					}
				}
			} else {
				// Packages outside showMap whose name contains "com.milera.store" are always listed,
				// without the launcher-activity check.
				if (pakageinfo.packageName.contains("com.milera.store")) {
					JSONObject json = getAppInfo(context, pakageinfo);

					jsonArray.put(json);
				}
			}
		}

		return jsonArray;
	}

	/**
	 * Lists every installed package that is not in unShowMap and has a launcher activity, leaving
	 * out this app itself.
	 */
	public static JSONArray getOutAppList(Context context,
			Map<String, String> unShowMap) {
		JSONArray jsonArray = new JSONArray();
		PackageManager manager = context.getPackageManager();
		// 获取手机内所有应用
		List<PackageInfo> packlist = manager.getInstalledPackages(PackageManager.GET_ACTIVITIES);
		System.out.println("getOutAppList:" + packlist.size());
		PackageInfo pakageinfo;
		// 循环遍历 初始化实体
		for (int i = 0; i < packlist.size(); i++) {
			pakageinfo = packlist.get(i);

			if (!pakageinfo.packageName.equals(context.getPackageName())) {
				if (!unShowMap.containsKey(pakageinfo.packageName)) {
					if (findLauncherActivitiesForPackage(context,
							pakageinfo.packageName).size() > 0) {
						JSONObject json = getAppInfo(context, pakageinfo);
						jsonArray.put(json);
					}
				}
			}
		}
		return jsonArray;
	}

	/**
	 * Builds name, packageName, versionName, versionCode and icon, where icon is the cached file
	 * path from saveIcon; a JSONException keeps only the fields added before it.
	 */
	public static JSONObject getAppInfo(Context context, PackageInfo pakageinfo) {
		JSONObject json = new JSONObject();

		try {
			json.put("name",
					pakageinfo.applicationInfo.loadLabel(
							context.getPackageManager()).toString());
			json.put("packageName", pakageinfo.packageName);
			json.put("versionName", pakageinfo.versionName);
			json.put("versionCode", pakageinfo.versionCode);
			String iconPath = saveIcon(context,

			pakageinfo.applicationInfo.loadIcon(context.getPackageManager()),

			pakageinfo.packageName, pakageinfo.versionCode);
			json.put("icon", iconPath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Resolves MAIN/LAUNCHER activities inside the given package; a null result becomes an empty
	 * list, so callers can always call size().
	 */
	public static List<ResolveInfo> findLauncherActivitiesForPackage(
			Context context, String packageName) {
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(packageName);
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> infoList = pm.queryIntentActivities(resolveIntent, 0);
		if (infoList == null) {
			return new ArrayList<ResolveInfo>();
		}
		return infoList;
	}
}
