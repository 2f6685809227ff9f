package app.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the paired Bluetooth devices from the platform adapter, and asks for the permission that
 * needs first.
 */
public abstract class SocketHelper
{
	public interface Callback
	{
		void onResult(boolean granted);
	}

	private static String permission()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Manifest.permission.BLUETOOTH_CONNECT : Manifest.permission.BLUETOOTH;
	}

	public static boolean hasPermission(Context context)
	{
		return ContextCompat.checkSelfPermission(context, permission()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * The paired devices. Empty when the device has no Bluetooth adapter or the permission is not
	 * granted; a device without a name is shown by its address.
	 */
	public static List<SocketEntry> discover(Context context)
	{
		List<SocketEntry> entries = new ArrayList<SocketEntry>();
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
		if (adapter == null || !hasPermission(context))
			return entries;
		for (BluetoothDevice device : adapter.getBondedDevices())
		{
			String name = device.getName();
			entries.add(new SocketEntry(name != null ? name : device.getAddress(), device.getAddress()));
		}
		return entries;
	}

	/**
	 * Makes sure the Bluetooth permission is asked for, then calls back with whether it is granted.
	 * It asks at most once per scanner; later starts call back at once. Build it before the
	 * fragment is created (constructor or field), as the result launcher must be registered then.
	 */
	public static class Scanner
	{
		private final Callback callback;
		private final ActivityResultLauncher<String> launcher;
		private boolean asked = false;

		public Scanner(Fragment fragment, final Callback callback)
		{
			this.callback = callback;
			this.launcher = fragment.registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> callback.onResult(granted));
		}

		public void start(Context context)
		{
			if (hasPermission(context) || asked)
			{
				callback.onResult(hasPermission(context));
				return;
			}
			asked = true;
			launcher.launch(permission());
		}
	}
}
