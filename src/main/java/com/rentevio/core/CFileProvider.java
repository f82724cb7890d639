package com.rentevio.core;

import android.support.v4.content.FileProvider;

/**
 * The SDK's own FileProvider, so its authority (BuildConfig.APPLICATION_ID + ".fileprovider") and
 * paths (R.xml.csdk_public_files) don't clash with a provider of the host app.
 */
public class CFileProvider extends FileProvider {
}
