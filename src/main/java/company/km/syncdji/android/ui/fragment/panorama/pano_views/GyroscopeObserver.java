/*
 * Integrates the gyroscope's angular rate about the device's y axis over time into an angle,
 * clamps it to plus or minus _maxRotateRadian, and passes angle divided by that limit to every
 * added PanoramaImageView as a progress in [-1, 1]. register must run before any events arrive. It
 * also resets the angle and the timestamp, so each registration starts centred. unregister drops
 * the sensor manager, so the next register fetches it again.
 */
package company.km.syncdji.android.ui.fragment.panorama.pano_views;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.LinkedList;

/**
 * Turns the device's gyroscope rotation into a panorama progress in [-1, 1] and drives every
 * registered PanoramaImageView with it. A rotation of {@code _maxRotateRadian} either way reaches
 * the edge of the picture.
 */
public class GyroscopeObserver implements SensorEventListener {
    /**
     * Sensor timestamps are in nanoseconds; this factor turns their difference into seconds.
     */
    private static final float NS2S = 1.0f / 1000000000.0f;

    private final LinkedList<PanoramaImageView> _views = new LinkedList<>();
    private SensorManager _sensorManager;
    private long _lastTimestamp;
    private double _rotateRadianY;
    /**
     * Pi/9 radians is 20 degrees; turning that far either way reaches an edge of the picture.
     */
    private final double _maxRotateRadian = Math.PI / 9;

    public void register(Context context) {
        if (_sensorManager == null) {
            _sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        // Without a gyroscope nothing is registered, so the views never receive updates.
        Sensor sensor = _sensorManager == null ? null : _sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (sensor != null) {
            _sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
        // A zero timestamp makes the first event only set the baseline.
        _lastTimestamp = 0;
        _rotateRadianY = 0;
    }

    public void unregister() {
        if (_sensorManager != null) {
            _sensorManager.unregisterListener(this);
            _sensorManager = null;
        }
    }

    void addPanoramaImageView(PanoramaImageView view) {
        if (view != null && !_views.contains(view)) {
            // Null and duplicate views are skipped, and new views go to the front.
            _views.addFirst(view);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (_lastTimestamp == 0) {
            _lastTimestamp = event.timestamp;
            return;
        }

        // For example, events 10,000,000 ns apart give a dT of 0.01 s, so a rate of 1 rad/s adds
        // 0.01 rad.
        double dT = (event.timestamp - _lastTimestamp) * NS2S;
        _lastTimestamp = event.timestamp;
        // Clamping the angle itself, not just the progress, stops it from running past the limit,
        // so turning back moves the picture at once. At Pi/18 the progress is 0.5.
        _rotateRadianY = clamp(_rotateRadianY + event.values[1] * dT);

        // Only the vertical axis (turning the phone left and right) pans the picture.
        float progress = (float) (_rotateRadianY / _maxRotateRadian);
        for (PanoramaImageView view : _views) {
            view.updateProgress(progress);
        }
    }

    private double clamp(double radian) {
        return Math.max(-_maxRotateRadian, Math.min(_maxRotateRadian, radian));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
