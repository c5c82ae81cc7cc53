package com.priratra.globallibs.event;

public class EventMessage {
    /**
     * Event id, see constant/Sys_Event.
     */
    public final int id;

    public EventMessage(int id) {
        this.id = id;
    }
}
