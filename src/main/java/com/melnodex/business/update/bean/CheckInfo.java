/*
 * Holds the result of an update check: an integer code plus an OtaInfo with the version details.
 * Both are plain accessors, and it is Serializable along with its OtaInfo.
 */
package com.melnodex.business.update.bean;

import java.io.Serializable;

public class CheckInfo implements Serializable {

    private int code;
    private OtaInfo data;

    public CheckInfo() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public OtaInfo getData() {
        return data;
    }

    public void setData(OtaInfo data) {
        this.data = data;
    }
}
