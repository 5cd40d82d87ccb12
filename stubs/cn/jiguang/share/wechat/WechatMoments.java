// Stand-in for JShare (cn.jiguang.share, a social-share service): the WeChat Moments target.
package cn.jiguang.share.wechat;

public class WechatMoments {

    public static final String Name = "WechatMoments";
}
