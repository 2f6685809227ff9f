package app.ipc.stub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers broadcast receivers, passing the exported flag where it is supported.
 */
public abstract class ReceiverRegistrar extends androidx.core.content.a_2 {

    /**
     * From Android 13 the receiver is registered as RECEIVER_EXPORTED, so other apps' broadcasts
     * can reach it. Older levels use the overload without flags.
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (SdkLevel.isAtLeastT()) {
            final int flags = SdkLevel.isAtLeastT()
                    ? Context.RECEIVER_EXPORTED
                    : 0;
            return context.registerReceiver(receiver, filter, flags);
        }
        return context.registerReceiver(receiver, filter);
    }
}
