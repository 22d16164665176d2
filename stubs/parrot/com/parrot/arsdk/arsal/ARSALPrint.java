// Stand-in for the Parrot ARSDK (com.parrot.arsdk, not served by any registry): only the members the app calls.
package com.parrot.arsdk.arsal;

public class ARSALPrint {
    private static ARSAL_PRINT_LEVEL_ENUM minimumLogLevel;

    public static void setMinimumLogLevel(ARSAL_PRINT_LEVEL_ENUM level) {
        minimumLogLevel = level;
    }
}
