/*
 * Sends IR codes through the platform's ConsumerIrManager. start has to run first: it looks up the
 * manager and calls onInit only when the device has an emitter. discover reports this provider's
 * brand without any such check, and sendIr uses the manager that start stored.
 */
package app.infrared;

import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;

import org.json.JSONObject;

import discovery.IrResult;
import driver.DriverBase;
import driver.InitCallback;
import driver.ProviderCallback;
import ir.IrCode;

public class ConsumerIrProvider extends DriverBase {
  private ConsumerIrManager irManager;

  public ConsumerIrProvider(Context context) {
    super(context);
  }

  @Override
  public void sendIr(IrCode code, JSONObject profile) {
    int value = Integer.valueOf(Build.VERSION.RELEASE.substring(Build.VERSION.RELEASE.lastIndexOf(".") + 1));
    if (Build.MANUFACTURER.equalsIgnoreCase("HTC")) {

    }
    if (Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG")) {

    }
    int[] frame = code.getPattern();
    // irManager is null unless start found an emitter, so sendIr has to follow a successful
    // onInit.
    irManager.transmit(code.getFrequency(), frame);
  }

  @Override
  public void discover(ProviderCallback callback) {
    callback.report(new IrResult(InfraredProviders.Brand.GOOGLE));
  }

  @Override
  public void stop() {
  }

  @Override
  public void start(InitCallback callback) {
    // The service lookup can return null, and the check below treats that the same as a device
    // without an emitter.
    irManager = ((ConsumerIrManager)context.getSystemService(Context.CONSUMER_IR_SERVICE));
    // Without an emitter the manager is cleared and onInit is never called, so this driver
    // never reports itself ready.
    if ((irManager == null) || !irManager.hasIrEmitter()) {
      irManager = null;
      return;
    }

    callback.onInit(this);
  }

  @Override
  public InfraredProviders.Brand type() {
    return InfraredProviders.Brand.GOOGLE;
  }
}
