// Stand-in for the Parrot ARSDK (com.parrot.arsdk, not served by any registry): only the members the app calls.
package com.parrot.arsdk;

public class ARSDK {
    /** The stand-in has no native libraries to load. */
    public static void loadSDKLibs() {
    }
}
