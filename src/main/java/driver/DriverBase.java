package driver;

import android.content.Context;

import org.json.JSONObject;

import app.infrared.InfraredProviders;
import discovery.IrResult;
import ir.IrCode;
import ir.IrException;

/**
 * One kind of IR hardware: it starts, reports the devices it finds, learns codes with send and
 * transmits them with sendIr. The device argument is the data of the IrResult it reported.
 */
public abstract class DriverBase {
    protected Context context;

    public DriverBase(Context context) {
        this.context = context;
    }

    protected String getString(int resId) {
        return context.getString(resId);
    }

    protected String getString(int resId, Object... args) {
        return context.getString(resId, args);
    }

    /**
     * Whether the device can learn codes.
     */
    public boolean accepts(IrResult item) {
        return false;
    }

    /**
     * Whether the device can send codes.
     */
    public boolean acceptsSend(IrResult item) {
        return true;
    }

    public abstract void discover(ProviderCallback reporter);

    /**
     * Learns one code; only asked of devices that accept learning.
     */
    public void send(ResultCallback callback, JSONObject device) {
    }

    public abstract void sendIr(IrCode code, JSONObject device) throws IrException;

    public abstract void start(InitCallback callback);

    public abstract void stop();

    public abstract InfraredProviders.Brand type();
}
