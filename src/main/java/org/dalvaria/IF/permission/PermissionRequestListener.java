/*
 * Callback the supervisor runs when a permission request succeeds.
 */
package org.dalvaria.IF.permission;

public interface PermissionRequestListener {
    void onRequestSucess();
}
