// Stand-in for the AMap map SDK's map core (com.autonavi.base.amap.mapcore): file helpers.
package com.autonavi.base.amap.mapcore;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class FileUtil {
    private FileUtil() {
    }

    /** Writes the bytes, replacing the file; a failure is only logged. */
    public static void saveFileContents(String path, byte[] data) {
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
            Files.write(file.toPath(), data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeDatasToFile(String path, byte[] data) {
        saveFileContents(path, data);
    }

    /** The file's bytes; null when it can't be read. */
    public static byte[] readFileContents(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /** Folder of the map's data, under the app's files. */
    public static String getMapBaseStorage(Context context) {
        return new File(context.getFilesDir(), "amap").getPath();
    }
}
