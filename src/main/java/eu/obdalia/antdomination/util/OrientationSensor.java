/*
 * Derives device azimuth, pitch and a pitch axis from the gravity and magnetic field sensors, and
 * forwards every event and accuracy change to an optional parent listener. register stores the
 * activity, allocates the vector buffers and subscribes to both sensors; unregister drops them and
 * clears state. Each event normalizes the vector it carries. Once both vectors exist, the code
 * builds horizontal east and north unit vectors, computes the angles, and pushes the azimuth into
 * a three-entry history that azimuth() averages.
 */
package eu.obdalia.antdomination.util;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

public class OrientationSensor implements SensorEventListener
{
    /**
     * Stored in an accuracy field when register finds no sensor of that type.
     */
    public static final int SENSOR_UNAVAILABLE   = -1;

    SensorManager m_sm;
    SensorEventListener m_parent;
    Activity m_activity;

    /**
     * Set to SENSOR_STATUS_ACCURACY_HIGH or SENSOR_UNAVAILABLE by register, then overwritten by
     * onAccuracyChanged.
     */
    int m_GravityAccuracy;
    int m_MagneticFieldAccuracy;

    /**
     * Length of the last raw vector before normalization. The arrays below hold unit vectors.
     */
    float m_Norm_MagField;
    float m_Norm_Gravity;
    float[] m_NormMagFieldValues;
    float[] m_NormGravityVector;
    float[] m_NormEastVector;
    float[] m_NormNorthVector;

    // Result
    boolean     m_OrientationOK;
    float       m_azimuth_radians;
    float       m_pitch_radians;
    float       m_pitch_axis_radians;
    /**
     * The last three azimuths, oldest first; NaN marks an empty slot.
     */
    float[]     azimuth_history = new float[]{Float.NaN, Float.NaN, Float.NaN};

    /**
     * True only after three good samples with no reset between them, because clearHistory refills
     * every slot with NaN.
     */
    public boolean isOk() {
        return m_OrientationOK && !Float.isNaN(azimuth_history[0]) && !Float.isNaN(azimuth_history[1]) && !Float.isNaN(azimuth_history[2]);
    }

    /**
     * Circular mean of the history: sums the sines and the cosines, then takes atan2, so angles on
     * both sides of ±π average correctly. Example: 3.1, -3.1 and 3.1 give about 3.13 rather than
     * the plain mean 1.03. Any NaN slot makes the result NaN, so check isOk first.
     */
    public float azimuth() {
        if (!m_OrientationOK) return Float.NaN;

        return (float)Math.atan2(Math.sin(azimuth_history[0]) + Math.sin(azimuth_history[1]) + Math.sin(azimuth_history[2]),
                                      Math.cos(azimuth_history[0]) + Math.cos(azimuth_history[1]) + Math.cos(azimuth_history[2]));
    }

    /**
     * Shifts the entries left and appends, dropping the oldest.
     */
    void addToHistory(float val) {
        azimuth_history[0] = azimuth_history[1];
        azimuth_history[1] = azimuth_history[2];
        azimuth_history[2] = val;
    }

    void clearHistory() {
        azimuth_history[0] = Float.NaN;
        azimuth_history[1] = Float.NaN;
        azimuth_history[2] = Float.NaN;
    }

    public OrientationSensor(SensorManager sm, SensorEventListener parent) {
        m_sm = sm;
        m_parent = parent;
        m_activity = null;
        m_NormMagFieldValues = null;
        m_NormGravityVector = null;
        m_NormEastVector = new float[3];
        m_NormNorthVector = new float[3];
        m_OrientationOK = false;
    }

