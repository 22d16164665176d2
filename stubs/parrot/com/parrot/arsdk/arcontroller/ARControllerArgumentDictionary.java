// Stand-in for the Parrot ARSDK (com.parrot.arsdk, not served by any registry): only the members the app calls.
package com.parrot.arsdk.arcontroller;

import java.util.HashMap;

/** The arguments of one command element, by argument key. */
public class ARControllerArgumentDictionary<V> extends HashMap<String, V> {
}
