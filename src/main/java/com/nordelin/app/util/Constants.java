/*
 * Holds the backend base address and the image storage path as mutable static strings.
 */
package com.nordelin.app.util;

public class Constants {

    public static String BASE_URL = "https://backend.example/";
    public static String IMAGE_BASE_URL = "https://firebasestorage.googleapis.com/v0/b/YOUR_FIREBASE_STORAGE_BUCKET/o/images";
}
