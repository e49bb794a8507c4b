/*
 * Requests Android runtime permissions for an activity and routes outcomes to registered
 * PermissionsResultAction callbacks. Each request registers its action, settles what it can at
 * once (unknown or already granted permissions) and sends the rest to the system dialog; the
 * activity's result callback must then hand the arrays to onRequestPermissionsResult, which feeds
 * the actions and drops finished ones. Below API 23 results are reported at once from current
 * grants. The set of permissions awaiting a dialog is shared, so a repeat request waits on the
 * first instead of opening another dialog.
 */
package com.talsara.fluiido.premissionManager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PermissionsManager {

    private static final String TAG = PermissionsManager.class.getSimpleName();

    /**
     * Built on the first getInstance call and reused, so pending permissions and registered
     * actions are shared by all callers.
     */
    private static PermissionsManager instance = null;

    /**
     * Permissions sent to the system dialog whose answer has not yet arrived.
     */
    private final Set<String> pendingPermissions = new HashSet<>(1);

    /**
     * Holds the values of the platform's Manifest.permission constants, not the app's declared
     * list; a permission outside this set is reported NOT_FOUND.
     */
    private final Set<String> manifestPermissions;

    /**
     * Weak references keep this long-lived singleton from holding callers' actions, and whatever
     * they reference, in memory; cleared entries are dropped during iteration.
     */
    private final List<WeakReference<PermissionsResultAction>> resultActions;

    private PermissionsManager() {
        manifestPermissions = new HashSet<>(1);
        resultActions = new ArrayList<>(1);
        loadManifestPermissions();
    }

    public static PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    private synchronized void loadManifestPermissions() {
        /*
            Reference all manifest permissions through reflection
         */
        Field[] fields = Manifest.permission.class.getFields();
        for (Field field : fields) {
            String name = null;
            try {
                // The constants are static, so the object argument is ignored; a field the host adds
                // to the class is skipped.
                name = (String) field.get("");
            } catch (IllegalAccessException | IllegalArgumentException e) {

            }
            manifestPermissions.add(name);
        }
    }

    /**
     * Returns the permissions this app's package requests, or an empty array when the lookup fails
     * or it requests none.
     */
    private synchronized String[] getManifestPermissions(final Activity activity) {
        PackageInfo packageInfo = null;
        List<String> list = new ArrayList<>(1);
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "A problem occurred when retrieving permissions", e);
        }
        if (packageInfo != null) {
            String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null) {
                for (String perm : permissions) {
                    list.add(perm);
                }
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * A null action is ignored; otherwise the action learns which permissions to wait for before
     * it is stored.
     */
    private synchronized void addResultAction(String[] permissions, PermissionsResultAction action) {
        // Sanitize
        if (action == null) {
            return;
        }

        action.addPendingPermissions(permissions);
        resultActions.add(new WeakReference<>(action));
    }

    /**
     * Drops every entry for the given action and, in the same pass, every entry whose action was
     * collected.
     */
    private synchronized void removeResultAction(PermissionsResultAction action) {
        Iterator<WeakReference<PermissionsResultAction>> iterator = resultActions.iterator();
        while (iterator.hasNext()) {
            WeakReference<PermissionsResultAction> weakRef = iterator.next();
            if (weakRef.get() == action || weakRef.get() == null) {
                iterator.remove();
            }
        }
    }

    public synchronized void requestPermissions(final Activity activity, PermissionsResultAction action) {
        // Sanitize
        if (activity == null) {
            return;
        }

        final String[] perms = getManifestPermissions(activity);
        requestPermissionsWithList(activity, perms, action);
    }

    public synchronized void requestPermissionsWithList(final Activity activity, String[] permissions, PermissionsResultAction action) {
        // Sanitize
        if (activity == null) {
            return;
        }

        // Registered first so the action's pending set already holds all requested permissions
        // when the checks below report immediate results to it.
        addResultAction(permissions, action);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            handlePermissionsBelowApi23(activity, permissions, action);
        } else {
            List<String> permList = getPermissionsToRequest(activity, permissions, action);
            // Example: CAMERA, still ungranted and pending from an earlier call, is asked again;
            // it is skipped and the list is empty, but the sets overlap, so the action stays
            // registered and hears the first dialog's answer.
            if (permList.isEmpty()) {
                //with nothing to request and nothing pending from an earlier request, there is no
                //reason to keep the action in the list
                if (Collections.disjoint(pendingPermissions, Arrays.asList(permissions))) {
                    removeResultAction(action);
                }
            } else {
                // Request permissions
                String[] permsToRequest = permList.toArray(new String[permList.size()]);
                pendingPermissions.addAll(permList);
                // Request code 1 is not checked on the way back; onRequestPermissionsResult acts
                // on whatever arrays it receives.
                ActivityCompat.requestPermissions(activity, permsToRequest, 1);
            }
        }
    }

    public synchronized void onRequestPermissionsResult(String[] permissions, int[] results) {
        // Uses the shorter length so mismatched arrays cannot be read past either end.
        int count = permissions.length;
        if (results.length < count) {
            count = results.length;
        }

        Iterator<WeakReference<PermissionsResultAction>> iterator = resultActions.iterator();
        while (iterator.hasNext()) {

            // With at least one result, a cleared reference is dropped; a live action gets results
            // in order until handleResult returns true, then is removed and sees no later ones.
            // Example: waiting for A and B, A granted returns false, B granted posts onGranted and
            // returns true; had A been denied, B would never reach it.
            PermissionsResultAction action = iterator.next().get();

            for (int n = 0; n < count; n++) {
                if (action == null || action.handleResult(permissions[n], results[n])) {
                    iterator.remove();
                    break;
                }
            }
        }

        // Cleared only after the actions are told, so these permissions can be requested again.
        for (int n = 0; n < count; n++) {
            pendingPermissions.remove(permissions[n]);
        }
    }

    /**
     * Reports each permission to the action straight from the current grant state, without a
     * dialog; nothing happens when the action is null.
     */
    private void handlePermissionsBelowApi23(Activity activity, String[] permissions, PermissionsResultAction action) {
        // Below API 23, permissions are granted at install time
        for (String perm : permissions) {
            if (action != null) {
                //if permissions is not merged in manifest
                if (!manifestPermissions.contains(perm)) {
                    action.handlePermissionResult(perm, Permissions.NOT_FOUND);

                } else if (ActivityCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                    action.handlePermissionResult(perm, Permissions.DENIED);

                } else {
                    action.handlePermissionResult(perm, Permissions.GRANTED);
                }
            }
        }
    }

    /**
     * Unknown permissions are reported NOT_FOUND and granted ones GRANTED right away; ungranted
     * ones are returned for the dialog unless already pending, in which case they are neither
     * returned nor reported.
     */
    private List<String> getPermissionsToRequest(Activity activity, String[] permissions, PermissionsResultAction action) {
        List<String> permList = new ArrayList<>(permissions.length);

        for (String perm : permissions) {

            //if permissions is not merged in manifest
            if (!manifestPermissions.contains(perm)) {
                if (action != null) {
                    action.handlePermissionResult(perm, Permissions.NOT_FOUND);
                }

            } else if (ActivityCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                // if permission has not been granted
                if (!pendingPermissions.contains(perm)) {
                    permList.add(perm);
                }

            } else {
                //Permission already granted
                if (action != null) {
                    action.handlePermissionResult(perm, Permissions.GRANTED);
                }
            }
        }

        return permList;
    }
}
