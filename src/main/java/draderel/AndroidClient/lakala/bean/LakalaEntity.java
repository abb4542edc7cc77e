/*
 * Mutable holder for five string values: charset, channel code, version code, params and sign,
 * each read and written through its own getter and setter pair.
 */
package draderel.AndroidClient.lakala.bean;

public class LakalaEntity {
    /**
     * Every field starts null, and each setter stores whatever it is given, null or empty
     * included, with no check or conversion.
     */
    private String charset;
    private String channelCode;
    private String versionCode;
    private String params;
    private String sign;

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
