package lib.device;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Stand-in for the sketch library's orientation sensor: from the device's rotation vector, it tells
 * its listener where the camera (the back of the device) looks, in degrees: its azimuth counted
 * counter-clockwise from north (the compass heading negated), its pitch above the horizon and its
 * roll (the device's x axis above the horizon).
 */
public class OrientationSensor implements SensorEventListener {

    public interface OrientationListener {
        void onSensorChanged(float azimuth, float pitch, float roll, long timeStamp, int accuracy);
    }

    private final OrientationListener listener;
    private final SensorManager manager;
    private final float[] rotation = new float[9];

    public OrientationSensor(OrientationListener listener, SensorManager manager) {
        this.listener = listener;
        this.manager = manager;
    }

    public void start() {
        manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        manager.unregisterListener(this);
    }

    public void dispose() {
        stop();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        // the camera looks along the device's -z axis; the matrix's third column is +z in the world
        // (x east, y north, z up)
        double heading = Math.toDegrees(Math.atan2(-rotation[2], -rotation[5]));
        double pitch = Math.toDegrees(Math.asin(-rotation[8]));
        double roll = Math.toDegrees(Math.asin(rotation[6]));
        listener.onSensorChanged((float) -heading, (float) pitch, (float) roll, event.timestamp, event.accuracy);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
