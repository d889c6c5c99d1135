package com.nordelin.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Articles (cars for sale), likes, the filter rules, and the ads. */
public class Articles {

    private final Backend backend;
    final List<JsonObject> articles = new ArrayList<>();

    Articles(Backend backend) {
        this.backend = backend;
    }

    /** The user's active articles, newest first. */
    List<JsonObject> activeOf(Integer userId) {
        return new ArrayList<>();
    }
}
