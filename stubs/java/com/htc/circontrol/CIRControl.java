package com.htc.circontrol;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.htc.htcircontrol.HtcIrData;

/**
 * Stand-in for the HTC IR SDK's control of the phone's IR port, which is not available here.
 * Learning answers a second later on the given handler with message 1 carrying one fixed code
 * under "Result"; transmitting only logs.
 */
public class CIRControl {
    private static final String TAG = "CIRControl";
    private static final int MSG_RET_LEARN_IR = 1;

    private final Handler handler;
    private boolean started;

    public CIRControl(Context context, Handler handler) {
        this.handler = handler;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void learnIRCmd(int timeoutSeconds) {
        HtcIrData data = new HtcIrData();
        data.setRepeatCount(1);
        data.setFrequency(38000);
        data.setFrame(new int[] {342, 171, 21, 21, 21, 64, 21, 21, 21, 1520});
        Bundle bundle = new Bundle();
        bundle.putSerializable("Result", data);
        Message message = handler.obtainMessage(MSG_RET_LEARN_IR);
        message.setData(bundle);
        handler.sendMessageDelayed(message, 1000);
    }

    public void transmitIRCmd(HtcIrData data, boolean dropIfBusy) {
        Log.i(TAG, "transmit at " + data.getFrequency() + " Hz, " + data.getFrame().length + " timings");
    }
}
