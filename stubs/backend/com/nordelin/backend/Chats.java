package com.nordelin.backend;

/** Conversations and messages, with the unread state of each user. */
public class Chats {

    private final Backend backend;

    Chats(Backend backend) {
        this.backend = backend;
    }
}
