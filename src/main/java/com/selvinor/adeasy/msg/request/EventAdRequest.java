package com.selvinor.adeasy.msg.request;

/**
 * A batch of ad events for the event servlet.
 */
public class EventAdRequest extends BaseRequest<EventAdRequest.Info> {

    public class Info {
        public String adType;
        public String adPlatform;
        public String event;
    }
}
