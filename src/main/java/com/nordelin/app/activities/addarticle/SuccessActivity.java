/*
 * Shows a confirmation after an article is saved and may prompt for an in-app Play review. On OK
 * it goes back to MainActivity with the earlier screens closed.
 */
package com.nordelin.app.activities.addarticle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.nordelin.app.R;
import com.nordelin.app.activities.MainActivity;
import com.nordelin.app.util.PreferenceUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class SuccessActivity extends AppCompatActivity {

    AppCompatButton buttonOK;
    TextView titleTV;
    Boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_success);

        // A missing "is_edit" extra means a new article, which keeps the title set in the layout.
        isEdit = getIntent().getBooleanExtra("is_edit", false);

        buttonOK = findViewById(R.id.buttonOK);
        titleTV = findViewById(R.id.titleTV);

        if (isEdit){
            titleTV.setText(R.string.article_successfully_updated_title);
        }


        // The review flow is requested when no review has been asked for yet, or when the user is
        // not a company account. A non-company user therefore reaches it on every success, while a
        // company user reaches it only until the flag is saved.
        if (!PreferenceUtils.reviewAsked(getApplicationContext()) || !PreferenceUtils.getIsCompany(getApplicationContext())){
            ReviewManager manager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    // The flag is saved as soon as ReviewInfo is obtained, before launch, whether
                    // or not a dialog actually appears.
                    PreferenceUtils.setReviewAsked(getApplicationContext(), true);
                    Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                    flow.addOnCompleteListener(task2 -> {

                    });
                }
            });
        }

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SuccessActivity.this, MainActivity.class));
                // finishAffinity closes this activity and those below it in its task, leaving the
                // newly started MainActivity on top.
                finishAffinity();
            }
        });

    }

}
