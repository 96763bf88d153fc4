/*
 * Stand-in for the MrZhousf OkHttp3 wrapper (com.okhttplib.HttpInfo), which Maven Central does not
 * serve: one request (URL, method, headers, form parameters or a JSON body) and, once it has run,
 * its outcome: getRetCode() (SUCCESS = 1), getNetCode() (the HTTP status) and getRetDetail() (the
 * body, or what went wrong).
 */
package com.okhttplib;

import com.okhttplib.annotation.RequestType;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpInfo {

    public static final int SUCCESS = 1;
    public static final int CheckURL = 5;
    public static final int ConnectionTimeOut = 7;
    public static final int WriteAndReadTimeOut = 8;
    public static final int ConnectionInterruption = 9;
    public static final int ProtocolException = 10;

    private String url;
    private int requestType = RequestType.POST;
    private final Map<String, String> heads = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();
    private String paramJson;

    private int retCode;
    private int netCode;
    private String retDetail;

    private HttpInfo() {
    }

    public static Builder Builder() {
        return new Builder();
    }

    public String getUrl() {
        return url;
    }

    public int getRequestType() {
        return requestType;
    }

    public Map<String, String> getHeads() {
        return heads;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getParamJson() {
        return paramJson;
    }

    public boolean isSuccessful() {
        return retCode == SUCCESS;
    }

    public int getRetCode() {
        return retCode;
    }

    public int getNetCode() {
        return netCode;
    }

    public String getRetDetail() {
        return retDetail;
    }

    /** Records the outcome (called by OkHttpUtil). */
    public HttpInfo packInfo(int netCode, int retCode, String retDetail) {
        this.netCode = netCode;
        this.retCode = retCode;
        this.retDetail = retDetail;
        return this;
    }

    public static class Builder {

        private final HttpInfo info = new HttpInfo();

        public Builder setUrl(String url) {
            info.url = url;
            return this;
        }

        public Builder setRequestType(@RequestType int requestType) {
            info.requestType = requestType;
            return this;
        }

        public Builder addHead(String key, String value) {
            info.heads.put(key, value);
            return this;
        }

        public Builder addHeads(Map<String, String> heads) {
            if (heads != null) {
                info.heads.putAll(heads);
            }
            return this;
        }

        public Builder addParams(Map<String, String> params) {
            if (params != null) {
                info.params.putAll(params);
            }
            return this;
        }

        /** Sends this text as an application/json body instead of form parameters. */
        public Builder addParamJson(String json) {
            info.paramJson = json;
            return this;
        }

        public HttpInfo build() {
            return info;
        }
    }
}
