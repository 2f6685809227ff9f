/*
 * Routes some GET-style requests (method code 0) through cl before the inherited p8 handling.
 * newRequestQueue builds a d8 queue over this network and an x8 rooted in a subdirectory of the
 * app cache directory. Only URLs that fully match the flag pattern are tried via cl, and only on
 * devices whose GMS version passes the check.
 */
package ads.net;

import ads.util.GmsUtils;
import app.alveria.client.AdFlags;
import app.alveria.client.AdSdk;

import android.content.Context;

import com.google.android.gms.internal.ads.C8;
import com.google.android.gms.internal.ads.Lg;
import com.google.android.gms.internal.ads.Y7;
import com.google.android.gms.internal.ads.c8;
import com.google.android.gms.internal.ads.cl;
import com.google.android.gms.internal.ads.d8;
import com.google.android.gms.internal.ads.ig0;
import com.google.android.gms.internal.ads.j8;
import com.google.android.gms.internal.ads.jg0;
import com.google.android.gms.internal.ads.o8;
import com.google.android.gms.internal.ads.p8;
import com.google.android.gms.internal.ads.x8;

import java.io.File;
import java.util.regex.Pattern;

public final class GmscoreAssetNetwork extends p8 {
  private final Context context;

  private GmscoreAssetNetwork(Context context, o8 httpStack) {
    super(httpStack);
    this.context = context;
  }

  public static d8 newRequestQueue(Context context) {
    GmscoreAssetNetwork network = new GmscoreAssetNetwork(context, new C8(null, null));
    File cacheDir = new File(jg0.a(ig0.a(), context.getCacheDir(), "admob_volley"));
    d8 queue = new d8(new x8(cacheDir, 20971520), network, 4);
    queue.d();
    return queue;
  }

  @Override
  public final Y7 a(c8 request) throws j8 {
    // Requests whose a() is not 0 skip the cl path and go straight to super.
    if (request.a() == 0) {
      String url = request.p();
      // Pattern.matches requires the whole URL to match the pattern read from flag Lg.x4, not just
      // a substring of it.
      if (Pattern.matches((String) AdFlags.reader().a(Lg.x4), url)) {
        AdSdk.init();
        if (GmsUtils.isGmsVersionAtLeast(context, 13400000)) {
          Y7 response = new cl(context).a(request);
          // A null response is logged and falls through to the inherited network path below.
          if (response != null) {
            AdLog.debug("Got gmscore asset response: ".concat(String.valueOf(request.p())));
            return response;
          }
          AdLog.debug("Failed to get gmscore asset response: ".concat(String.valueOf(request.p())));
        }
      }
    }
    return super.a(request);
  }
}
