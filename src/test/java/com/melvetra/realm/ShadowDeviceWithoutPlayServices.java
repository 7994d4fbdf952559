package com.melvetra.realm;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The test device has no Google Play services: binding to one of their services fails at once, as
 * on such a device (Robolectric would otherwise accept the binding and never connect it, so an
 * SDK that waits for the connection holds a shared AsyncTask thread for the rest of the run).
 * Installed for every test by robolectric.properties.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowDeviceWithoutPlayServices extends ShadowContextImpl {
    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
        if ("com.google.android.gms".equals(service.getPackage())) return false;
        return super.bindService(service, connection, flags);
    }
}
