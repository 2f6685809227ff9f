/*
 * Registers a broadcast receiver through the given context. On Android 13 (TIRAMISU) and above it
 * passes Context.RECEIVER_EXPORTED, and on older releases it uses the overload without flags. It
 * returns the platform's result unchanged.
 */
package app.ipc.stub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Registers broadcast receivers, passing the exported flag where it is supported.
 */
public abstract class ReceiverRegistrar extends ContextCompat {

    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            final int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? Context.RECEIVER_EXPORTED
                    : 0;
            return context.registerReceiver(receiver, filter, flags);
        }
        return context.registerReceiver(receiver, filter);
    }
}
