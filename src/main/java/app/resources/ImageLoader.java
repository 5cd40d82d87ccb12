package app.resources;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Reads values from string resources named after the SHA-256 hash of the path.
 */

class ImageLoader implements UserStore {
    private final Context context;
    private final String packageName;
    ImageLoader(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    /**
     * Get the name of the string resource for a path name.
     *
     * @param path name of path.
     * @return The name of resource according to the given path, or an empty string on failure.
     */
    private static String resourceNameFor(String path) {
        try {
            // Encoding as UTF-8 keeps the resource name independent of the platform's default
            // charset.
            byte[] hash = sha256(path.getBytes("UTF-8"));
            // The SHA-256 digest is 32 bytes, so the name is "agc_" followed by 64 uppercase hex
            // characters.
            return "agc_" + HexUtils.toHex(hash);
        } catch (UnsupportedEncodingException e) {
            ;
        } catch (NoSuchAlgorithmException e) {
            ;
        }

        // An empty name tells getValue to return the default value.
        return "";
    }

    private static byte[] sha256(final byte[] input) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        return md.digest(input);
    }

    @Override
    public String getValue(String path, String defValue) {
        String resName = resourceNameFor(path);
        if (TextUtils.isEmpty(resName)) {
            return defValue;
        }
        // getIdentifier returns 0 when no string resource of that name exists in the package.
        int resId = context.getResources().getIdentifier(resName, "string", packageName);
        if (resId == 0) {
            return defValue;
        }

        try {
            return context.getResources().getString(resId);
        } catch (Resources.NotFoundException e) {
            ;
        }

        return defValue;
    }
}
