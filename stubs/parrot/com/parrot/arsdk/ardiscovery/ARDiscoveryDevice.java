// Stand-in for the Parrot ARSDK (com.parrot.arsdk, not served by any registry): only the members the app calls.
package com.parrot.arsdk.ardiscovery;

import android.content.Context;

/** The device a controller is built from; dispose() releases it. */
public class ARDiscoveryDevice {
    private ARDiscoveryDeviceService deviceService;

    public ARDiscoveryDevice(Context context, ARDiscoveryDeviceService deviceService) throws ARDiscoveryException {
        if (deviceService == null)
            throw new ARDiscoveryException("no device service");
        this.deviceService = deviceService;
    }

    /** Null once disposed. */
    public ARDiscoveryDeviceService getDeviceService() {
        return deviceService;
    }

    public void dispose() {
        deviceService = null;
    }
}
