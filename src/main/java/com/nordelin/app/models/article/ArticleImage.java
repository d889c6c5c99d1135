package com.nordelin.app.models.article;

import android.graphics.Bitmap;
import android.net.Uri;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ArticleImage implements Serializable {

    @SerializedName("id")
    Integer id;

    @SerializedName("image_url")
    String imageUrl;

    /**
     * False for a picked or rotated image whose file is not stored yet.
     */
    @SerializedName("uploaded")
    Boolean uploaded = false;

    /**
     * Bitmap and Uri are not Serializable, so both are transient: Java serialization and Gson skip
     * them.
     */
    transient Bitmap bitmap;

    transient Uri uri;

    public void setId(Integer id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Boolean getUploaded() {
        return uploaded;
    }

    public void setUploaded(Boolean uploaded) {
        this.uploaded = uploaded;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
