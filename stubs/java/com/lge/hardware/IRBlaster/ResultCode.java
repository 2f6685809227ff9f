package com.lge.hardware.IRBlaster;

/**
 * Stand-in for the LG IR blaster SDK (QRemote SDK), which is not available here: result codes of
 * blaster requests, 0 being success.
 */
public class ResultCode {
    public static final int SUCCESS = 0;

    public static String getString(int code) {
        return code == SUCCESS ? "Success." : "Error " + code + ".";
    }
}
