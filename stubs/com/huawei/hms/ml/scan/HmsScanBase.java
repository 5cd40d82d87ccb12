// Stand-in for HMS Scan Kit (com.huawei.hms): the code types.
package com.huawei.hms.ml.scan;

public class HmsScanBase {

    public static final int QRCODE_SCAN_TYPE = 1;
}
