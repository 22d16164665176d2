// Stand-in for the Parrot ARSDK (com.parrot.arsdk, not served by any registry): only the members the app calls.
package com.parrot.arsdk.arcontroller;

import java.util.HashMap;

/** Arguments of a received command, by element; a command with one element uses the single key. */
public class ARControllerDictionary extends HashMap<Integer, ARControllerArgumentDictionary<Object>> {
    public static final int ARCONTROLLER_DICTIONARY_SINGLE_KEY = 0;
}
