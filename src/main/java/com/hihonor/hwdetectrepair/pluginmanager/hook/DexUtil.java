/*
 * Uses reflection on BaseDexClassLoader's pathList to read both loaders' dexElements arrays, build
 * a new array with the host elements first and the plugin elements after, and write it back into
 * the host's pathList; then it adds the plugin library folder to the host's native library list.
 * getField and setField look the field up on the class they are given, not on the owner's runtime
 * class, so pathList is found on BaseDexClassLoader even when the loader is a subclass. The change
 * stays on the host loader for the life of the process; the dex elements are not checked for
 * duplicates, so inserting the same plugin twice appends its elements twice.
 */
package com.hihonor.hwdetectrepair.pluginmanager.hook;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Merges a plugin's dex into the host class loader, so that host code finds plugin classes by
 * name through its own class loader.
 */
public class DexUtil {
    private static final String FIELD_PATH_LIST = "pathList";
    private static final String FIELD_DEX_ELEMENTS = "dexElements";
    private static final String FIELD_NATIVE_LIBRARY_DIRECTORIES = "nativeLibraryDirectories";

    private DexUtil() {
    }

    /**
     * Appends the plugin loader's dex elements to the host loader's, and the plugin library folder
     * to the host's native library folders. Host classes keep precedence.
     *
     * @param pluginLoader class loader opened on the plugin apk
     * @param hostLoader the app's class loader
     * @param libraryPath folder of the plugin's native libraries
     * @throws NoSuchFieldException a loader is not a dex class loader of the expected layout
     * @throws IllegalAccessException the fields can't be read or written
     */
    public static void insertDex(DexClassLoader pluginLoader, ClassLoader hostLoader, File libraryPath)
            throws NoSuchFieldException, IllegalAccessException {
        // Only a BaseDexClassLoader has the pathList read below; any other host loader gets the
        // same exception type as a missing field, so callers handle one kind of failure.
        if (!(hostLoader instanceof BaseDexClassLoader)) {
            throw new NoSuchFieldException(FIELD_PATH_LIST + " of " + hostLoader);
        }
        Object hostPathList = getField(BaseDexClassLoader.class, hostLoader, FIELD_PATH_LIST);
        Object pluginPathList = getField(BaseDexClassLoader.class, pluginLoader, FIELD_PATH_LIST);
        Object hostElements = getField(hostPathList.getClass(), hostPathList, FIELD_DEX_ELEMENTS);
        Object pluginElements = getField(pluginPathList.getClass(), pluginPathList, FIELD_DEX_ELEMENTS);
        int hostLength = Array.getLength(hostElements);
        int pluginLength = Array.getLength(pluginElements);
        // The array is made with the runtime element type, because the field accepts only an array
        // of its own type; e.g. 3 host and 2 plugin elements give a length of 5, with the plugin
        // elements at indexes 3 and 4.
        Object merged = Array.newInstance(hostElements.getClass().getComponentType(), hostLength + pluginLength);
        System.arraycopy(hostElements, 0, merged, 0, hostLength);
        System.arraycopy(pluginElements, 0, merged, hostLength, pluginLength);
        // The field is replaced, not edited in place, because a Java array cannot grow.
        setField(hostPathList.getClass(), hostPathList, FIELD_DEX_ELEMENTS, merged);

        Object libraryDirs = getField(hostPathList.getClass(), hostPathList, FIELD_NATIVE_LIBRARY_DIRECTORIES);
        // When the directories field is not a List, or no folder is given, the dex is still merged
        // but no library folder is added.
        if (libraryPath != null && libraryDirs instanceof List) {
            List<File> dirs = (List<File>) libraryDirs;
            // Inserting the same plugin again does not add its library folder a second time.
            if (!dirs.contains(libraryPath)) {
                dirs.add(libraryPath);
            }
        }
    }

    private static Object getField(Class<?> cls, Object owner, String name)
            throws NoSuchFieldException, IllegalAccessException {
        // A missing field throws NoSuchFieldException here, which insertDex passes on unchanged.
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void setField(Class<?> cls, Object owner, String name, Object value)
            throws NoSuchFieldException, IllegalAccessException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
