/*
 * Shows one user's profile, looked up by the id passed in the starting intent. onCreate binds the
 * views and wires the tab buttons, then getUserDetails fetches the profile. Its success callback
 * hands the result to showData, which fills the header, sets the call and message actions and
 * creates the two-column article grid adapter. getUserArticles later clears that same adapter and
 * refills it with the chosen tab's list, so it relies on showData having created it. The message
 * button opens a dialog whose send action calls sendMessage.
 */
package com.nordelin.app.activities.user;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nordelin.app.R;
import com.nordelin.app.activities.articles.ArticleDetailsActivity;
import com.nordelin.app.activities.helper.BaseActivity;
import com.nordelin.app.adapters.ArticlesRecyclerViewAdapter;
import com.nordelin.app.adapters.interfaces.ItemClickListener;
import com.nordelin.app.models.article.Article;
import com.nordelin.app.models.chat.ChatMessage;
import com.nordelin.app.models.requests.SendMessageBody;
import com.nordelin.app.models.response.Country;
import com.nordelin.app.models.response.UserDetails;
import com.nordelin.app.network.ApiService;
import com.nordelin.app.network.RetrofitFactory;
import com.nordelin.app.util.Helper;
import com.nordelin.app.util.PreferenceUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserProfileActivity extends BaseActivity {

    RecyclerView recyclerView;
    ArticlesRecyclerViewAdapter customArticlesRecyclerViewAdapter;
    CircleImageView userImage;
    TextView usernameTV, locationTV, phoneTV, emailTV, titleTV, buttonActive, buttonCompleted;
    AppCompatButton buttonCall, buttonMessage;
    UserDetails userDetails;
    ProgressBar progressBar;
    RelativeLayout container;
    /**
     * Boxed id of the viewed profile, narrowed with intValue for every API call and for the
     * own-profile check.
     */
    Long userId = 0L;
    AlertDialog sendMessagePopUpAlert;
    /**
     * Starts empty, then is replaced by the article list from the details response and later by
     * the "active" tab's response.
     */
    List<Article> activeArticles = new ArrayList<>();
    List<Article> completedArticles = new ArrayList<>();
    // The tab asked for last; an earlier tab's late answer does not replace its grid.
    String shownArticleType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        recyclerView = findViewById(R.id.recyclerView);

        userImage = findViewById(R.id.userImage);
        usernameTV = findViewById(R.id.usernameTV);
        phoneTV = findViewById(R.id.phoneTV);
        emailTV = findViewById(R.id.emailTV);
        locationTV = findViewById(R.id.locationTV);
        buttonCall = findViewById(R.id.buttonCall);
        buttonMessage = findViewById(R.id.buttonMessage);
        progressBar = findViewById(R.id.progressBar);
        titleTV = findViewById(R.id.titleTV);
        container = findViewById(R.id.container);
        buttonActive = findViewById(R.id.buttonActive);
        buttonCompleted = findViewById(R.id.buttonCompleted);
        // A missing "user_id" extra leaves the id at 0, and that 0 is sent to the API unchanged.
        userId = getIntent().getLongExtra("user_id", 0);


        findViewById(R.id.backIcon).setOnClickListener(v -> onBackPressed());

        // Each tab highlights itself and clears the other tab's background before fetching, so
        // exactly one tab looks selected.
        buttonActive.setOnClickListener(view -> {
            buttonActive.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.segmented_control_active_item_background));
            buttonCompleted.setBackground(null);

            getUserArticles("active");
        });
        buttonCompleted.setOnClickListener(view -> {
            buttonCompleted.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.segmented_control_active_item_background));
            buttonActive.setBackground(null);

            getUserArticles("completed");
        });

        getUserDetails();

    }

    /**
     * Hides the content until the profile arrives. On a non-successful response or a network
     * failure only the spinner is hidden, so the content area stays hidden.
     */
    private void getUserDetails(){
        progressBar.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
        new RetrofitFactory().makeApiService().getUserDetails(userId.intValue()).enqueue(new Callback<UserDetails>() {
            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
                progressBar.setVisibility(View.GONE);
                if(response.isSuccessful()) {
                    userDetails = response.body();
                    container.setVisibility(View.VISIBLE);
                    // The list in the details response is treated as the active articles, and
                    // showData also hands this same list to the new adapter.
                    activeArticles = userDetails.getArticleList();
                    showData();
                }

            }

            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Records the requested type before enqueueing, so the latest tap wins. For example, tapping
     * active and then completed sets shownArticleType to "completed". If the active answer then
     * arrives last, "active".equals("completed") is false and it is dropped.
     */
    void getUserArticles(String articleType){
        progressBar.setVisibility(View.VISIBLE);
        shownArticleType = articleType;
        new RetrofitFactory().makeApiService().getUserArticles(userId.intValue(), articleType).enqueue(new Callback<List<Article>>() {
            @Override
            public void onResponse(Call<List<Article>> call, Response<List<Article>> response) {
                // The spinner is hidden on every response, including dropped ones.
                progressBar.setVisibility(View.GONE);
                if(response.isSuccessful() && articleType.equals(shownArticleType)) {
                    // Any type other than "active" is stored as the completed list.
                    if(articleType.equals("active")){
                        activeArticles = response.body();
                        // The grid's old items are cleared before the fetched list is added, so
                        // tabs replace the grid rather than append to it.
                        customArticlesRecyclerViewAdapter.clearList();
                        customArticlesRecyclerViewAdapter.addData(activeArticles, false);
                    }else {
                        completedArticles = response.body();
                        customArticlesRecyclerViewAdapter.clearList();
                        customArticlesRecyclerViewAdapter.addData(completedArticles, false);
                    }
                }

            }

            @Override
            public void onFailure(Call<List<Article>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Fills the header from userDetails, which must already be set by getUserDetails.
     */
    private void  showData(){
        // When the name is not visible, titleTV keeps whatever text the layout gives it.
        if(userDetails.getUser().getNameVisible()){
            String titleStr = getString(R.string.user_profile);
            // The title falls back to the user_profile string, uses the first name alone if only
            // that is non-empty, and uses both names only when both are non-empty. For example,
            // first "Ana" with last "" gives "Ana".
            if(userDetails.getUser().getFirstName() != null && userDetails.getUser().getFirstName().length() > 0){
                titleStr = userDetails.getUser().getFirstName();
                if(userDetails.getUser().getLastName() != null && userDetails.getUser().getLastName().length() > 0) {
                    titleStr = userDetails.getUser().getFirstName() + " " + userDetails.getUser().getLastName();
                }
            }
            titleTV.setText(titleStr);

        }
        if(userDetails.getUser().getEmailVisible()){
            emailTV.setText(userDetails.getUser().getEmail());
        }else {
            emailTV.setText(R.string.not_visible);

        }
        // The number is shown only if it is visible, non-null and longer than five characters
        // after trimming. For example, " 1234 " trims to length 4, so the label reads not_visible
        // and the call button is removed.
        if(userDetails.getUser().getPhoneVisible() && userDetails.getUser().getPhone() != null && userDetails.getUser().getPhone().trim().length() > 5){
            phoneTV.setText(userDetails.getUser().getPhone());
        }else {
            phoneTV.setText(R.string.not_visible);
            buttonCall.setVisibility(View.GONE);

        }
        // The dial listener is attached in every case, but it can only fire when the button stayed
        // visible. ACTION_DIAL opens the dialer with the number filled in rather than placing the
        // call.
        buttonCall.setOnClickListener(view -> {
            String phone = userDetails.getUser().getPhone();
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel",phone,null));
            startActivity(intent);
        });

        buttonMessage.setOnClickListener(view -> {
            // Guests get the guest popup first. A viewer on their own profile gets a toast,
            // compared by int value of the stored id. Only other users reach the message dialog.
            if(PreferenceUtils.isGuest(getApplicationContext())){
                Helper.showGuestPopup(this);
            }else if(userId.intValue() == PreferenceUtils.getUserId(getApplicationContext()).intValue()){
                Toast.makeText(getApplicationContext(), "Ovo je Vaš profil", Toast.LENGTH_SHORT).show();
            }else {
                showSendMessagePopUp();
            }
        });
        usernameTV.setText(userDetails.getUser().getUsername());

        Glide.with(getApplicationContext())
                .load(userDetails.getUser().getProfileImageUrl())
                .placeholder(R.drawable.ic_user_placeholder)
                .error(R.drawable.ic_user_placeholder)
                .into(userImage);
        // An empty or null city falls back to the country name found by code in the helper's
        // country list.
        if(userDetails.getUser().getCity() != null && userDetails.getUser().getCity().length() > 0){
            locationTV.setText(userDetails.getUser().getCity());
        }else {
            List<Country> countries = Helper.getCountries(getApplicationContext());
            // The first country is the default when no code matches, including a null code, since
            // equals(null) is false. The loop does not break, so the last matching entry wins.
            Country country = countries.get(0);
            String code = userDetails.getUser().getCountryCode();
            for (int i = 0; i < countries.size(); i++) {
                if(countries.get(i).getCode().equals(code)){
                    country = countries.get(i);
                }
            }
            locationTV.setText(country.getName());
        }

        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(),2));
        // The adapter starts with the details' article list, which is the same data as
        // activeArticles at this point.
        customArticlesRecyclerViewAdapter = new ArticlesRecyclerViewAdapter(getApplicationContext(), userDetails.getArticleList());
        customArticlesRecyclerViewAdapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent intent = new Intent(UserProfileActivity.this, ArticleDetailsActivity.class);
                // Reads the adapter's current data rather than a stored list, so the position maps
                // to whichever tab is shown.
                intent.putExtra("article_id", customArticlesRecyclerViewAdapter.getData().get(position).getArticleId());
                startActivity(intent);

            }
        });
        recyclerView.setAdapter(customArticlesRecyclerViewAdapter);
    }

    /**
     * Builds a new dialog on each tap and keeps it in sendMessagePopUpAlert so the cancel button
     * and a successful send can dismiss it.
     */
    private void showSendMessagePopUp(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.send_message_popup_view, null);
        EditText messageET = view.findViewById(R.id.sendMessageET);
        AppCompatButton buttonSendMessage = view.findViewById(R.id.buttonSendMessage);
        AppCompatButton buttonCancel = view.findViewById(R.id.buttonCancel);
        buttonSendMessage.setOnClickListener(v -> {
            // Blank or whitespace-only input is rejected with a toast, and the text is sent
            // trimmed.
            if(messageET.getText().toString().trim().length() > 0){
                sendMessage(messageET.getText().toString().trim());
            }else {
                Toast.makeText(getApplicationContext(), "Unesite poruku", Toast.LENGTH_SHORT).show();
            }
        });
        buttonCancel.setOnClickListener(v -> {
            sendMessagePopUpAlert.dismiss();
        });

        alertDialogBuilder.setView(view);
        sendMessagePopUpAlert = alertDialogBuilder.create();
        // A transparent window background lets the inflated layout's own background and shape show
        // instead of the default dialog frame.
        sendMessagePopUpAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        sendMessagePopUpAlert.setCancelable(true);

        sendMessagePopUpAlert.show();
    }

    /**
     * Sends from the stored user id to the viewed profile's id, showing a blocking progress
     * message while the request runs.
     */
    private void sendMessage(String text){
        showProgressBar("Slanje poruke...");
        ApiService api = new RetrofitFactory().makeApiService();
        SendMessageBody body = new SendMessageBody();
        body.setReceiverId(userId.intValue());
        body.setSenderId(PreferenceUtils.getUserId(getApplicationContext()));
        body.setText(text);
        api.sendMessage(body).enqueue(new Callback<ChatMessage>() {
            @Override
            public void onResponse(Call<ChatMessage> call, Response<ChatMessage> response) {
                hideProgressBar();
                if(response.isSuccessful()){
                    // The dialog is dismissed only on success. On an error response or a failure
                    // it stays open with the typed text, so the user can send again.
                    sendMessagePopUpAlert.dismiss();
                    Toast.makeText(getApplicationContext(), "Poruka poslana", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getApplicationContext(), "Greška prilikom slanja poruke", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<ChatMessage> call, Throwable t) {
                hideProgressBar();
                Toast.makeText(getApplicationContext(), "Greška prilikom slanja poruke", Toast.LENGTH_SHORT).show();

            }
        });

    }

}
