package com.milera.plugins.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotUpdatePlugin extends CordovaPlugin {
  /**
   * Default for "lastVersion", meaning that no extracted version should replace the bundled
   * content.
   */
  public static final String NO_LAST_VERSION = "NO_LAST_VERSION";
  /**
   * Overwritten on every execute; the background work reports through the callback passed in to
   * that call instead.
   */
  public CallbackContext mCallbackContext;
  SharedPreferences prefs = null;
  Context myContext = null;
  /**
   * Gates every logMessage call.
   */
  boolean debug = true;

  @Override
  public void initialize(final CordovaInterface cordova, final CordovaWebView webView) {
    // myContext must be set before getPreferences, and prefs must be set before initVersionChecks,
    // which reads and writes them.
    super.initialize(cordova, webView);
    myContext = cordova.getActivity().getApplicationContext();
    prefs = getPreferences();
    initVersionChecks();
  }

  @Override
  public Object onMessage(String id, Object data) {
    // Only the root URL and the bundled index count as a fresh start; the deployed URL is a file:
    // URI into the app's data directory and matches neither, so its own page start does not
    // redirect again.
    boolean isRoot = "file:///".equals(String.valueOf(data));
    boolean isIndex = "file:///android_asset/www/index.html".equals(String.valueOf(data));
    boolean hasLoaded = isRoot || isIndex;

    if("onPageStarted".equals(id) && hasLoaded){
      String lastVersion = getLastVersion();

      if(!NO_LAST_VERSION.equals(lastVersion)){
        logMessage("LOAD", "Init Deploy Version");
        this.redirect(lastVersion, false);
      }
    }
    return null;
  }

  private String getLastVersion() {
    return this.prefs.getString("lastVersion", NO_LAST_VERSION);
  }


  @Override
  public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
    mCallbackContext = callbackContext;

    // Each action that returns true only accepts the call; results arrive later through the
    // callback, and "initialize" and "redirect" send none.
    if (action.equals("initialize")) {
      return true;
    } else if (action.equals("download")) {
      logMessage("download--", "download");
      cordova.getThreadPool().execute(new Runnable() {public void run() {
        downloadUpdate(callbackContext, args);
      }});
      return true;
    } else if (action.equals("extract")) {
      logMessage("EXTRACT", "Extracting update");
      // The version is read on the calling thread, so a missing argument throws JSONException out
      // of execute before any work starts.
      final String version = args.getString(0);
      cordova.getThreadPool().execute(new Runnable() {public void run() {
        unzipFiles("www.zip", version, callbackContext);
      }});
      return true;
    }else if(action.equals("redirect")) {
      String lastVersion = getLastVersion();
      if(!NO_LAST_VERSION.equals(lastVersion)){
        logMessage("LOAD", "Init Deploy Version");
        this.redirect(lastVersion, false);
      }
      return true;
    }else {
      return false;
    }

  }

  /**
   * downloadUpdate
   */
  protected void downloadUpdate(final CallbackContext callbackContext, final JSONArray args) {
    String url = "";
    try {
      // With no URL argument the exception is only logged and the callback receives nothing.
      url = args.getString(0);
      DownloadTask downloadTask = new DownloadTask(
        this.myContext, callbackContext);
      downloadTask.execute(url);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public void unzipFiles(String zipFile, String directory, CallbackContext callbackContext) {
    // getDir creates the directory if needed; on Android its on-disk name carries an "app_"
    // prefix.
    File dir = this.myContext.getDir(directory, Context.MODE_PRIVATE);
    // A version that is already recorded and whose directory is not empty counts as installed and
    // reports success without unzipping again.
    if (this.hasVersion(directory)) {
      File[] dir_contents = dir.listFiles();
      if (dir_contents != null && dir_contents.length > 0) {
        this.logMessage("zip", "we have already extracted this version");
        callbackContext.success("done");
        return;
      }
    }

    File f = this.myContext.getFileStreamPath(zipFile);
    String targetDir = dir.getAbsolutePath().toString();

    // The trailing slash lets targetDir + entryName form a child path.
    if(!targetDir.endsWith("/")){
      targetDir += "/";
    }

    ZipInputStream zis = null;
    FileOutputStream os = null;
    try {
      ZipEntry ze = null;
      zis = new ZipInputStream(new FileInputStream(f));
      // Opened only to count entries, which serves as the progress total.
      ZipFile zFile = new ZipFile(this.myContext.getFileStreamPath(zipFile).getAbsolutePath().toString());
      int size = zFile.size();
      int index = 0;
      float progress = 0;
      zFile.close();
      String canonicalTarget = new File(targetDir).getCanonicalPath() + File.separator;

      while ((ze = zis.getNextEntry()) != null) {
        String entryName = ze.getName();
        File entry = new File(targetDir + entryName);

        // skip entries that would land outside the target directory
        if (!entry.getCanonicalPath().startsWith(canonicalTarget)) {
          continue;
        }

        // 文件和文件夹的自动创建
        if(!entry.getParentFile().exists()){
          entry.getParentFile().mkdirs();
        }

        // Directory entries also count toward progress so that index can reach size.
        if (ze.isDirectory()) {
          if (!entry.exists()) {
            entry.mkdir();
          }
          progress = ++index / size * 100.0f ;
          this.sendProgress(size, index, callbackContext);
          continue;
        }

        if (!entry.exists()) {
          entry.createNewFile();
        }
        // A new output stream per entry; zis.read returns -1 at the end of the current entry, not
        // the whole archive.
        os = new FileOutputStream(entry);
        byte[] buffer = new byte[1024];
        int count = -1;
        while ((count = zis.read(buffer)) > 0) {
          os.write(buffer, 0, count);
        }
        os.flush();
        os.close();
        progress = ++index / size * 100.0f ;
        this.sendProgress(size, index, callbackContext);
      }
      this.logMessage("EXTRACT", "Progress: " + (int)progress + "%");
      zis.close();

    } catch (Exception ioe) {
      ioe.printStackTrace();
      callbackContext.error("extract failed");
      return;
    } finally {
      try {
        if (os != null) {
          os.close();
        }
        if (zis != null) {
          zis.close();
        }
      } catch (IOException ignored) { }
    }

    // 去除掉解压完成后的zip包
    String zipPath = this.myContext.getFileStreamPath(zipFile).getAbsolutePath().toString();
    if (this.myContext.getFileStreamPath(zipFile).exists()) {
      // exec starts the shell command and does not wait for it to finish, so the log line reports
      // only that the command was launched.
      String cmd = "rm -r " + zipPath;
      Runtime runtime = Runtime.getRuntime();
      try {
        runtime.exec(cmd);
        this.logMessage("REMOVE", "Removed www.zip");
      } catch (IOException ioe) {
        this.logMessage("REMOVE", "Failed to remove " + zipPath + ". Error: " + ioe.getMessage());
      }
    }

    // 验证解压情况，是否生成了www文件夹
    if (new File(targetDir + "www/index.html").exists()) {
      saveVersion(directory);
      callbackContext.success("done");
    } else {
      callbackContext.error("www/index.html not found");
    }
  }

  /**
   * Reports to the callback from inside doInBackground; the returned string is not read anywhere
   * in the shown code.
   */
  private class DownloadTask extends AsyncTask<String, Integer, String> {

    private Context myContext;
    private CallbackContext callbackContext;

    public DownloadTask(Context context, CallbackContext callbackContext) {
      this.myContext = context;
      this.callbackContext = callbackContext;
    }

    @Override
    protected String doInBackground(String... sUrl) {
      InputStream input = null;
      FileOutputStream output = null;
      HttpURLConnection connection = null;
      try {
        URL url = new URL(sUrl[0]);
        connection = (HttpURLConnection) url.openConnection();
        connection.connect();

        // 判断请求是否成功
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
          callbackContext.error("connection failed");
          return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
        }

        // 文件总长度
        int fileLength = connection.getContentLength();
        HotUpdatePlugin.this.logMessage("DOWNLOAD", "File size: " + fileLength);

        // 下载文件
        input = connection.getInputStream();
        output = this.myContext.openFileOutput("www.zip", Context.MODE_PRIVATE);

        byte data[] = new byte[4096];
        long total = 0;
        int count;
        while ((count = input.read(data)) != -1) {
          total += count;
          // 发送进度消息
          output.write(data, 0, count);
          if (fileLength > 0){
            HotUpdatePlugin.this.sendProgress(fileLength, (int)total, callbackContext);
          }
        }

      } catch (Exception e) {
        callbackContext.error("Something failed with the download...");
        return e.toString();
      } finally {
        try {
          if (output != null) {
            output.close();
          }
          if (input != null) {
            input.close();
          }
        } catch (IOException ignored) { }

        if (connection != null) {
          connection.disconnect();
        }
      }

      // This runs only after a complete download, because every failure path returns earlier; it
      // copies "upstream_uuid" into "uuid", using an empty string if none was stored.
      SharedPreferences prefs = HotUpdatePlugin.this.getPreferences();
      String temp_uuid = prefs.getString("upstream_uuid", "");
      prefs.edit().putString("uuid", temp_uuid).apply();
      // TODO 保存版本与zip关系的方法
      HotUpdatePlugin.this.logMessage("success--", "DOWNLOAD success");
      callbackContext.success("true");

      return null;
    }
  }


  //////////////////SharedPEf存取/////////////////////



  private Set<String> getMyVersions(){
    // Copied because the set returned by getStringSet must not be modified; callers may then add
    // to or remove from the copy.
    return new HashSet<String>(this.prefs.getStringSet("my_versions", new HashSet<String>()));
  }


  private boolean hasVersion(String uuid){
    Set<String> stringSet = this.getMyVersions();
    this.logMessage("HASVER", "Checking " + uuid + "...");
    for(String version: stringSet){
      // Entries have the form "uuid|count", so "v2|3" matches the uuid "v2".
      String[] arr = version.split("\\|");
      this.logMessage("HASVER", arr[0] + " == " + uuid);
      if(arr[0].equals(uuid)){
        this.logMessage("HASVER", "Yes");
        return  true;
      }
    }

    this.logMessage("HASVER", "No");
    return  false;
  }


  /**
   * Save version in My Versions
   */
  private void saveVersion(String uuid){
    // save version
    this.prefs.edit().putString("lastVersion", uuid).apply();

    // increase version count
    Integer versionCount = this.prefs.getInt("version_count", 0);
    // Example: a count of 0 becomes 1 and the entry saved is "v1|1"; the count is never lowered
    // except by clearVersions.
    versionCount++;
    this.prefs.edit().putInt("version_count", versionCount).apply();

    // save uuid | version in list
    String saveString = uuid + "|" + versionCount.toString();
    Set<String> stringSet = this.getMyVersions();
    stringSet.add(saveString);
    this.prefs.edit().putStringSet("my_versions", stringSet).apply();

    // cleanup
    this.cleanupVersions();
  }


  /**
   * All plugin state lives in this one private preferences file.
   */
  private SharedPreferences getPreferences() {
    return this.myContext.getSharedPreferences("com.milera.plugins.update", Context.MODE_PRIVATE);
  }

  //////////////////Tools/////////////////////
  /**
   * Print log
   */
  private void logMessage(String tag, String message) {
    if(this.debug) {
      Log.i("HotUpdatePlugin " + tag, message);
    }
  }

  /**
   * send download progress
   */
  private void sendProgress(int total, int loaded, CallbackContext callbackContext){
    // Sent as an OK result with keepCallback set so the same JavaScript callback can still receive
    // later progress and the final success or error.
    JSONObject status = new JSONObject();
    try {
      status.put("lengthComputable", true);
      status.put("loaded", loaded);
      status.put("total", total);
    } catch (JSONException ignore) {
    }
    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, status);
    pluginResult.setKeepCallback(true);
    callbackContext.sendPluginResult(pluginResult);
  }


  //////////////////Cleanup////////////////////////////////

  private void redirect(String uuid, boolean clearHistory){
    final boolean doClear = clearHistory;
    final String version = uuid;

    // An empty version is ignored; a non-empty one also becomes "lastVersion" again.
    if(!version.equals("")) {
      this.prefs.edit().putString("lastVersion", version).apply();
      File file = this.myContext.getDir(uuid, Context.MODE_PRIVATE);
      File[] list = file.listFiles();
      if (list != null) {

        // toURI ends with "/" for an existing directory, so appending "www/index.html" gives a
        // valid file URL.
        final String deployUrl = file.toURI() + "www/index.html";

        // The WebView may only be used on the UI thread, while this can be called from plugin or
        // page callbacks on other threads.
        this.cordova.getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            HotUpdatePlugin.this.logMessage("REDIRECT", "Loading deploy version: " + version);

            // Records which version the WebView actually loaded.
            HotUpdatePlugin.this.prefs.edit().putString("loaded_uuid", version).apply();
            HotUpdatePlugin.this.webView.loadUrlIntoView(deployUrl, doClear);

          }
        });
      }
    }
  }


  /**
   * Save 5 deployments max
   */
  private void cleanupVersions(){

    int version_count = this.prefs.getInt("version_count", 0);
    Set<String> stringSet = this.getMyVersions();

    // Both checks must pass; with five or fewer entries nothing is removed.
    if(version_count > 5 && stringSet.size() > 5){
      // Keeps the five highest counts; for example, a count of 7 gives 3, so entries 3 to 7 stay
      // and 1 and 2 are deleted.
      int min_version = version_count - 4;

      Iterator<String> iterator = stringSet.iterator();

      while(iterator.hasNext()) {
        String version = iterator.next();
        String[] arr = version.split("\\|");
        this.logMessage("VERSION", version);

        if (Integer.parseInt(arr[1]) < min_version) {
          this.logMessage("REMOVING", version);
          // Removing through the iterator lets the set change during the loop without a
          // ConcurrentModificationException.
          iterator.remove();
          this.removeVersion(arr[0]);
        }
      }
      this.logMessage("VERSIONCOUNT", Integer.valueOf(stringSet.size()).toString());
      // The trimmed copy is written back, since getMyVersions returned a separate set.
      this.prefs.edit().putStringSet("my_versions", stringSet).apply();
    }
  }


  /**
   * Remove all saved versions
   */
  private void clearVersions(){
    Set<String> stringSet = this.getMyVersions();

    // Deletes every recorded version directory, then drops the list and resets the counter;
    // "lastVersion" is left for the caller to reset.
    for(String version: stringSet){
      String[] arr = version.split("\\|");

      this.removeVersion(arr[0]);
    }

    this.prefs.edit().remove("my_versions").apply();
    this.prefs.edit().putInt("version_count", 0).apply();
  }

  private void removeVersion(String uuid){
    // The path is built the same way as in unzipFiles, so the uuid maps to the same directory.
    File file = this.myContext.getDir(uuid, Context.MODE_PRIVATE);
    String path = file.getAbsolutePath();

    if(file.exists()) {
      String cmd = "rm -r " + path;
      Runtime runtime = Runtime.getRuntime();
      try {
        runtime.exec(cmd);
      } catch (IOException ioe) {
        logMessage("REMOVE", "Failed to remove " + uuid + ". Error: " + ioe.getMessage());
      }
    }
  }
  ///////////////////////////////////

  /**
   * Compare current and last version
   * If version codes differ, the user has upgraded
   * the binary, so clear our cache and last downloaded version
   */
  private void initVersionChecks(){
    try {
      PackageInfo packageInfo = this.getAppPackageInfo();
      // The label joins versionName and lastUpdateTime, for example "1.2:12345", so installing a
      // new build changes it even when versionName stays the same.
      String newVersionCode = this.constructVersionLabel(packageInfo);
      String oldVersionCode = this.prefs.getString("lastAppVersion", "");

      this.logMessage("version", "currentAppVersion = " + newVersionCode);
      this.logMessage("version", "lastAppVersion = " + oldVersionCode);

      // On first run the stored label is "", which always differs, so an empty state is also
      // reset.
      if(!newVersionCode.equals(oldVersionCode)){
        this.prefs.edit().putString("lastAppVersion", newVersionCode).apply();
        this.prefs.edit().putString("lastVersion", HotUpdatePlugin.NO_LAST_VERSION).apply();
        this.clearVersions();
      }
    } catch (PackageManager.NameNotFoundException ignore) { }
  }

  private String constructVersionLabel(PackageInfo packageInfo) {
    return packageInfo.versionName + ":" + String.valueOf(packageInfo.lastUpdateTime);
  }

  private PackageInfo getAppPackageInfo() throws PackageManager.NameNotFoundException {
    // Flags 0 request only the basic package data, which includes versionName and lastUpdateTime.
    return this.cordova.getActivity().getPackageManager().getPackageInfo(this.cordova.getActivity().getPackageName(), 0);
  }



}
