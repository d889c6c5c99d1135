/*
 * Request body for setting a new password: the account email, a code and the new password, each
 * set by its own setter and sent under its key.
 */
package com.nordelin.app.models.requests;

import com.google.gson.annotations.SerializedName;

public class ResetPasswordBody {

    @SerializedName("email")
    String email;

    @SerializedName("code")
    String code;

    @SerializedName("new_password")
    String newPassword;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
