/*
 * Callback for one permission request: it keeps the permissions still awaited, removes each as its
 * result arrives, and tells the manager when it is finished. onGranted is posted when a granted,
 * or allowed not-found, result empties the awaited set; onDenied is posted for a denial. Both run
 * through a Handler on the main looper, so they execute on the main thread whichever thread
 * reported the result.
 */
package com.talsara.fluiido.premissionManager;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class PermissionsResultAction {


    private static final String TAG = PermissionsResultAction.class.getSimpleName();


    /**
     * Filled by addPendingPermissions, where duplicates collapse into one entry, and shrunk by
     * each reported result.
     */
    private final Set<String> pendingPermissions = new HashSet<>(1);
    private Looper mainLooper;

    {
        mainLooper = Looper.getMainLooper();
    }

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    /**
     * The default true lets a permission unknown to the platform count like a granted one; an
     * override returning false reports it through onDenied instead.
     */
    public synchronized boolean shouldHandleNotFound(String permission) {
        return true;
    }

    /**
     * Any result other than PERMISSION_GRANTED counts as a denial.
     */
    protected final synchronized boolean handleResult(String permission, int result) {
        if (result == PackageManager.PERMISSION_GRANTED) {
            return handlePermissionResult(permission, Permissions.GRANTED);
        } else {
            return handlePermissionResult(permission, Permissions.DENIED);
        }
    }

    /**
     * Returns true when the manager may drop this action: on a denial, on an unhandled missing
     * permission, or when a granted or allowed missing permission empties the set. Example:
     * awaiting {A, B}, A granted leaves {B} and returns false; B granted empties it, posts
     * onGranted and returns true.
     */
    protected final synchronized boolean handlePermissionResult(final String permission, Permissions permissionResults) {

        pendingPermissions.remove(permission);
        if (permissionResults == Permissions.GRANTED) {
            if (pendingPermissions.isEmpty()) {
                //Handler registered with the main Looper
                new Handler(mainLooper).post(new Runnable() {
                    @Override
                    public void run() {
                        PermissionsResultAction.this.onGranted();
                    }
                });

                return true;
            }
        } else if (permissionResults == Permissions.NOT_FOUND) {

            if (!shouldHandleNotFound(permission)) {
                //Report unhandled missing permissions as denied
                new Handler(mainLooper).post(new Runnable() {
                    @Override
                    public void run() {
                        PermissionsResultAction.this.onDenied(permission);
                    }
                });

                return true;

            } else {
                if (pendingPermissions.isEmpty()) {
                    new Handler(mainLooper).post(new Runnable() {
                        @Override
                        public void run() {
                            PermissionsResultAction.this.onGranted();
                        }
                    });

                    return true;
                }
            }

        } else if (permissionResults == Permissions.DENIED) {
            new Handler(mainLooper).post(new Runnable() {
                @Override
                public void run() {
                    PermissionsResultAction.this.onDenied(permission);
                }
            });

            return true;

        }

        return false;
    }

    protected final synchronized void addPendingPermissions(String[] permissions) {
        Collections.addAll(pendingPermissions, permissions);
    }
}
