package com.htc.htcircontrol;

import java.io.Serializable;

/**
 * Stand-in for the HTC IR SDK, which is not available here: one IR code, its frequency in Hz and
 * its frame of on/off timings in carrier cycles.
 */
public class HtcIrData implements Serializable {
    private int repeatCount;
    private int frequency;
    private int[] frame;

    public HtcIrData() {
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrame(int[] frame) {
        this.frame = frame;
    }

    public int[] getFrame() {
        return frame;
    }
}
