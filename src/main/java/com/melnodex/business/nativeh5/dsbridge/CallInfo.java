/*
 * Holds the success and failure JavaScript callback names that a page registered for one event
 * name in SHBridgeHelper.
 */
package com.melnodex.business.nativeh5.dsbridge;

 public class CallInfo {
    private String callback, failCallback;

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public String getFailCallback() {
        return failCallback;
    }

    public void setFailCallback(String failCallback) {
        this.failCallback = failCallback;
    }
}
