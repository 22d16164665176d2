/*
 * Stand-in for NeuroSky's ThinkGear SDK (not served by any registry): the eight EEG band powers of one
 * ASIC_EEG_POWER row (code 0x83) of the ThinkGear serial stream, as TGDevice posts them (msg.what 131).
 */
package com.neurosky.thinkgear;

public class TGEegPower {

    public int delta;
    public int theta;
    public int lowAlpha;
    public int highAlpha;
    public int lowBeta;
    public int highBeta;
    public int lowGamma;
    public int midGamma;
}
