package com.lge.hardware.IRBlaster;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the LG IR blaster SDK (QRemote SDK), which is not available here. It becomes ready
 * at once, "learns" one fixed code a second after learning starts, and only logs what it is asked
 * to send.
 */
public class IRBlaster {
    private static final String TAG = "IRBlaster";

    private final IRBlasterCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LearnedIrData learned;
    private boolean learning;

    private IRBlaster(IRBlasterCallback callback) {
        this.callback = callback;
    }

    public static boolean isSdkSupported(Context context) {
        return true;
    }

    public static IRBlaster getIRBlaster(Context context, IRBlasterCallback callback) {
        final IRBlaster blaster = new IRBlaster(callback);
        blaster.handler.post(new Runnable() {
            @Override
            public void run() {
                blaster.callback.IRBlasterReady();
            }
        });
        return blaster;
    }

    public int startIRLearning() {
        learning = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!learning) return;
                LearnedIrData data = new LearnedIrData();
                data.Data = new byte[] {38, 0, 2, 1, -100, 56, 21, 64, 21, 21};
                data.Id = 1;
                learned = data;
                callback.learnIRCompleted(ResultCode.SUCCESS);
            }
        }, 1000);
        return ResultCode.SUCCESS;
    }

    public int stopIRLearning() {
        learning = false;
        return ResultCode.SUCCESS;
    }

    public LearnedIrData getLearnedData() {
        return learned;
    }

    public int sendIRPattern(int frequency, int[] pattern) {
        Log.i(TAG, "send pattern at " + frequency + " Hz, " + pattern.length + " timings");
        return ResultCode.SUCCESS;
    }

    public int sendIrWithLearnedData(byte[] data, int id, int duration, boolean repeat) {
        Log.i(TAG, "send learned code " + id + ", " + data.length + " bytes");
        return ResultCode.SUCCESS;
    }

    public void close() {
        learning = false;
    }
}