    /**
     * Returns how many of the two sensors were found and registered, from 0 to 2. It must precede
     * sensor events, because onSensorChanged reads the stored activity's display rotation.
     */
    public int register(Activity activity, int samplingPeriod) {
        m_activity = activity;
        int registeredSensors = 0;
        m_NormGravityVector = new float[3];
        m_NormMagFieldValues = new float[3];
        m_OrientationOK = false;

        // Gravity sensor
        Sensor gravitySensor = m_sm.getDefaultSensor(Sensor.TYPE_GRAVITY);
        if (gravitySensor != null) {
            m_sm.registerListener(this, gravitySensor, samplingPeriod);
            registeredSensors++;
            m_GravityAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
        } else {
            m_GravityAccuracy = SENSOR_UNAVAILABLE;
        }
        // Magnetic field sensor
        Sensor magneticfieldSensor = m_sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (magneticfieldSensor != null) {
            m_sm.registerListener(this, magneticfieldSensor, samplingPeriod);
            registeredSensors++;
            m_MagneticFieldAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
        } else {
            m_MagneticFieldAccuracy = SENSOR_UNAVAILABLE;
        }
        return registeredSensors;
    }

    public void unregister() {
        m_activity = null;
        m_NormMagFieldValues = null;
        m_NormGravityVector = null;
        m_OrientationOK = false;
        clearHistory();
        m_sm.unregisterListener(this);
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    public void onSensorChanged(SensorEvent sensorEvent)
    {
        int type = sensorEvent.sensor.getType();
        if (type == Sensor.TYPE_MAGNETIC_FIELD) {
            // Allocated here if an event arrives while the buffer is null, for example after
            // unregister. The same holds for gravity below.
            if (m_NormMagFieldValues == null) m_NormMagFieldValues = new float[3];
            System.arraycopy(sensorEvent.values, 0, m_NormMagFieldValues, 0, m_NormMagFieldValues.length);
            // The norm is kept for the parallel test below, then the vector is scaled to unit
            // length.
            m_Norm_MagField = (float)Math.sqrt(m_NormMagFieldValues[0] * m_NormMagFieldValues[0] +
                                               m_NormMagFieldValues[1] * m_NormMagFieldValues[1] +
                                               m_NormMagFieldValues[2] * m_NormMagFieldValues[2]);
            for (int i = 0; i < m_NormMagFieldValues.length; i++)
                m_NormMagFieldValues[i] /= m_Norm_MagField;
        } else
        if (type == Sensor.TYPE_GRAVITY) {
            if (m_NormGravityVector == null) m_NormGravityVector = new float[3];
            System.arraycopy(sensorEvent.values, 0, m_NormGravityVector, 0, m_NormGravityVector.length);
            m_Norm_Gravity = (float)Math.sqrt(m_NormGravityVector[0] * m_NormGravityVector[0] +
                                              m_NormGravityVector[1] * m_NormGravityVector[1] +
                                              m_NormGravityVector[2] * m_NormGravityVector[2]);
            for (int i = 0; i < m_NormGravityVector.length; i++)
                m_NormGravityVector[i] /= m_Norm_Gravity;
        }

        // Angles are computed only once both a gravity vector and a magnetic vector have arrived.
        if (m_NormGravityVector != null && m_NormMagFieldValues != null)
        {
            // 1. Calculate the east direction as the cross product of the magnetic field vector and
            // the gravity vector.
            float east_x = m_NormMagFieldValues[1] * m_NormGravityVector[2] -
                           m_NormMagFieldValues[2] * m_NormGravityVector[1];
            float east_y = m_NormMagFieldValues[2] * m_NormGravityVector[0] -
                           m_NormMagFieldValues[0] * m_NormGravityVector[2];
            float east_z = m_NormMagFieldValues[0] * m_NormGravityVector[1] -
                           m_NormMagFieldValues[1] * m_NormGravityVector[0];

            // The magnetic field vector and the gravity vector doesn't have to be consistent, which
            // means that the cross product was noisy.
            // (Make sure that the result is reasonable.)
            // (If they're nearly parallel, they're nearly inconsistent.)
            float east_norm = (float)Math.sqrt(east_x*east_x + east_y*east_y + east_z*east_z);
            // east_norm of two unit vectors is the sine of the angle between them, scaled here by
            // the raw magnitudes. Example: gravity 9.81 and a field of 50 give a factor of about
            // 490, so the test fails only when the sine is below about 0.0002.
            float q = m_Norm_Gravity * m_Norm_MagField * east_norm;
            if (q < 0.1f) {
                m_OrientationOK = false;    // The magnetic field and the gravity vector are nearly parallel.
                clearHistory();
            } else {
                m_NormEastVector[0] = east_x / east_norm;
                m_NormEastVector[1] = east_y / east_norm;
                m_NormEastVector[2] = east_z / east_norm;

                // 2. Calculate the north direction by projecting the magnetic field vector
                // onto the horizontal plane (subtracting its component along gravity).
                float vertical = m_NormGravityVector[0] * m_NormMagFieldValues[0] +
                                 m_NormGravityVector[1] * m_NormMagFieldValues[1] +
                                 m_NormGravityVector[2] * m_NormMagFieldValues[2];
                float north_x = m_NormMagFieldValues[0] - m_NormGravityVector[0] * vertical;
                float north_y = m_NormMagFieldValues[1] - m_NormGravityVector[1] * vertical;
                float north_z = m_NormMagFieldValues[2] - m_NormGravityVector[2] * vertical;
                // Nonzero whenever the test above passed, since for unit inputs this length equals
                // east_norm.
                float north_norm = (float)Math.sqrt(north_x*north_x + north_y*north_y + north_z*north_z);
                m_NormNorthVector[0] = north_x / north_norm;
                m_NormNorthVector[1] = north_y / north_norm;
                m_NormNorthVector[2] = north_z / north_norm;

                float rotation_radians;
                // Quarter-turn display rotations map to 0, π/2, π and 3π/2 radians; any other
                // value counts as 0.
                switch (m_activity.getWindowManager().getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_0: rotation_radians = 0f; break;
                    case Surface.ROTATION_90: rotation_radians = (float) Math.PI / 2; break;
                    case Surface.ROTATION_180: rotation_radians = (float) Math.PI; break;
                    case Surface.ROTATION_270: rotation_radians = (float) Math.PI * 3 / 2; break;
                    default: rotation_radians = 0f; break;
                }

                // atan2 is only used when a component is non-zero, otherwise the angle is 0
                float azimuth_y = m_NormEastVector[1] - m_NormNorthVector[0];
                float azimuth_x = m_NormEastVector[0] + m_NormNorthVector[1];
                m_azimuth_radians = (float)(azimuth_y != 0f || azimuth_x != 0f ? Math.atan2(azimuth_y, azimuth_x) : 0.0);
                // acos of the gravity unit vector's z component: 0 when the device lies flat face
                // up, π/2 when gravity lies in the screen plane.
                m_pitch_radians = (float)Math.acos(m_NormGravityVector[2]);
                float pitch_axis_y = -m_NormEastVector[1] - m_NormNorthVector[0];
                float pitch_axis_x = m_NormEastVector[0] - m_NormNorthVector[1];
                m_pitch_axis_radians = (float)(pitch_axis_y != 0f || pitch_axis_x != 0f ? Math.atan2(pitch_axis_y, pitch_axis_x) : 0.0);
                // The pitch axis is stored relative to the azimuth and halved.
                m_pitch_axis_radians = (m_pitch_axis_radians - m_azimuth_radians) / 2;

                // Neither angle is wrapped after the rotation is added, so the azimuth can exceed
                // π. azimuth() still averages it correctly because it uses sine and cosine.
                m_azimuth_radians += rotation_radians;
                m_pitch_axis_radians += rotation_radians;

                addToHistory(m_azimuth_radians);
                // This flag turns true on the first good sample, but isOk stays false until the
                // history is full.
                m_OrientationOK = true;
            }
        }

        // The parent is notified for every event, including ones that produced no new angle.
        if (m_parent != null)
            m_parent.onSensorChanged(sensorEvent);
    }

    /**
     * Records accuracy only for the two sensor types used here, but forwards every change to the
     * parent.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
        int type = sensor.getType();
        if (type == Sensor.TYPE_MAGNETIC_FIELD) {
            m_MagneticFieldAccuracy = accuracy;
        } else
        if (type == Sensor.TYPE_GRAVITY) {
            m_GravityAccuracy = accuracy;
        }

        if (m_parent != null)
            m_parent.onAccuracyChanged(sensor, accuracy);
    }

}
