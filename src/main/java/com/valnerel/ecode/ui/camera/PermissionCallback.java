/*
 * Interface with one method, onRequestPermission, which returns a boolean to its caller.
 */
package com.valnerel.ecode.ui.camera;

public interface PermissionCallback {
    boolean onRequestPermission();
}
