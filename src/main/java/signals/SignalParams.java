/*
 * Parses one JSON object of signal data from a JsonReader into a params string, a Bundle of string
 * pairs, and optional start and end times. After the object is consumed, the times are written
 * into holder.z under keys taken from qP constants, but only when the value read through
 * AdClient.flags() for Lg.d2 is true.
 */
package signals;

import android.os.Bundle;
import android.util.JsonReader;

import app.alveria.client.AdClient;

import com.google.android.gms.internal.ads.Lg;
import com.google.android.gms.internal.ads.aq;
import com.google.android.gms.internal.ads.qP;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * All values are filled during construction; the reader must be positioned at the start of an
 * object.
 */
public final class SignalParams {
    public final String params;
    public Bundle signalDictionary = new Bundle();
    public String name;
    /**
     * Both times stay -1 when their key is absent, and that -1 is still copied out when the flag
     * is on.
     */
    private long startTime = -1;
    private long endTime = -1;
    public aq holder;

    /**
     * Consumes exactly one object, including its closing brace, and leaves the reader just past
     * it.
     */
    public SignalParams(JsonReader json, aq holder) throws IOException {
        this.holder = holder;
        String params = "";
        Map<String, String> sd = new HashMap<>();

        json.beginObject();

        while (json.hasNext()) {
            String nextName = json.nextName();
            // Maps a null name to an empty string, because a switch on a null String throws
            // NullPointerException.
            if (nextName == null) {
                nextName = "";
            }
            switch (nextName) {
                case "params":
                    params = json.nextString();
                    break;
                case "signal_dictionary":
                    // A repeated signal_dictionary key replaces the earlier map entirely; inside
                    // one dictionary, the last value wins for a duplicate name.
                    sd = new HashMap<>();
                    json.beginObject();
                    while (json.hasNext()) {
                        sd.put(json.nextName(), json.nextString());
                    }
                    json.endObject();
                    break;
                case "start_time":
                    startTime = json.nextLong();
                    break;
                case "end_time":
                    endTime = json.nextLong();
                    break;
                // Unknown keys are skipped along with any nested value, so extra fields do not
                // break parsing.
                default:
                    json.skipValue();
                    break;
            }
        }

        // Stays at its initial value when the object has no params key.
        this.params = params;
        json.endObject();

        // HashMap allows null keys and values, so entries with either null are left out of the
        // Bundle.
        for (Map.Entry<String, String> entry : sd.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                this.signalDictionary.putString(entry.getKey(), entry.getValue());
            }
        }

        if (((Boolean) AdClient.flags().a(Lg.d2)).booleanValue()) {
            // Nothing is written when holder or holder.z is null, even if the flag is on.
            if (this.holder != null && this.holder.z != null) {
                this.holder.z.putLong(qP.GET_SIGNALS_SDKCORE_START.c(), this.startTime);
                this.holder.z.putLong(qP.GET_SIGNALS_SDKCORE_END.c(), this.endTime);
            }
        }
    }
}
