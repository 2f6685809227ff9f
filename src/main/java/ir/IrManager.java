package ir;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.infrared.InfraredProviders;
import app.util2.Prefs;
import discovery.IrResult;
import driver.DriverBase;
import driver.InitCallback;
import irevents.ProviderCallback;
import irevents.ResultCallback;

/**
 * Owns the IR drivers: starts them all, collects the devices they find, and routes learning and
 * sending to the selected device (kept in pref default_ir_device). Device reports and the
 * listeners run on the main thread.
 */
public class IrManager {
    private static final String TAG = "IrManager";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<DriverBase> drivers;
    private final List<DriverBase> started = new ArrayList<>();
    private final List<IrResult> devices = new ArrayList<>();
    private final List<ProviderCallback> providerCallbacks = new ArrayList<>();
    private IrResult selected;

    private final driver.ProviderCallback reporter = new driver.ProviderCallback() {
        @Override
        public void report(final IrResult result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (devices.contains(result)) return;
                    devices.add(result);
                    for (ProviderCallback callback : new ArrayList<>(providerCallbacks)) {
                        callback.onProvidersChanged(result);
                    }
                }
            });
        }
    };

    private final InitCallback initCallback = new InitCallback() {
        @Override
        public void onInit(final DriverBase driver) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    started.add(driver);
                    driver.discover(reporter);
                }
            });
        }
    };

    @SuppressWarnings("unchecked")
    protected IrManager(Context context) {
        this.context = context;
        selected = load(Prefs.getDefaultIrDevice(context));
        drivers = InfraredProviders.createProviders(context);
        for (DriverBase driver : drivers) {
            driver.start(initCallback);
        }
    }

    public IrResult getSelected() {
        return selected;
    }

    public void select(IrResult result) {
        selected = result;
        Prefs.setDefaultIrDevice(context, store(result));
    }

    /**
     * Whether the selected device is up and can learn.
     */
    public boolean isReady() {
        DriverBase driver = startedDriver(selected);
        return driver != null && driver.accepts(selected);
    }

    /**
     * Asks the selected device to learn one code; false when it cannot.
     */
    public boolean beginLearning(final ResultCallback callback) {
        if (!isReady()) return false;
        startedDriver(selected).send(new driver.ResultCallback() {
            @Override
            public void complete(IrCode code, String error) {
                callback.onResult(code, error);
            }
        }, selected.data);
        return true;
    }

    /**
     * The devices found so far. Each call has the started drivers look again; new finds are added
     * to this same list and announced to the provider callbacks.
     */
    public List<IrResult> getSavedCodes() {
        for (DriverBase driver : new ArrayList<>(started)) {
            driver.discover(reporter);
        }
        return devices;
    }

    public void addProviderCallback(ProviderCallback callback) {
        providerCallbacks.add(callback);
    }

    public void removeProviderCallback(ProviderCallback callback) {
        providerCallbacks.remove(callback);
    }

    /**
     * Sends the code through the selected device.
     */
    public void save(IrCode code) {
        send(code, selected);
    }

    /**
     * Reads a code text and sends it through the selected device.
     */
    public void setCode(String code) {
        sendIr(code, null);
    }

    /**
     * Reads a code text and sends it through the device of that name (title or brand), or the
     * selected one when device is null or empty.
     */
    public void sendIr(String code, String device) {
        IrResult target = selected;
        if (device != null && device.length() > 0) {
            target = null;
            for (IrResult result : devices) {
                if (device.equalsIgnoreCase(result.getTitle(context)) || device.equalsIgnoreCase(result.module.name())) {
                    target = result;
                    break;
                }
            }
        }
        try {
            send(IrCode.parse(code, null), target);
        } catch (IrException e) {
            Log.w(TAG, "Unable to read IR code: " + e.getMessage());
        }
    }

    private void send(IrCode code, IrResult target) {
        DriverBase driver = startedDriver(target);
        if (code == null || driver == null || !driver.acceptsSend(target)) {
            Log.w(TAG, "No IR device to send with");
            return;
        }
        try {
            driver.sendIr(code, target.data);
        } catch (IrException e) {
            Log.w(TAG, "Unable to send IR code: " + e.getMessage());
        }
    }

    private DriverBase startedDriver(IrResult result) {
        if (result == null) return null;
        for (DriverBase driver : started) {
            if (driver.type() == result.module) return driver;
        }
        return null;
    }

    private static String store(IrResult result) {
        if (result == null) return null;
        try {
            return new JSONObject().put("module", result.module.name()).put("data", result.data).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    private static IrResult load(String stored) {
        if (stored == null) return null;
        try {
            JSONObject json = new JSONObject(stored);
            JSONObject data = json.optJSONObject("data");
            return new IrResult(InfraredProviders.Brand.valueOf(json.getString("module")), data != null ? data : new JSONObject());
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }
}
