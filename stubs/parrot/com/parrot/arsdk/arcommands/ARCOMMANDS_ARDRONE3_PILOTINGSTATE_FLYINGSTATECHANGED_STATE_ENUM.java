// Stand-in for the Parrot ARSDK (com.parrot.arsdk, not served by any registry): only the members the app calls.
package com.parrot.arsdk.arcommands;

/** Flying state of a drone; the value is the constant's position, null when out of range. */
public enum ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM {
    LANDED, TAKINGOFF, HOVERING, FLYING, LANDING, EMERGENCY;

    public static ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM getFromValue(int value) {
        return value >= 0 && value < values().length ? values()[value] : null;
    }
}
