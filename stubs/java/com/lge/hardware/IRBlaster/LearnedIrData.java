package com.lge.hardware.IRBlaster;

/**
 * Stand-in for the LG IR blaster SDK (QRemote SDK), which is not available here: a learned code.
 */
public class LearnedIrData {
    public byte[] Data;
    public int Id;
}
