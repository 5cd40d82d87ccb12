// Stand-in for JShare (cn.jiguang.share, a social-share service): what to share.
package cn.jiguang.share.android.api;

import android.graphics.Bitmap;

/** The content of one share: type, title, text, link and image. */
public class ShareParams {

    private int mShareType;
    private String mTitle;
    private String mText;
    private String mUrl;
    private Bitmap mImageData;

    public int getShareType() {
        return mShareType;
    }

    public void setShareType(int shareType) {
        mShareType = shareType;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setImageData(Bitmap imageData) {
        mImageData = imageData;
    }
}
