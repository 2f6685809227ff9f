package discovery;

import android.content.Context;

import org.json.JSONObject;

import app.infrared.InfraredProviders;

/**
 * One IR device a driver found: the driver's brand (module) and what the driver needs to reach
 * the device (data, e.g. its address).
 */
public class IrResult {
    public final InfraredProviders.Brand module;
    public final JSONObject data;

    public IrResult(InfraredProviders.Brand module) {
        this(module, new JSONObject());
    }

    public IrResult(InfraredProviders.Brand module, JSONObject data) {
        this.module = module;
        this.data = data;
    }

    /**
     * The brand's name, or the device's own "Title" for brands without one.
     */
    public String getTitle(Context context) {
        if (module.getNameRes() != 0) return context.getString(module.getNameRes());
        return data.optString("Title", module.name());
    }

    /**
     * The device's "Summary" (e.g. its address), else the brand's hint.
     */
    public String getSubtitle(Context context) {
        if (data.has("Summary")) return data.optString("Summary");
        return module.getHintRes() != 0 ? context.getString(module.getHintRes()) : "";
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IrResult)) return false;
        IrResult other = (IrResult) o;
        return module == other.module && String.valueOf(data).equals(String.valueOf(other.data));
    }

    @Override
    public int hashCode() {
        return module.hashCode() * 31 + String.valueOf(data).hashCode();
    }
}
