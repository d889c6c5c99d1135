package com.nordelin.app.models.helper;

/**
 * EventBus event posted for each data message that arrives.
 */
public class MessageEventBus {

    /**
     * 1 for a chat message.
     */
    Integer type;

    /**
     * Id of the subject, e.g. the conversation id for a chat message.
     */
    Long id;

    public MessageEventBus(Integer type, Long id) {
        this.type = type;
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public Long getId() {
        return id;
    }
}
