/*
 * Wraps the platform sensor service in a process-wide singleton that turns device sensor readings
 * into orientation angles and delivers them as JSON strings with alpha, beta and gamma keys.
 * Callers set a handler for each SensorType with setSensorEventListener and call open to register
 * the matching hardware sensors. Every platform callback goes into onSensorChanged, which maps the
 * hardware type back to a SensorType and hands the event to one of three converters. Registered
 * sensors, their platform listeners and the latest event for each hardware type are kept in
 * concurrent maps keyed by the hardware type constant. close and closeAll unregister hardware
 * listeners but leave the handler map as it is.
 */
package com.landaRen.sdk.webview.common.system.hardware;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.text.TextUtils;

import com.landaRen.sdk.webview.common.utils.LogUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONException;
import org.json.JSONObject;

// 获取手机状态参数
public class SensorManager {
    /**
     * Handler for each SensorType; only types present here get converted output, and closeAll
     * walks these keys.
     */
    private ConcurrentMap<SensorType, SensorEventHandlerListener> mHandlerListenerMap;
    /**
     * Platform service, fetched lazily from the first Context passed to open, close or closeAll
     * and reused afterwards.
     */
    private android.hardware.SensorManager mSensorManager;
    /**
     * Sensors currently registered, keyed by hardware type constant; an entry here is what makes
     * registerSensorByType skip a second registration.
     */
    private ConcurrentMap<Integer, Sensor> mSensorMap;
    /**
     * Platform listener created for each hardware type, kept so the same instance can be
     * unregistered later.
     */
    private ConcurrentMap<Integer, SensorEventListener> mSensorEventListenerMap;
    /**
     * Last event received for each hardware type, written after dispatch; the fused orientation
     * path reads the magnetic reading from here.
     */
    private ConcurrentMap<Integer, SensorEvent> mSensorEventMap;

    private SensorManager() {

    }

    // 单例模式设计
    public static SensorManager getInstance() {
        if (sInstance == null) {
            synchronized (SensorManager.class) {
                if (sInstance == null) {
                    sInstance = new SensorManager();
                }
            }
        }
        return sInstance;
    }


    private static SensorManager sInstance;


    /**
     * Sensor type
     */
    public enum SensorType {
        TYPE_ORIENTATION,
        TYPE_OLD_ORIENTATION,
        TYPE_ROTATION_VECTOR
    }

    /**
     * 开启对应的传感器服务
     *
     * @param context
     * @param sensorType
     */
    public void open(Context context, SensorType sensorType) {
        // 初始化 SensorManager
        checkSensorManager(context);
        // The map must exist before registering, because registerSensorByType returns false while
        // it is null.
        checkSensorMap();
        if (sensorType == SensorType.TYPE_ORIENTATION) {
            // The || short-circuits: if the accelerometer can't be registered, the magnetometer is
            // not tried; if the accelerometer succeeds and the magnetometer fails, the
            // accelerometer stays registered and the warning is still logged.
            if (!registerSensorByType(Sensor.TYPE_ACCELEROMETER) || !registerSensorByType(Sensor.TYPE_MAGNETIC_FIELD)) {
                LogUtils.w("opening sensor with type " + sensorType.name() + " failed");
            }
        } else if (sensorType == SensorType.TYPE_OLD_ORIENTATION) {
            registerSensorByType(Sensor.TYPE_ORIENTATION);
        } else if (sensorType == SensorType.TYPE_ROTATION_VECTOR) {
            registerSensorByType(Sensor.TYPE_ROTATION_VECTOR);
        }
    }

    /**
     * 关闭对应的传感器
     *
     * @param context
     * @param sensorType
     */
    public void close(Context context, SensorType sensorType) {
        // Only hardware listeners are removed; the handler stays in mHandlerListenerMap, so
        // reopening the type resumes delivery to it.
        checkSensorManager(context);
        if (sensorType == SensorType.TYPE_ORIENTATION) {
            unRegisterSensorByType(Sensor.TYPE_ACCELEROMETER);
            unRegisterSensorByType(Sensor.TYPE_MAGNETIC_FIELD);
        } else if (sensorType == SensorType.TYPE_OLD_ORIENTATION) {
            unRegisterSensorByType(Sensor.TYPE_ORIENTATION);
        } else if (sensorType == SensorType.TYPE_ROTATION_VECTOR) {
            unRegisterSensorByType(Sensor.TYPE_ROTATION_VECTOR);
        }
    }

