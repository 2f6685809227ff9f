/*
 * Drives a manufacturer-specific IR controller that can both learn and transmit codes. start
 * creates and starts the controller only on matching devices and then calls onInit. discover
 * checks after a delay whether the controller has started and, if so, reports the brand with a
 * learning hint. send starts learning, and the result arrives later on ReceiveHandler, which
 * passes the learned code or an error to the callback that send saved.
 */
package app.infrared;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.htc.circontrol.CIRControl;
import com.htc.htcircontrol.HtcIrData;

import org.json.JSONException;
import org.json.JSONObject;

import app.R;
import discovery.IrResult;
import driver.DriverBase;
import driver.InitCallback;
import driver.ProviderCallback;
import driver.ResultCallback;
import ir.alvotec.DelimitedIrCode;
import ir.IrCode;

public class HtcIrProvider extends DriverBase {
  private ResultCallback callback;
  private CIRControl transmitter;

  public HtcIrProvider(Context context) {
    super(context);
  }

  @Override
  public boolean accepts(IrResult result) {
    return true;
  }

  @Override
  public void discover(final  ProviderCallback providerCallback) {
    // Report the brand once the transmitter had time to start
    Runnable stateTask = new Runnable() {
      @Override
      public void run() {
        if ((transmitter != null) && transmitter.isStarted()) {
          JSONObject payload = new JSONObject();
          try {
            payload.put("LearnInfo", getString(R.string.ir_htc_learn_hint, "5cm"));
            providerCallback.report(new IrResult(InfraredProviders.Brand.HTC, payload));
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    };

    // new Handler() binds to the calling thread's Looper, so discover has to run on a thread that
    // has one. The check runs 500 ms later and reports nothing if the controller has not started
    // by then.
    new Handler().postDelayed(stateTask, 500);
  }

  @Override
  public void send(ResultCallback callback, JSONObject profile) {
    // Saved before learning starts because the learned code comes back asynchronously through
    // ReceiveHandler, which reads this field; a later send replaces it.
    this.callback = callback;
    if (transmitter.isStarted()) {
      transmitter.learnIRCmd(60);
    }
  }

  @Override
  public void sendIr(IrCode code, JSONObject profile) {
    HtcIrData data = new HtcIrData();
    data.setRepeatCount(1);
    data.setFrequency(code.getFrequency());
    data.setFrame(code.getFrame());
    transmitter.transmitIRCmd(data, true);
  }

  @Override
  public void stop() {
    // stop can run on devices where start returned early, and there transmitter is still null.
    if (transmitter != null) {
      transmitter.stop();
    }
  }

  @Override
  public void start(InitCallback callback) {
    // On other manufacturers transmitter stays null and onInit is never called.
    if (!Build.MANUFACTURER.equalsIgnoreCase("HTC")) {
      return;
    }
    ReceiveHandler receiveHandler = new ReceiveHandler();
    transmitter = new CIRControl(context, receiveHandler);
    transmitter.start();
    callback.onInit(this);
  }

  @Override
  public InfraredProviders.Brand type() {
    return InfraredProviders.Brand.HTC;
  }

  private class ReceiveHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what != 1) {
        super.handleMessage(msg);
        return;
      }

      HtcIrData data = (HtcIrData)msg.getData().getSerializable("Result");
      if (data != null) {
        DelimitedIrCode code = new DelimitedIrCode(data.getFrequency());
        code.setFrame(data.getFrame());
        callback.complete(code, null);
      } else {
        callback.complete(null, getString(R.string.ir_failed));
      }
    }
  }
}
