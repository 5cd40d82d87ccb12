// Stand-in for HMS Scan Kit (com.huawei.hms): thrown when a code cannot be encoded.
package com.huawei.hms.hmsscankit;

public class WriterException extends Exception {

    public WriterException(String message, Throwable cause) {
        super(message, cause);
    }
}
