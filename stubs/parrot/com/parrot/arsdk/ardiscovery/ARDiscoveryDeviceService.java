// Stand-in for the Parrot ARSDK (com.parrot.arsdk, not served by any registry): only the members the app calls.
package com.parrot.arsdk.ardiscovery;

/** One device in the discovery list: its name, how it was found and the found device. */
public class ARDiscoveryDeviceService {
    private final String name;
    private final ARDISCOVERY_NETWORK_TYPE_ENUM networkType;
    private final Object device;

    public ARDiscoveryDeviceService(String name, ARDISCOVERY_NETWORK_TYPE_ENUM networkType, Object device) {
        this.name = name;
        this.networkType = networkType;
        this.device = device;
    }

    public String getName() {
        return name;
    }

    public ARDISCOVERY_NETWORK_TYPE_ENUM getNetworkType() {
        return networkType;
    }

    /** An ARDiscoveryDeviceBLEService for ARDISCOVERY_NETWORK_TYPE_BLE. */
    public Object getDevice() {
        return device;
    }
}
