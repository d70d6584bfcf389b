/*
 * Listens to the device's first accelerometer at SENSOR_DELAY_GAME rate and reads the three axis
 * values from each event. The constructor registers the listener only when an accelerometer
 * exists, pause unregisters it, and resume registers it again.
 */
package com.blogspot.lanverio.tictactoe;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class TiltSensor implements SensorEventListener
{
    private SensorManager sensorManager;
    private Sensor accelerometer;

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }

    public TiltSensor(Context context)
    {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // With no accelerometer, the field stays null, so resume registers nothing.
        if (sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() != 0) {
            accelerometer = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /** The activity stops the listener while it is paused and starts it again on resume. */
    public void pause()
    {
        sensorManager.unregisterListener(this);
    }

    public void resume()
    {
        if (accelerometer != null) sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }
}
