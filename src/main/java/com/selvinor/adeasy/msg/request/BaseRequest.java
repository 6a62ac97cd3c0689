package com.selvinor.adeasy.msg.request;

import java.util.ArrayList;
import java.util.List;

/**
 * A request to the config server, sent as JSON: who asks (token, package, country, SDK version,
 * test mode) and a list of infos of type T.
 */
public class BaseRequest<T> {

    private boolean test;
    private String country;
    private int sdkVer;
    private String token;
    private String packageName;
    private final List<T> infoList = new ArrayList<>();

    public static BaseRequest<Object> toInitRequest(boolean test, String country, int sdkVer, String token, String packageName) {
        BaseRequest<Object> request = new BaseRequest<>();
        request.test = test;
        request.country = country;
        request.sdkVer = sdkVer;
        request.token = token;
        request.packageName = packageName;
        return request;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<T> getInfoList() {
        return infoList;
    }
}
