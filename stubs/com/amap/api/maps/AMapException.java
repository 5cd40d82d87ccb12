// Stand-in for the AMap map SDK (com.amap.api.maps): an SDK error with its message.
package com.amap.api.maps;

public class AMapException extends Exception {
    public AMapException(String errorMessage) {
        super(errorMessage);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
