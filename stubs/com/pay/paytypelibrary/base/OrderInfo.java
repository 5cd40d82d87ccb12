// Stand-in for the cashier payment SDK (com.pay.paytypelibrary): what a successful request hands over to finish in WeChat.
package com.pay.paytypelibrary.base;

/** The WeChat mini program that completes a payment. The stand-in never pays, so never makes one. */
public class OrderInfo {

    private String wxAppId;
    private String ghOriId;
    private String tokenId;
    private String miniProgramType;

    public String getWxAppId() {
        return wxAppId;
    }

    public String getGhOriId() {
        return ghOriId;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getMiniProgramType() {
        return miniProgramType;
    }
}
