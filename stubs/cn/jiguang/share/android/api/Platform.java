// Stand-in for JShare (cn.jiguang.share, a social-share service): a share target, named.
package cn.jiguang.share.android.api;

public class Platform {

    private final String mName;

    public Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
