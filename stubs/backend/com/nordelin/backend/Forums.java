package com.nordelin.backend;

/** Forum topics, answers and replies, likes and follows. */
public class Forums {

    private final Backend backend;

    Forums(Backend backend) {
        this.backend = backend;
    }
}
