/*
 * Serializable bean holding a single integer polling interval, read and written through its getter
 * and setter.
 */
package com.melnodex.business.polling.bean;

import java.io.Serializable;

public class PollingConfigInfo implements Serializable {
    private int polling_interval;

    public int getPolling_interval() {
        return polling_interval;
    }

    public void setPolling_interval(int polling_interval) {
        this.polling_interval = polling_interval;
    }

}
