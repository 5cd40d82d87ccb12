// Stand-in for JShare (cn.jiguang.share, a social-share service): the platform keys.
package cn.jiguang.share.android.api;

/** Nothing is ever shared here, so the WeChat app id and secret have no use. */
public class PlatformConfig {

    public PlatformConfig setWechat(String appId, String appSecret) {
        return this;
    }
}
