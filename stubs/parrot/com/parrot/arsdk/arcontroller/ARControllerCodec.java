// Stand-in for the Parrot ARSDK (com.parrot.arsdk, not served by any registry): only the members the app calls.
package com.parrot.arsdk.arcontroller;

/** Video codec of a stream; the minidrone sends no video. */
public class ARControllerCodec {
}
