/*
 * A plain holder for one row of the event_ad table that EventAdStore writes and reads: id,
 * platform, ad type, event name and report status.
 */
package com.selvinor.adeasy.inner.data;

/**
 * One stored ad event. Status 0 is pending, 1 reported.
 */
public class EventAdInfo {

    /**
     * Stays 0 until EventAdStore.add stores the row id returned by insert, which is -1 if the
     * insert fails.
     */
    private long id;
    private String platform;
    private String type;
    private String event;
    private int status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
