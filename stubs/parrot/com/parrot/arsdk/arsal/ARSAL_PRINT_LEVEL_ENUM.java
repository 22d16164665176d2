// Stand-in for the Parrot ARSDK (com.parrot.arsdk, not served by any registry): only the members the app calls.
package com.parrot.arsdk.arsal;

public enum ARSAL_PRINT_LEVEL_ENUM {
    ARSAL_PRINT_VERBOSE
}
