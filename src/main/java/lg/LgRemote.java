package lg;

import android.content.Context;

import com.lge.hardware.IRBlaster.IRBlaster;
import com.lge.hardware.IRBlaster.IRBlasterCallback;
import com.lge.hardware.IRBlaster.LearnedIrData;
import com.lge.hardware.IRBlaster.ResultCode;

/**
 * Wraps the LG IR blaster SDK: learning, raw learned-data sends and pattern sends. The SDK's
 * events go to the LgListener.
 */
public class LgRemote implements IRBlasterCallback {
    private final LgListener listener;
    private IRBlaster blaster;
    private boolean ready;

    private LgRemote(LgListener listener) {
        this.listener = listener;
    }

    public static boolean isAvailable(Context context) {
        return IRBlaster.isSdkSupported(context);
    }

    public static LgRemote create(Context context, LgListener listener) {
        LgRemote remote = new LgRemote(listener);
        remote.blaster = IRBlaster.getIRBlaster(context, remote);
        return remote;
    }

    @Override
    public void IRBlasterReady() {
        ready = true;
        listener.onConnected();
    }

    @Override
    public void learnIRCompleted(int status) {
        listener.onResult(status);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Starts learning and gives the SDK's result code for waitResult.
     */
    public int startLearn() {
        return blaster.startIRLearning();
    }

    /**
     * The text of a result code; "Success." when the request went through.
     */
    public String waitResult(int resultCode) {
        return ResultCode.getString(resultCode);
    }

    public LgResult getResult() {
        LearnedIrData learned = blaster.getLearnedData();
        return new LgResult(learned.Data, learned.Id);
    }

    public void stopRequest() {
        blaster.stopIRLearning();
    }

    public void transmitRaw(byte[] data, int id, int duration, boolean repeat) {
        blaster.sendIrWithLearnedData(data, id, duration, repeat);
    }

    public void transmitPattern(int frequency, int[] pattern) {
        blaster.sendIRPattern(frequency, pattern);
    }

    public void release() {
        blaster.close();
    }
}