    /**
     * 关闭全部传感器
     *
     * @param context
     */
    public void closeAll(Context context) {
        checkSensorManager(context);
        if (mHandlerListenerMap != null) {
            // Walks the handler keys, so a type opened without a handler is not closed here;
            // closing a type whose sensors are not registered does nothing.
            for (SensorType sensorType : mHandlerListenerMap.keySet()) {
                close(context, sensorType);
            }
        }
    }

    /**
     * 传感器准确性变化时的回调
     *
     * @param sensor
     * @param accuracy
     */
    private void onAccuracyChanged(Sensor sensor, int accuracy) {
        int sensorType = sensor.getType();
        String influentialBusiness = null;
        // Only the two fused inputs are tagged with the type they affect; other sensors log
        // without the suffix.
        if (sensorType == Sensor.TYPE_MAGNETIC_FIELD || sensorType == Sensor.TYPE_ACCELEROMETER) {
            influentialBusiness = SensorType.TYPE_ORIENTATION.name();
        }
        LogUtils.i(
                sensor.getName() + " accuracy changed and accuracy is" + accuracy + (TextUtils.isEmpty(influentialBusiness) ? "" : ", affecting business " + influentialBusiness)
        );
    }

    /**
     * 传感器数据变化时的回调
     *
     * @param sensorEvent
     */
    private void onSensorChanged(SensorEvent sensorEvent) {
        // Created here because the first event can arrive before anything else has created the
        // map.
        if (mSensorEventMap == null) {
            mSensorEventMap = new ConcurrentHashMap<>();
        }

        if (mHandlerListenerMap == null) {
            return;
        }

        int sensorType = sensorEvent.sensor.getType();
        SensorType type = null;
        // Unknown hardware types leave type null, so their events are neither dispatched nor
        // stored.
        switch (sensorType) {
            case Sensor.TYPE_ACCELEROMETER:
            case Sensor.TYPE_MAGNETIC_FIELD:
                type = SensorType.TYPE_ORIENTATION;
                break;
            case Sensor.TYPE_ORIENTATION:
                type = SensorType.TYPE_OLD_ORIENTATION;
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                type = SensorType.TYPE_ROTATION_VECTOR;
                break;
            default:
                break;
        }

        // Events for a type with no handler are dropped and not stored, so the magnetic reading is
        // cached only while TYPE_ORIENTATION has a handler.
        if (type != null && mHandlerListenerMap.containsKey(type)) {
            if (type == SensorType.TYPE_ORIENTATION) {
                onOrientationChange(sensorEvent, type);
            } else if (type == SensorType.TYPE_OLD_ORIENTATION) {
                onOldOrientationChange(sensorEvent, type);
            } else if (type == SensorType.TYPE_ROTATION_VECTOR) {
                onRotationVectorChange(sensorEvent, type);
            }
            // Stored after dispatch, so a fused result triggered by an accelerometer event uses
            // the magnetic event received before it.
            mSensorEventMap.put(sensorType, sensorEvent);
        }
    }

