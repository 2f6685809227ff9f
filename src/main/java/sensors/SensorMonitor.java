package sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's orientation (pitch, roll and yaw in whole degrees) and gravity (m/s² per axis,
 * to one decimal) while started, and tells its listeners when a value changes. Callbacks arrive on
 * the main thread. A device without the sensor simply reports nothing for it.
 */
public class SensorMonitor implements SensorEventListener
{
	public interface Listener
	{
		void onOrientationChanged(int pitch, int roll, int yaw);

		void onGravityChanged(float x, float y, float z);

		void onAccuracyChanged(int accuracy);
	}

	private final SensorManager manager;
	private final List<Listener> listeners = new ArrayList<Listener>();
	private Sensor rotationSensor, gravitySensor;
	private boolean running;

	private final float[] matrix = new float[9];
	private final float[] angles = new float[3];
	private int pitch, roll, yaw;
	private float gravityX, gravityY, gravityZ;
	private boolean hasOrientation, hasGravity;

	public SensorMonitor(Context context)
	{
		manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (manager != null)
		{
			rotationSensor = manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
			if (rotationSensor == null)
				rotationSensor = manager.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR);

			gravitySensor = manager.getDefaultSensor(Sensor.TYPE_GRAVITY);
			if (gravitySensor == null)
				gravitySensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
	}

	public void addListener(Listener listener)
	{
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/**
	 * Starting again while running changes nothing.
	 */
	public void start()
	{
		if (running || manager == null)
			return;

		running = true;
		hasOrientation = false;
		hasGravity = false;

		if (rotationSensor != null)
			manager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_UI);
		if (gravitySensor != null)
			manager.registerListener(this, gravitySensor, SensorManager.SENSOR_DELAY_UI);
	}

	public void stop()
	{
		if (!running)
			return;

		running = false;
		manager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if (event.sensor == rotationSensor)
		{
			SensorManager.getRotationMatrixFromVector(matrix, event.values);
			SensorManager.getOrientation(matrix, angles);

			int newYaw = (int) Math.round(Math.toDegrees(angles[0]));
			int newPitch = (int) Math.round(Math.toDegrees(angles[1]));
			int newRoll = (int) Math.round(Math.toDegrees(angles[2]));

			if (hasOrientation && newPitch == pitch && newRoll == roll && newYaw == yaw)
				return;

			hasOrientation = true;
			pitch = newPitch;
			roll = newRoll;
			yaw = newYaw;

			for (Listener listener : new ArrayList<Listener>(listeners))
				listener.onOrientationChanged(pitch, roll, yaw);
		}
		else if (event.sensor == gravitySensor)
		{
			float x = Math.round(event.values[0] * 10) / 10f;
			float y = Math.round(event.values[1] * 10) / 10f;
			float z = Math.round(event.values[2] * 10) / 10f;

			if (hasGravity && x == gravityX && y == gravityY && z == gravityZ)
				return;

			hasGravity = true;
			gravityX = x;
			gravityY = y;
			gravityZ = z;

			for (Listener listener : new ArrayList<Listener>(listeners))
				listener.onGravityChanged(x, y, z);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		for (Listener listener : new ArrayList<Listener>(listeners))
			listener.onAccuracyChanged(accuracy);
	}
}
