// Stand-in for MMKV (com.tencent.mmkv, a key-value store built on a native library): values kept in memory and in a properties file.
package com.tencent.mmkv;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * One store per mmapId, kept in memory and written through to the file {files dir}/mmkv/{mmapId}
 * (java.util.Properties) on every change, so a later MMKV reading the same file sees the values.
 * Booleans are kept as "true"/"false"; a Parcelable as the Base64 text of its marshalled Parcel.
 * Encoding a null value removes the key.
 */
public class MMKV {

    private static File sRootDir;
    private static final Map<String, MMKV> sInstances = new HashMap<>();

    private final File mFile;
    private final Properties mValues = new Properties();

    private MMKV(File file) {
        mFile = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                mValues.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
    }

    /** Sets the folder of the stores and forgets the stores read before; returns the folder. */
    public static String initialize(Context context) {
        synchronized (sInstances) {
            sRootDir = new File(context.getFilesDir(), "mmkv");
            sInstances.clear();
            return sRootDir.getAbsolutePath();
        }
    }

    public static MMKV mmkvWithID(String mmapId) {
        synchronized (sInstances) {
            if (sRootDir == null) {
                throw new IllegalStateException("You should Call MMKV.initialize() first.");
            }
            MMKV kv = sInstances.get(mmapId);
            if (kv == null) {
                kv = new MMKV(new File(sRootDir, mmapId));
                sInstances.put(mmapId, kv);
            }
            return kv;
        }
    }

    public synchronized boolean encode(String key, boolean value) {
        return put(key, String.valueOf(value));
    }

    public synchronized boolean encode(String key, String value) {
        return put(key, value);
    }

    public synchronized boolean encode(String key, Parcelable value) {
        if (value == null) {
            return put(key, null);
        }
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            return put(key, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP));
        } finally {
            parcel.recycle();
        }
    }

    public synchronized boolean decodeBool(String key, boolean defaultValue) {
        String value = mValues.getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public synchronized String decodeString(String key, String defaultValue) {
        return mValues.getProperty(key, defaultValue);
    }

    /** Rebuilt through the class's CREATOR; null when the key is missing. */
    public synchronized <T extends Parcelable> T decodeParcelable(String key, Class<T> tClass) {
        String value = mValues.getProperty(key);
        if (value == null) {
            return null;
        }
        byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            Parcelable.Creator<?> creator = (Parcelable.Creator<?>) tClass.getField("CREATOR").get(null);
            return tClass.cast(creator.createFromParcel(parcel));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(tClass + " has no CREATOR", e);
        } finally {
            parcel.recycle();
        }
    }

    public synchronized void clearAll() {
        mValues.clear();
        save();
    }

    private boolean put(String key, String value) {
        if (value == null) {
            mValues.remove(key);
        } else {
            mValues.setProperty(key, value);
        }
        return save();
    }

    /**
     * Each change rewrites this whole text file, whereas MMKV itself writes into a memory-mapped
     * file in its own binary format.
     */
    private boolean save() {
        File dir = mFile.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(mFile)) {
            mValues.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
