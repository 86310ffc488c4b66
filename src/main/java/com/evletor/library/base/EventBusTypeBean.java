package com.evletor.library.base;

/**
 * An app-wide event on the default EventBus; type "1" means the server no longer accepts the
 * token, and MainActivity answers it with the login screen.
 */
public class EventBusTypeBean {
    private String type;

    public EventBusTypeBean(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
