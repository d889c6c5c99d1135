package com.nordelin.app.activities.helper;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.nordelin.app.R;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Base of the screens that show a blocking progress dialog, check e-mail addresses or show the
 * backend's error messages.
 */
public class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    /**
     * Shows a non-cancelable progress dialog with the message, or updates the message of the one
     * already shown.
     */
    public void showProgressBar(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgressBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Shows the backend's error as a toast. The backend answers errors as a JSON object with a
     * "message" field; any other non-empty body is shown as it is, an empty one as the generic
     * error text.
     */
    public void parseErrorResponse(ResponseBody errorBody) {
        String message = "";
        if (errorBody != null) {
            try {
                message = errorBody.string().trim();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            JsonElement json = JsonParser.parseString(message);
            if (json.isJsonObject() && json.getAsJsonObject().has("message")
                    && json.getAsJsonObject().get("message").isJsonPrimitive()) {
                message = json.getAsJsonObject().get("message").getAsString();
            }
        } catch (JsonParseException e) {
            // Not JSON: the text is shown as it is.
        }
        if (message.isEmpty()) {
            message = getString(R.string.error);
        }
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
