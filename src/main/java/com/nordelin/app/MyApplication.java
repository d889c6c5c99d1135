package com.nordelin.app;

import android.app.Application;

import com.nordelin.app.models.response.UserDetails;

/**
 * The application named in the manifest. Gives classes without a Context (RetrofitFactory) the
 * app-wide instance, and holds the details of the user signed in during this run.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    private UserDetails currentUser;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public UserDetails getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(UserDetails currentUser) {
        this.currentUser = currentUser;
    }
}