    // 当设备方向变化
    private void onRotationVectorChange(SensorEvent sensorEvent, SensorType sensorType) {
        if (mHandlerListenerMap == null) {
            return;
        }
        SensorEventHandlerListener listener = mHandlerListenerMap.get(sensorType);
        if (listener == null) {
            return;
        }
        // Builds a 3x3 rotation matrix from the first three vector components, extracts azimuth,
        // pitch and roll in radians, then converts to degrees; an azimuth of pi/2 gives alpha
        // 90.0.
        float values[] = new float[3];
        float R[] = new float[9];
        float[] eventValues = copyEventValues(sensorEvent);
        android.hardware.SensorManager.getRotationMatrixFromVector(R, eventValues);
        android.hardware.SensorManager.getOrientation(R, values);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("alpha", Math.toDegrees(values[0]));
            jsonObject.put("beta", Math.toDegrees(values[1]));
            jsonObject.put("gamma", Math.toDegrees(values[2]));
            listener.handle(jsonObject.toString());
        } catch (JSONException e) {
            LogUtils.w(e);
        }
    }

    // 当设备方向变化
    private void onOldOrientationChange(SensorEvent sensorEvent, SensorType sensorType) {
        // The old orientation sensor already reports degrees; alpha is mirrored as 360 minus
        // azimuth and the other two are negated, so azimuth 90, pitch 10, roll -5 become alpha
        // 270, beta -10, gamma 5.
        float[] values = copyEventValues(sensorEvent);
        if (mHandlerListenerMap == null) {
            return;
        }

        SensorEventHandlerListener listener = mHandlerListenerMap.get(sensorType);
        if (listener == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("alpha", 360.0 - values[0]);
            jsonObject.put("beta", -values[1]);
            jsonObject.put("gamma", -values[2]);
            listener.handle(jsonObject.toString());
        } catch (JSONException e) {
            LogUtils.w(e);
        }
    }


    // 方向发生变化
    private void onOrientationChange(SensorEvent sensorEvent, SensorType sensorType) {
        // Zero-filled default used while no magnetic event has been cached.
        float[] magneticValues = new float[3];
        float[] gravityValues;
        if (mSensorEventMap != null) {
            SensorEvent magneticSensorEvent = mSensorEventMap.get(Sensor.TYPE_MAGNETIC_FIELD);
            if (magneticSensorEvent != null) {
                magneticValues = copyEventValues(magneticSensorEvent);
            }
        }
        int sensorEventType = sensorEvent.sensor.getType();
        // Only accelerometer events produce output; a magnetic event returns here and is only
        // cached by onSensorChanged for the next accelerometer event.
        if (sensorEventType == Sensor.TYPE_ACCELEROMETER) {
            gravityValues = copyEventValues(sensorEvent);
        } else {
            return;
        }
        float[] values = new float[3];
        float[] R = new float[9];
        // Combines the gravity and magnetic vectors into R; the inclination matrix is passed as
        // null because only R is used.
        android.hardware.SensorManager.getRotationMatrix(R, null, gravityValues, magneticValues);
        android.hardware.SensorManager.getOrientation(R, values);
        double alpha = Math.toDegrees(values[0]);
        double beta = Math.toDegrees(values[1]);
        double gamma = Math.toDegrees(values[2]);
        if (mHandlerListenerMap == null) {
            return;
        }
        SensorEventHandlerListener listener = mHandlerListenerMap.get(sensorType);
        if (listener == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("alpha", alpha);
            jsonObject.put("beta", beta);
            jsonObject.put("gamma", gamma);
            listener.handle(jsonObject.toString());
        } catch (JSONException e) {
            LogUtils.w(e);
        }
    }

    /**
     * Copies just the first three values, so the event's values array must hold at least three
     * entries.
     */
    private float[] copyEventValues(SensorEvent sensorEvent) {
        float[] values = new float[3];
        System.arraycopy(sensorEvent.values, 0, values, 0, 3);
        return values;
    }

    // 注册对应的传感器
    private boolean registerSensorByType(int type) {
        // Fails when open has not yet set up the service and the map.
        if (mSensorMap == null || mSensorManager == null) {
            return false;
        }
        Sensor sensor = mSensorMap.get(type);
        // A cached sensor means it is already registered, so true is returned without adding a
        // second listener.
        if (sensor != null) {
            return true;
        }
        // getDefaultSensor returns null when the device has no sensor of that type, which is
        // logged and reported as failure.
        sensor = mSensorManager.getDefaultSensor(type);
        if (sensor != null) {
            mSensorMap.put(type, sensor);
        } else {
            LogUtils.w("register sensor failed, because sensor with type" + type + " not exists");
            return false;
        }
        return registerSensorListenerByType(type);
    }

    private boolean registerSensorListenerByType(int type) {
        if (mSensorMap == null || mSensorManager == null) {
            return false;
        }
        Sensor sensor = mSensorMap.get(type);
        if (sensor == null) {
            return false;
        }

        // A new listener is created for each registration and forwards to this manager's private
        // callbacks.
        SensorEventListener sensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                SensorManager.this.onSensorChanged(sensorEvent);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                SensorManager.this.onAccuracyChanged(sensor, accuracy);
            }
        };

        // Fastest sampling rate with a maximum report latency of 0, so events are delivered as
        // they arrive rather than batched.
        mSensorManager.registerListener(
                sensorEventListener,
                sensor,
                android.hardware.SensorManager.SENSOR_DELAY_FASTEST,
                0);
        if (mSensorEventListenerMap == null) {
            mSensorEventListenerMap = new ConcurrentHashMap<>();
        }
        // Saved so unRegisterSensorByType can pass this same listener instance.
        mSensorEventListenerMap.put(type, sensorEventListener);
        return true;
    }

    // 取消某个对应传感器的注册
    private void unRegisterSensorByType(int type) {
        if (mSensorMap == null) {
            return;
        }
        Sensor sensor = mSensorMap.get(type);
        // No registered sensor means there is nothing to unregister.
        if (sensor == null) {
            return;
        }
        if (mSensorEventListenerMap != null) {
            SensorEventListener sensorEventListener = mSensorEventListenerMap.get(type);
            if (sensorEventListener != null) {
                // Unregisters only for this sensor; the listener map entry is kept and overwritten
                // on the next registration.
                mSensorManager.unregisterListener(sensorEventListener, sensor);
            }
        }
        // Removing the cache entry lets a later open register the sensor again.
        mSensorMap.remove(type);
    }

    // 初始化参数
    private void checkSensorManager(Context context) {
        // Only the first Context matters; later calls reuse the stored service.
        if (mSensorManager == null) {
            mSensorManager = (android.hardware.SensorManager) context.getSystemService(
                    Context.SENSOR_SERVICE);
        }
    }

    private void checkSensorMap() {
        if (mSensorMap == null) {
            mSensorMap = new ConcurrentHashMap<>();
        }
    }

    /**
     * 得到传感器的数据
     *
     * @param sensorType
     * @param listener
     */
    public void setSensorEventListener(SensorType sensorType, SensorEventHandlerListener listener) {
        // A null handler or type is ignored; a second call for the same type replaces the earlier
        // handler.
        if (listener == null || sensorType == null) {
            return;
        }
        if (mHandlerListenerMap == null) {
            mHandlerListenerMap = new ConcurrentHashMap<>();
        }
        mHandlerListenerMap.put(sensorType, listener);
    }

    /**
     * 获取设备的数据
     *
     * @param R
     *            变换矩阵
     * @param values
     *            0: azimuth, rotation around the Z axis. 1: pitch, rotation around X axis 2:
     *            roll, rotation around Y axis
     * @return
     */
    public static float[] getOrientation(float[] R, float[] values) {
        // A 9-entry R is read as a row-major 3x3 matrix: the identity gives azimuth, pitch and
        // roll of 0, while R[1]=1 and R[4]=0 give an azimuth of pi/2.
        if (R.length == 9) {
            values[0] = (float)Math.atan2(R[1], R[4]);
            values[1] = (float)Math.asin(-R[7]);
            values[2] = (float)Math.atan2(-R[6], R[8]);
        } else {
            // Any other length is read as a 4x4 matrix, with each index shifted by the extra
            // column.
            values[0] = (float)Math.atan2(R[1], R[5]);
            values[1] = (float)Math.asin(-R[9]);
            values[2] = (float)Math.atan2(-R[8], R[10]);
        }
        return values;
    }


    /**
     * handler listener
     */
    public interface SensorEventHandlerListener {
        /**
         * Receives the JSON string with alpha, beta and gamma in degrees built by the converters.
         */
        void handle(String event);
    }

}
