/*
 * Checks each requested permission and reports to the listener at once when all are held.
 * Otherwise it adds a headless fragment to the activity and asks only for the missing ones. The
 * fragment receives the system's answer, removes itself, and reports success or failure.
 * permission and callback must be set before start, because start reads both fields.
 */
package com.yanzhenjie.permission;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for runtime permissions: what is granted already goes to the listener at once, the rest is
 * asked of the user through a headless fragment that hears the answer for the activity.
 */
public class AndPermission {
    private static final int REQUEST_CODE = 1;
    private static final String FRAGMENT_TAG = "AndPermission";

    private final FragmentActivity mActivity;
    /**
     * Starts empty, so calling start with no permission set reports success with an empty list.
     */
    private String[] mPermissions = new String[0];
    private PermissionListener mListener;

    private AndPermission(FragmentActivity activity) {
        mActivity = activity;
    }

    public static AndPermission with(FragmentActivity activity) {
        return new AndPermission(activity);
    }

    public AndPermission permission(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public AndPermission callback(PermissionListener listener) {
        mListener = listener;
        return this;
    }

    public void start() {
        List<String> missing = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When everything is already held, success lists every requested permission and no dialog
        // is shown.
        if (missing.isEmpty()) {
            mListener.onSucceed(REQUEST_CODE, Arrays.asList(mPermissions));
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.mListener = mListener;
        // commitNow attaches the fragment synchronously, so it is attached before
        // requestPermissions is called on it.
        mActivity.getSupportFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * Receives the answer that the activity hands on to its fragments, then removes itself.
     */
    public static class RequestFragment extends Fragment {
        PermissionListener mListener;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
            }
            // Success needs at least one grant and no denial; an empty answer goes to onFailed
            // with an empty list. E.g. asking for two and granting one calls onFailed with the
            // denied one. Success lists only the permissions asked here, not ones that were
            // already held.
            if (denied.isEmpty() && !granted.isEmpty()) {
                mListener.onSucceed(requestCode, granted);
            } else {
                mListener.onFailed(requestCode, denied);
            }
        }
    }
}
