// Stand-in for the Parrot ARSDK (com.parrot.arsdk, not served by any registry): only the members the app calls.
package com.parrot.arsdk.arcontroller;

public interface ARDeviceControllerStreamListener {
    ARCONTROLLER_ERROR_ENUM configureDecoder(ARDeviceController deviceController, ARControllerCodec codec);

    ARCONTROLLER_ERROR_ENUM onFrameReceived(ARDeviceController deviceController, ARFrame frame);

    void onFrameTimeout(ARDeviceController deviceController);
}
