/*
 * Hosts a Cordova web view for the URL passed in the launching intent's "url" extra, with the
 * splash screen turned off. Load errors show a toast when the web view has history to go back to.
 * Otherwise they show a dialog whose button closes the activity, with the message laid out in the
 * locale's text direction.
 */
package com.milera.plugins.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.cordova.CordovaActivity;

public class AppBrowser extends CordovaActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		String url = getIntent().getStringExtra("url");
		// Both splash preferences are set before loadUrl so they are already in place when the
		// page load starts.
		preferences.set("SplashScreen", null);
		preferences.set("SplashScreenDelay", -1);
		loadUrl(url);
	}

	@Override
	public void onReceivedError(int errorCode, String description, String failingUrl) {
		// With back history the activity stays open and only a toast appears; with none, the
		// dialog's button ends the activity.
		if (appView.canGoBack()) {
			Toast.makeText(this, "加载失败,请重试!", Toast.LENGTH_LONG).show();
		} else {
			AlertDialog.Builder builder = createDialog();
			builder.setMessage("加载失败,请重试!");
			builder.setTitle("提示");
			builder.setCancelable(true);
			builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			changeTextDirection(builder);
		}
	}
	
	@SuppressLint("NewApi")
	private AlertDialog.Builder createDialog() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			return new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		} else {
			return new AlertDialog.Builder(this);
		}
	}
	
	@SuppressLint("NewApi")
	private void changeTextDirection(AlertDialog.Builder builder) {
		int currentapiVersion = android.os.Build.VERSION.SDK_INT; 
		builder.create();
		AlertDialog dialog = builder.show();
		if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			TextView messageText = dialog.findViewById(android.R.id.message);
			messageText.setTextDirection(View.TEXT_DIRECTION_LOCALE);
		}
	}
}
