/*
 * Walks an Activity through a list of runtime permission requests one at a time, and calls back
 * once every listed code has been recorded. requestNextPermission scans requestCodes in order,
 * skips codes already in grantedRequests, and hands the first open code to its request method. A
 * permission that is already held is recorded at once and the scan recurses, while a missing one
 * waits for the system dialog. onRequestPermissionsResult must be given the Activity's permission
 * results; it records the code, asks again or stops the chain.
 */
package app.jsbridge;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.HashMap;

import app.log.Logger;

public class PermissionHelper {
    public interface PermissionCallback {
        void onAllGranted();
        boolean shouldRetryPermission(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    }

    /**
     * Codes 1 to 4, asked in array order; requestNextPermission throws when it reaches any other
     * value. A code listed twice is asked only once, because its second copy is already recorded.
     */
    public int[] requestCodes;
    public PermissionCallback callback;
    public Activity activity;
    /**
     * Only the keys matter. A code is present once it was granted or let through by
     * shouldRetryPermission, and being present is enough for the scan to skip it.
     */
    public HashMap<Integer, Boolean> grantedRequests = new HashMap<>();
    
    public PermissionHelper(Activity activity, int[] requestCodes, PermissionCallback callback) {
        this.activity = activity;
        this.requestCodes = requestCodes;
        this.callback = callback;
    }

    /**
     * Uses request code 1, matching the case in requestNextPermission, so the result can be traced
     * back in onRequestPermissionsResult. The other three request methods follow the same pattern
     * with codes 2 to 4.
     */
    public void requestPhoneState() {
        int status = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        Logger.debug("PermissionHelper.requestReadPhoneState..." + status);
        if (status != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        } else {
            // The permission is already held, so it is recorded and the scan continues
            // synchronously; with several held permissions this recurses once per code.
            grantedRequests.put(1, true);
            requestNextPermission();
        }
    }

    public void requestReadExternalStorage() {
        int status = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        Logger.debug("PermissionHelper.requestReadExternalStorage..." + status);
        if (status != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
        } else {
            grantedRequests.put(2, true);
            requestNextPermission();
        }
    }

    public void requestWriteExternalStorage() {
        int status = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Logger.debug("PermissionHelper.requestWriteExternalStorage..." + status);
        if (status != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        } else {
            grantedRequests.put(3, true);
            requestNextPermission();
        }
    }

    public void requestAccessFineLocation() {
        int status = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        Logger.debug("PermissionHelper.requestAccessFineLocation..." + status);
        if (status != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 4);
        } else {
            grantedRequests.put(4, true);
            requestNextPermission();
        }
    }

    public void requestNextPermission() {
        // Example: codes {1,3} with only 3 held. The first call asks for 1 and returns. After 1 is
        // granted, the rescan reaches 3, records it through the else branch, recurses, finds
        // nothing open and calls onAllGranted.
        for(int reqCode : requestCodes) {
            if (grantedRequests.containsKey(reqCode)) {
                continue;
            }

            switch(reqCode) {
                case 1:
                    requestPhoneState();
                    break;
                case 2:
                    requestReadExternalStorage();
                    break;
                case 3:
                    requestWriteExternalStorage();
                    break;
                case 4:
                    requestAccessFineLocation();
                    break;
                default:
                    throw new RuntimeException("invalid req " + reqCode);
            }
            
            // Keeps at most one permission dialog outstanding; the scan picks up again from the
            // result callback.
            return;
        }

        // Reached only when every code is recorded, which includes an empty requestCodes array
        // calling onAllGranted immediately.
        Logger.debug("PermissionHelper.onPermissionSuccess...");
        callback.onAllGranted();
    }

    /**
     * Restarts the scan from the first unrecorded code, for example after shouldRetryPermission
     * returned false for a denial.
     */
    public void resumeRequests() {
        requestNextPermission();
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.debug("PermissionHelper.onRequestPermissionsResult... code=%d permissions=%s results=%s",
                requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));

        // Only the first result is checked, because each request carries a single permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Logger.debug("PermissionHelper.onRequestPermissionsResult code=%d: PERMISSION_GRANTED", requestCode);
            grantedRequests.put(requestCode, true);
            requestNextPermission();
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            Logger.debug("PermissionHelper.onRequestPermissionsResult code=%d: PERMISSION_DENIED", requestCode);
            // True records the code as if it were granted, so the chain moves on. False leaves it
            // unrecorded, and the chain stops until resumeRequests is called.
            if (callback.shouldRetryPermission(requestCode, permissions, grantResults)) {
                grantedRequests.put(requestCode, true);
                requestNextPermission();

            }
        } else {
            Logger.debug("PermissionHelper.onRequestPermissionsResult code=%d: unknown", requestCode);
            // Empty results record nothing, so the rescan asks for the same code again.
            requestNextPermission();
        }
    }
}
