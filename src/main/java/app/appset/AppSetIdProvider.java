/*
 * Gets a result from AppSetClient and may replace it in a continuation. The continuation only acts
 * on tasks for which neither n() nor l() is true and whose exception is an l1.b_2. Codes 43001,
 * 43002, 43003 and 17 are answered by the fallback client from l_2.d. Codes 43000 and 15 become a
 * failed task with a readable message, and every other code passes through unchanged.
 */
package app.appset;

import android.content.Context;

import k1.h_2;

public final class AppSetIdProvider implements h1.b_2 {
    private final h1.b_2 appSetClient;
    private final h1.b_2 fallbackClient;

    public AppSetIdProvider(Context context) {
        h_2 availability = h_2.f();
        this.appSetClient = new AppSetClient(context, availability);
        this.fallbackClient = l_2.d(context);
    }

    @Override
    public final G1.i_2 a() {
        return this.appSetClient.a().h(task -> {
            if (!task.n() && !task.l()) {
                Exception e = task.j();
                if (e instanceof l1.b_2) {
                    int statusCode = ((l1.b_2) e).b();
                    // 17 is also the status AppSetClient itself fails with when its availability
                    // check is not 0, so that case reaches the fallback too.
                    if (statusCode != 43001 && statusCode != 43002 && statusCode != 43003 && statusCode != 17) {
                        if (statusCode == 43000) {
                            task = G1.l_2.d(new Exception("Failed to get app set ID due to an internal error. Please try again later."));
                        } else if (statusCode == 15) {
                            return G1.l_2.d(new Exception("The operation to get app set ID timed out. Please try again later."));
                        }
                    } else {
                        // These status codes are answered by the fallback client.
                        task = this.fallbackClient.a();
                    }
                }
            }
            return task;
        });
    }
}
