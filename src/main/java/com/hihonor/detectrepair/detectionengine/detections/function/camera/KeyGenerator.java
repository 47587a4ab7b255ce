/*
 * Builds camera2 metadata keys for vendor tags by reflection. Each public method passes its key
 * class to generateKey, which calls that class's (String, Class) constructor with the tag name and
 * value type. Failures are logged and give an empty Optional, so callers must check it before
 * using the key.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.camera;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Optional;

/**
 * Makes camera metadata keys for vendor tags, which have no public constant, by name and type.
 */
public class KeyGenerator {
    private static final String TAG = "KeyGenerator";

    private KeyGenerator() {
    }

    /**
     * Make a capture request key.
     *
     * @param name key name
     * @param type value type
     * @param <T> value type
     * @return the key, or empty if it can't be made
     */
    public static <T> Optional<CaptureRequest.Key> generateCaptureRequestKey(String name, Class<T> type) {
        // The key comes back as a raw type, so its value type is not checked at compile time.
        return generateKey(CaptureRequest.Key.class, name, type);
    }

    /**
     * Make a capture result key.
     *
     * @param name key name
     * @param type value type
     * @param <T> value type
     * @return the key, or empty if it can't be made
     */
    public static <T> Optional<CaptureResult.Key> generateCaptureResultKey(String name, Class<T> type) {
        return generateKey(CaptureResult.Key.class, name, type);
    }

    /**
     * Make a camera characteristics key.
     *
     * @param name key name
     * @param type value type
     * @param <T> value type
     * @return the key, or empty if it can't be made
     */
    public static <T> Optional<CameraCharacteristics.Key> generateCharacteristicsKey(String name, Class<T> type) {
        return generateKey(CameraCharacteristics.Key.class, name, type);
    }

    private static <K> Optional<K> generateKey(Class<K> keyClass, String name, Class<?> type) {
        // A null name or type returns empty before any reflection is tried.
        if (name == null || type == null) {
            return Optional.empty();
        }
        try {
            Constructor<K> constructor = keyClass.getDeclaredConstructor(String.class, Class.class);
            // setAccessible lets the call go through even when the constructor is not accessible
            // from this class.
            constructor.setAccessible(true);
            return Optional.of(constructor.newInstance(name, type));
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException
                | InvocationTargetException | IllegalArgumentException e) {
            // Any lookup, access or constructor failure ends here, and the key is simply absent.
            Log.e(TAG, "can't make key " + name);
        }
        return Optional.empty();
    }
}
