package app.resources;

/**
 * Source of values looked up by path.
 */

public interface UserStore {
    /**
     * Get value by 'path'.
     *
     * @param path     Path with route info.
     * @param defValue Default value.
     * @return Value if available, the defValue is returned otherwise.
     */
    String getValue(String path, String defValue);
}
