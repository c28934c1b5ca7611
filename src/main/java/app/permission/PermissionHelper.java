package app.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionHelper {


    /**
     * Shared by all helpers and bumped on every request, so only the most recent request's result
     * is acted on; an older code is ignored.
     */
    public static int requestCode = 1000;
    public Activity activity;
    public boolean canRetry;
    public PermissionCallback callback;
    /**
     * Refilled by collectMissing before each request, so it holds just the permissions still
     * missing at that moment.
     */
    public List<String> permissionsToRequest;

    public PermissionHelper(Activity activity, PermissionCallback callback, boolean canRetry) {

        permissionsToRequest = new ArrayList<>();

        this.activity = activity;
        this.callback = callback;
        this.canRetry = canRetry;
    }


    public final void requestPermissions() {

        String[] permissions = new String[permissionsToRequest.size()];
        // The pre-increment makes each request carry a new code that is also stored back into
        // requestCode for the result check.
        ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(permissions), ++requestCode);
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        // Results from any other request code, including earlier requests from this helper, are
        // dropped without calling the callback, and so is an interrupted request's empty result.
        if (requestCode == PermissionHelper.requestCode && permissions.length > 0)
        {
            // Rechecks the actual grant state rather than trusting grantResults, and refills
            // permissionsToRequest for a retry.
            boolean isGranted = collectMissing(Arrays.asList(permissions));

            if (isGranted)
            {
                callback.onGranted();
            }
            else if (canRetry && ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionsToRequest.get(0)))
            {
                // With canRetry set this asks again after a refusal, but not once the system
                // refuses without asking ("don't ask again"); that reaches onDenied.
                requestPermissions();
            }
            else
            {
                callback.onDenied();
            }
        }
    }


    /**
     * Returns true immediately when nothing is missing; otherwise the answer arrives later through
     * the callback.
     */
    public boolean checkPermissions(List<String> permissions) {

        boolean isGranted = collectMissing(permissions);

        if (isGranted) return true;

        requestPermissions();
        return false;
    }

    /**
     * An empty list counts as all granted and leaves nothing to request.
     */
    public final boolean collectMissing(List<String> permissions) {

        boolean allGranted = true;

        permissionsToRequest.clear();
        for (String permission : permissions)
        {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
            {
                allGranted = false;
                permissionsToRequest.add(permission);
            }
        }

        return allGranted;
    }
}
