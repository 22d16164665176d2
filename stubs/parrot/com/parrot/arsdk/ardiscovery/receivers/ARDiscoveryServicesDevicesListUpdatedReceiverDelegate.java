// Stand-in for the Parrot ARSDK (com.parrot.arsdk, not served by any registry): only the members the app calls.
package com.parrot.arsdk.ardiscovery.receivers;

public interface ARDiscoveryServicesDevicesListUpdatedReceiverDelegate {
    void onServicesDevicesListUpdated();
}
