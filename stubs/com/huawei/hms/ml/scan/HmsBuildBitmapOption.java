// Stand-in for HMS Scan Kit (com.huawei.hms): how a code bitmap is drawn.
package com.huawei.hms.ml.scan;

/** The quiet zone around the code, in modules; made by {@link Creator}. */
public class HmsBuildBitmapOption {

    private final int mMargin;

    private HmsBuildBitmapOption(int margin) {
        mMargin = margin;
    }

    public int getMargin() {
        return mMargin;
    }

    /**
     * Only the margin here; Scan Kit's Creator also sets colours.
     */
    public static class Creator {

        private int mMargin = 1;

        public Creator setBitmapMargin(int margin) {
            mMargin = margin;
            return this;
        }

        public HmsBuildBitmapOption create() {
            return new HmsBuildBitmapOption(mMargin);
        }
    }
}
