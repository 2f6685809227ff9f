/*
 * Builds the list of IR providers the app may use and describes each brand by its string
 * resources. createProviders always adds the same six drivers in a fixed order. It appends the
 * platform IR provider last, and only when the feature check passes.
 */
package app.infrared;

import android.content.Context;

import app.R;
import features.Features;

import java.util.ArrayList;

public abstract class InfraredProviders {

  /** Creates the IR providers. */
  public static ArrayList createProviders(Context context) {
    ArrayList providers = new ArrayList();
    providers.add(new HtcIrProvider(context));
    providers.add(new KeeneDriver(context));
    providers.add(new ITachDriver(context));
    providers.add(new SamsungDriver(context));
    providers.add(new LgDriver(context));
    providers.add(new RemoteDriver(context));
    if (Features.hasIrSupport(context)) {
      providers.add(new ConsumerIrProvider(context));
    }
    return providers;
  }

  /** Brand info */
  public static enum Brand {
    GOOGLE(R.string.ir_google, R.string.ir_google_hint, R.string.ir_google_info),
    /**
     * Brands without a hint or info string carry 0 in that slot, and getHintRes and getNameRes
     * return it unchanged; for example, KEENE's hint is 0.
     */
    HTC(R.string.ir_htc, R.string.ir_htc_hint, 0),
    KEENE(R.string.ir_keene, 0, 0),
    ITACH(R.string.ir_itach, 0, 0),
    LG(R.string.ir_lg, R.string.ir_lg_hint, 0),
    SAMSUNG(R.string.ir_samsung, R.string.ir_samsung_hint, 0),
    REMOTE(0, 0, 0),
    DUMMY(0, 0, 0);

    private final int nameRes;
    private final int hintRes;
    private final int iconRes;

    Brand(int nameRes, int hintRes, int iconRes) {
      this.nameRes = nameRes;
      this.hintRes = hintRes;
      this.iconRes = iconRes;
    }

    public int getHintRes() {
      return hintRes;
    }

    public int getNameRes() {
      return nameRes;
    }
  }
}
