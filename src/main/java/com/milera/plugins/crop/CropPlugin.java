/*
 * Lets JavaScript crop an image file, or first pick one from the gallery or take one with the
 * camera and then crop it, using the android-crop library. execute stores the callback and target
 * size in fields, then starts a pick, capture or crop activity. onActivityResult routes each
 * returning request code onward: pick and capture results go to beginCrop, and crop results go to
 * handleCrop. All state lives in instance fields, so each execute call replaces the callback and
 * size for the whole chain. takePicture must set imageUri before its capture result arrives.
 */
package com.milera.plugins.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.soundcloud.android.crop.Crop;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CropPlugin extends CordovaPlugin {
	/**
	 * Holds the callback of the most recent execute call; every later success or error in the
	 * pick, capture and crop chain is sent here.
	 */
	public CallbackContext callbackContext;
	private static final int PHOTOLIBRARY = 0;
	private static final int CAMERA = 1;
	private int targetWidth;
	private int targetHeight;
	private String applicationId;
	private Uri imageUri;
	private static final int REQUEST_TAKE = 101;
	/**
	 * Any value other than PHOTOLIBRARY, CAMERA included, leads to the camera branch in execute.
	 */
	private int srcType = CAMERA;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) {
		this.callbackContext = callbackContext;
		// Falls back to the package name and is used to build the FileProvider authority in
		// takePicture.
		applicationId = this.preferences.getString(
			"applicationId", cordova.getActivity().getPackageName());
		if (action.equals("crop")) {
			String path;
			try {
				path = args.getString(0);
				if (path.indexOf("://") > 0) {
					path = path.substring(path.indexOf("://") + 3);
				}
				targetWidth = args.getInt(1);
				targetHeight = args.getInt(2);
				beginCrop(Uri.fromFile(new File(path)));
			} catch (JSONException e) {
				e.printStackTrace();
				callbackContext.error(e.getMessage());
			}

			return true;
		}else if (action.equals("getPicture")) {
			try {				
				srcType = args.getInt(0);
				targetWidth = args.getInt(1);
				targetHeight = args.getInt(2);				
				if(srcType == PHOTOLIBRARY){
					getPicture();
				}else{
					takePicture();
				}				
			} catch (JSONException e) {
				e.printStackTrace();
				callbackContext.error(e.getMessage());
			}

			return true;
		} else {
			return false;
		}
	}

	private void takePicture() {

		File f = new File(getTempDirectoryPath(), ".pic.jpg");
		// From API 23 the capture target is shared through a FileProvider with authority
		// applicationId + ".provider"; earlier releases get a plain file URI.
		if(Build.VERSION.SDK_INT>=23){
			imageUri = FileProvider.getUriForFile(this.cordova.getActivity(),
					applicationId + ".provider", f);
		}else {
			imageUri = Uri.fromFile(f);
		}
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		takePictureIntent
				.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// Reports an error instead of starting when no installed activity handles image capture.
		if (takePictureIntent.resolveActivity(cordova.getActivity()
				.getPackageManager()) != null) {
			this.cordova.startActivityForResult(this, takePictureIntent,
					REQUEST_TAKE);
		} else {
			this.callbackContext.error("No camera app.");
		}
	}

	private void getPicture() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
				.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		this.cordova.startActivityForResult(this, intent,
				Crop.REQUEST_PICK);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// A cancelled pick or capture skips the first two branches and reaches the else, which
		// reports the cancellation; any other unmatched result is dropped without a callback.
		if (requestCode == Crop.REQUEST_PICK
				&& resultCode == Activity.RESULT_OK) {
			beginCrop(result.getData());
		} else if (requestCode == REQUEST_TAKE && resultCode == Activity.RESULT_OK) {
			beginCrop(imageUri);
		} else if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, result);
		} else {
			if (resultCode == Activity.RESULT_CANCELED) {
				callbackContext.error("Selection cancelled.");
			}
		}
	}

	private void beginCrop(Uri source) {
		// Output always goes to the same cache file, so each crop overwrites the previous one.
		Uri destination = Uri.fromFile(new File(cordova.getActivity()
				.getCacheDir(), "cropped.jpg"));
		Intent intent;
		// Equal positive sizes fix the aspect, e.g. 300x300 gives 1:1; unequal ones such as
		// 640x480 cap the output size instead; zero or a negative value in either falls back to a
		// square crop.
		if (targetWidth > 0 && targetHeight > 0) {
			if (targetWidth == targetHeight) {
				intent = Crop
						.of(source, destination)
						.withAspect(targetWidth, targetHeight)
						.getIntent(cordova.getActivity());
			} else {
				intent = Crop
						.of(source, destination)
						.withMaxSize(targetWidth, targetHeight)
						.getIntent(cordova.getActivity());
			}
		} else {
			intent = Crop.of(source, destination).asSquare()
					.getIntent(cordova.getActivity());
		}
		this.cordova.startActivityForResult(this, intent,
				Crop.REQUEST_CROP);
	}

	private void handleCrop(int resultCode, Intent result) {
		System.out.println("handleCrop--");
		if (resultCode == Activity.RESULT_OK) {
			System.out.println(Crop.getOutput(result));
			// will execute js success callback function
			// the timestamp makes the URI differ between cropped pictures
			this.callbackContext.success(Crop.getOutput(result).toString()
					+ "?" + System.currentTimeMillis());
		} else if (resultCode == Crop.RESULT_ERROR) {
			System.out.println(Crop.getError(result).getMessage());
			this.callbackContext.error(Crop.getError(result).getMessage());
		} else if (resultCode == Activity.RESULT_CANCELED) {
			this.callbackContext.error("Selection cancelled.");
		}
	}

	private String getTempDirectoryPath() {
		File cache = null;

		// SD Card Mounted
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cache = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/Android/data/"
					+ cordova.getActivity().getPackageName() + "/cache/");
		}
		// Use internal storage
		else {
			cache = cordova.getActivity().getCacheDir();
		}
		// Create the cache directory if it doesn't exist
		cache.mkdirs();
		return cache.getAbsolutePath();
	}

}
