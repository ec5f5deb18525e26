/*
 * Checks for permission to read external storage and requests it when it is missing.
 */
package com.bratadex.barfi.shapeblur;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class UserPermission {
	
	/**
	 * Request code that the activity gets back in onRequestPermissionsResult to recognise this
	 * request.
	 */
	public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
	
	// true when the pictures may be read; otherwise asks the user and answers false
	public static boolean checkPermission(Context context) {
		if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		// The context must be an Activity for this cast. The user's answer arrives asynchronously,
		// so false here does not mean the permission was denied.
		ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
				MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
		return false;
	}
}
