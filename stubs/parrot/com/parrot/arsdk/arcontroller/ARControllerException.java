// Stand-in for the Parrot ARSDK (com.parrot.arsdk, not served by any registry): only the members the app calls.
package com.parrot.arsdk.arcontroller;

public class ARControllerException extends Exception {
    public ARControllerException(String message) {
        super(message);
    }
}
