// Stand-in for the Parrot ARSDK (com.parrot.arsdk, not served by any registry): only the members the app calls.
package com.parrot.arsdk.arcommands;

public enum ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_ENUM {
    ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_FRONT,
    ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_BACK
}
