package net.jallanor.filemanager.startup;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and asks for the permissions the app needs. A null permission list means the storage
 * permissions; a null listener hears no result.
 */
public class CustomPermissionAgree {

	public interface OnPermissionResultListener {
		void onPermissionResult(boolean isGranted);
	}

	private static final int REQUEST_PERMISSION = 100;

	private static final String[] STORAGE_PERMISSION_LIST = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};

	private Activity mActivity;
	private String[] mPermissionList;
	private OnPermissionResultListener mListener;

	public CustomPermissionAgree(Activity activity, String[] permissionList, OnPermissionResultListener listener) {
		mActivity = activity;
		mPermissionList = permissionList;
		mListener = listener;
	}

	public String[] getPermissionList() {
		return mPermissionList != null ? mPermissionList : STORAGE_PERMISSION_LIST;
	}

	/**
	 * Returns how many of the permissions are not held; 0 when all are.
	 */
	public int checkPermission(String[] permissionList) {
		int count = 0;
		for (String permission : permissionList) {
			if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The answer comes to the activity's onRequestPermissionsResult, which hands it to
	 * onRequestPermissionsResult here.
	 */
	public void requestPermission() {
		ActivityCompat.requestPermissions(mActivity, getPermissionList(), REQUEST_PERMISSION);
	}

	/**
	 * Granted only when every asked permission was granted; an empty answer (the request was
	 * interrupted) counts as refused.
	 */
	public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
		if (requestCode != REQUEST_PERMISSION || mListener == null) {
			return;
		}
		boolean isGranted = grantResults.length > 0;
		for (int grantResult : grantResults) {
			if (grantResult != PackageManager.PERMISSION_GRANTED) {
				isGranted = false;
			}
		}
		mListener.onPermissionResult(isGranted);
	}
}
