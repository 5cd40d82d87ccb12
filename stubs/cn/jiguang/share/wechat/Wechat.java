// Stand-in for JShare (cn.jiguang.share, a social-share service): the WeChat chat target.
package cn.jiguang.share.wechat;

public class Wechat {

    public static final String Name = "Wechat";
}
