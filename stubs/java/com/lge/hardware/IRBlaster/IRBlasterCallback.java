package com.lge.hardware.IRBlaster;

/**
 * Stand-in for the LG IR blaster SDK (QRemote SDK), which is not available here: the events the
 * blaster reports to its user.
 */
public interface IRBlasterCallback {
    void IRBlasterReady();

    void learnIRCompleted(int status);
}
