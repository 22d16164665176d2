// Stand-in for the Parrot ARSDK (com.parrot.arsdk, not served by any registry): only the members the app calls.
package com.parrot.arsdk.arcontroller;

import com.parrot.arsdk.arcommands.ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_ENUM;

import java.util.ArrayList;
import java.util.List;

/**
 * The minidrone's piloting commands. It keeps the piloting state (PCMD flag, pitch, roll, yaw)
 * and the record of the commands it was given, e.g. "takeoff", "flag 1", "pitch 50", "flip FRONT".
 */
public class ARFeatureMiniDrone {
    private byte flag, pitch, roll, yaw;
    private final List<String> commands = new ArrayList<>();

    public synchronized void setPilotingPCMDFlag(byte flag) {
        this.flag = flag;
        commands.add("flag " + flag);
    }

    public synchronized void setPilotingPCMDPitch(byte pitch) {
        this.pitch = pitch;
        commands.add("pitch " + pitch);
    }

    public synchronized void setPilotingPCMDRoll(byte roll) {
        this.roll = roll;
        commands.add("roll " + roll);
    }

    public synchronized void setPilotingPCMDYaw(byte yaw) {
        this.yaw = yaw;
        commands.add("yaw " + yaw);
    }

    public synchronized void sendPilotingTakeOff() {
        commands.add("takeoff");
    }

    public synchronized void sendPilotingLanding() {
        commands.add("landing");
    }

    public synchronized void sendPilotingEmergency() {
        commands.add("emergency");
    }

    public synchronized void sendAnimationsFlip(ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_ENUM direction) {
        commands.add("flip " + direction.name().substring(direction.name().lastIndexOf('_') + 1));
    }

    /** Flag, pitch, roll and yaw as they are now. */
    public synchronized byte[] getPilotingPCMD() {
        return new byte[]{flag, pitch, roll, yaw};
    }

    /** A copy of the commands given so far, oldest first. */
    public synchronized List<String> getCommands() {
        return new ArrayList<>(commands);
    }
}
