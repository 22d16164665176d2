// Stand-in for the Parrot ARSDK (com.parrot.arsdk, not served by any registry): only the members the app calls.
package com.parrot.arsdk.arcontroller;

public enum ARCONTROLLER_DEVICE_STATE_ENUM {
    ARCONTROLLER_DEVICE_STATE_STOPPED,
    ARCONTROLLER_DEVICE_STATE_RUNNING
}
