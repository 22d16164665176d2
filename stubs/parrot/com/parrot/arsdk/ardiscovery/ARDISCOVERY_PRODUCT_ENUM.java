// Stand-in for the Parrot ARSDK (com.parrot.arsdk, not served by any registry): only the members the app calls.
package com.parrot.arsdk.ardiscovery;

/** Product of an extension device; the minidrone has no extension, so no product is named. */
public enum ARDISCOVERY_PRODUCT_ENUM {
}
