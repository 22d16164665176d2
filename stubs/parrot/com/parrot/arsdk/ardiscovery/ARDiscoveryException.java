// Stand-in for the Parrot ARSDK (com.parrot.arsdk, not served by any registry): only the members the app calls.
package com.parrot.arsdk.ardiscovery;

public class ARDiscoveryException extends Exception {
    public ARDiscoveryException(String message) {
        super(message);
    }
}
