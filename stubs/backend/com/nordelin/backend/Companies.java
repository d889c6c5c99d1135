package com.nordelin.backend;

import com.google.gson.JsonObject;

/** Dealerships and service shops. */
public class Companies {

    private final Backend backend;

    Companies(Backend backend) {
        this.backend = backend;
    }

    /** The user's dealership, or null. */
    JsonObject dealershipOf(Integer userId) {
        return null;
    }

    /** The user's service shop, or null. */
    JsonObject serviceShopOf(Integer userId) {
        return null;
    }
}
