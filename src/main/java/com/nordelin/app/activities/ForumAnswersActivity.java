/*
 * Shows the answers of one forum received in the "forum" intent extra and lets the user post,
 * reply to, like and unlike answers, open an author's profile, and follow or unfollow the forum.
 * onCreate binds the views, builds the click listeners, reads the follow state from preferences
 * and starts the first load. Each action then sends a Retrofit request whose callback updates the
 * screen. The forum, the loaded answer list, the pending reply target and the follow flag are
 * fields shared by the listeners and callbacks. Guests are blocked from liking and replying by a
 * popup.
 */
package com.nordelin.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nordelin.app.R;
import com.nordelin.app.activities.dealer.DealerProfileActivity;
import com.nordelin.app.activities.helper.BaseActivity;
import com.nordelin.app.activities.serviceshop.ServiceShopDetailsActivity;
import com.nordelin.app.activities.user.UserProfileActivity;
import com.nordelin.app.adapters.CustomForumAnswersAdapter;
import com.nordelin.app.adapters.interfaces.OnForumAnswerClicked;
import com.nordelin.app.models.User;
import com.nordelin.app.models.enums.CompanyType;
import com.nordelin.app.models.enums.UserType;
import com.nordelin.app.models.forum.Forum;
import com.nordelin.app.models.forum.ForumAnswer;
import com.nordelin.app.models.requests.AddForumAnswerBody;
import com.nordelin.app.models.requests.LikeForumAnswerBody;
import com.nordelin.app.network.ApiService;
import com.nordelin.app.network.RetrofitFactory;
import com.nordelin.app.util.Helper;
import com.nordelin.app.util.PreferenceUtils;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForumAnswersActivity extends BaseActivity {

    RelativeLayout loginView ;

    //Buttons
    AppCompatButton buttonRegister;

    /**
     * Starts empty so the adapter has a list to hold before the first response. Each successful
     * load replaces this reference with the response body and passes the new list to the adapter
     * through setData.
     */
    List<ForumAnswer> forumAnswerList = new ArrayList<>();

    //RecyclerView
    RecyclerView answersRecyclerView;

    //Recycler View Adapters
    CustomForumAnswersAdapter customForumAnswersAdapter;

    /**
     * Read once in onCreate and used by the title, the follow check and every request by its forum
     * id, so a missing extra fails at the first getTitle call.
     */
    Forum forum;
    AppCompatImageView buttonSendMessage, backIcon,notificationIcon, buttonDissmisReply;
    EditText messageET;

    TextView titleTV, replyToTV;
    RelativeLayout replyToLayout;

    //Shimmer
    ShimmerFrameLayout shimmerFrameLayout;
    RelativeLayout progressLayout;


    //notifications
    Boolean notificationIconsEnabled=false;

    //Comment
    ForumAnswer replyToAnswer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_answers);

        forum = (Forum)getIntent().getSerializableExtra("forum");

        answersRecyclerView = findViewById(R.id.answersRecyclerView);
        buttonDissmisReply = findViewById(R.id.buttonDissmisReply);
        replyToLayout = findViewById(R.id.replyToLayout);
        replyToTV = findViewById(R.id.replyToTV);
        buttonSendMessage = findViewById(R.id.buttonSendMessage);
        messageET = findViewById(R.id.messageET);
        titleTV = findViewById(R.id.titleTV);
        backIcon = findViewById(R.id.backIcon);
        notificationIcon = findViewById(R.id.notificationIcon);
        loginView=findViewById(R.id.loginView);
        buttonRegister=findViewById(R.id.buttonRegister);
        //shimmer
        shimmerFrameLayout = findViewById(R.id.shimmer_view_container);
        progressLayout = findViewById(R.id.progressLayout);

        titleTV.setText(forum.getTitle());

        // Picks the request from the liked flag the tapped answer holds in the list. Neither
        // request changes that flag here, so the choice follows the loaded data.
        OnForumAnswerClicked likeListener = new OnForumAnswerClicked() {
            @Override
            public void onForumAnswerClicked(ForumAnswer forumAnswer) {
                if(PreferenceUtils.isGuest(getApplicationContext())){
                    Helper.showGuestPopup(ForumAnswersActivity.this);
                    return;
                }

                if(forumAnswer.getLiked())
                    dislikeForumAnswer(forumAnswer.getForumAnswerId());
                else
                    likeForumAnswer(forumAnswer.getForumAnswerId());
            }
        };

        // Only records the target and shows the banner. Nothing is sent until the user presses
        // send, and sendComment reads replyToAnswer at that moment.
        OnForumAnswerClicked replyListener = new OnForumAnswerClicked() {
            @Override
            public void onForumAnswerClicked(ForumAnswer forumAnswer) {
                if(PreferenceUtils.isGuest(getApplicationContext())){
                    Helper.showGuestPopup(ForumAnswersActivity.this);
                    return;
                }

                replyToLayout.setVisibility(View.VISIBLE);
                // Joins the localized label and the author's username with a colon and a space.
                // For example, a username of ana shows as the label text followed by ": ana".
                replyToTV.setText(String.format("%s: %s", getString(R.string.reply_to), forumAnswer.getUsername()));
                replyToAnswer = forumAnswer;

            }
        };

        OnForumAnswerClicked profileListener = new OnForumAnswerClicked() {
            @Override
            public void onForumAnswerClicked(ForumAnswer forumAnswer) {
                // Personal users open the user profile. Any other user type opens a company
                // profile: dealers open the dealer page, and every other company type, including
                // null, opens the service shop page, each by the author's dealership or shop id.
                Long userId = forumAnswer.getUserId();
                UserType userType = forumAnswer.getUserType();
                CompanyType companyType = forumAnswer.getCompanyType();
                if(userType == UserType.PERSONAL_USER){
                    Intent intent = new Intent(ForumAnswersActivity.this, UserProfileActivity.class);
                    intent.putExtra("user_id", userId);
                    startActivity(intent);
                }
                else{
                    if(companyType == CompanyType.DEALER){
                        Intent intent = new Intent(ForumAnswersActivity.this, DealerProfileActivity.class);
                        intent.putExtra("dealer_id", forumAnswer.getDealerId());
                        startActivity(intent);
                    }
                    else{
                        Intent intent = new Intent(ForumAnswersActivity.this, ServiceShopDetailsActivity.class);
                        intent.putExtra("service_id", forumAnswer.getServiceId());
                        startActivity(intent);
                    }
                }
            }
        };

        // Clears the target along with hiding the banner, so a later send goes out as a top-level
        // comment.
        buttonDissmisReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyToAnswer = null;
                replyToLayout.setVisibility(View.GONE);
            }
        });

        buttonSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed length rejects blank or whitespace-only input. The untrimmed text is
                // what gets sent, so surrounding spaces are kept in the comment.
                if(messageET.getText().toString().trim().length() > 0){
                    sendComment(messageET.getText().toString());
                }
                else{
                    Toast.makeText(getApplicationContext(), "Unesite Va\u0161 komentar", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // The adapter receives the three listeners and calls back into them. It gets the initial
        // empty list, and later lists arrive through setData.
        customForumAnswersAdapter = new CustomForumAnswersAdapter(getApplicationContext(), forumAnswerList, likeListener, replyListener, profileListener);
        answersRecyclerView.setAdapter(customForumAnswersAdapter);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        //enabled notifications
        String forumIds= PreferenceUtils.getFollowedForumsIds(getApplicationContext());
        // The preference holds ids joined by ", ". Example: "3, 17, 42" splits into ["3", "17",
        // "42"], so forum 17 matches as the string "17". A null or empty preference skips the
        // check and leaves the flag false.
        if (forumIds!=null && forumIds.length()>0){
            List<String> forumIdsList=new ArrayList<>(Arrays.asList(forumIds.split(", ")));
            if (forumIdsList.contains(Long.toString(forum.getForumId())))
                    notificationIconsEnabled=true;
            else
                notificationIconsEnabled=false;
        }
        // Runs after the flag is decided so the bell matches the preference before any click.
        updateNotificationIcon();

        notificationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click sends one request based on the current flag. The flag only changes
                // when the server answers successfully, so the icon never runs ahead of the
                // server.
                if (notificationIconsEnabled) unfollowForum(); else followForum();
            }
        });

        // The login banner is shown only to guests. Its register button also just opens the guest
        // popup.
        if(PreferenceUtils.isGuest(getApplicationContext())){
            loginView.setVisibility(View.VISIBLE);
        }
        else{
            loginView.setVisibility(View.GONE);
        }

        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.showGuestPopup(ForumAnswersActivity.this);
            }
        });



        // The placeholder stays visible until the first load of answers ends.
        progressLayout.setVisibility(View.VISIBLE);
        shimmerFrameLayout.startShimmer();

        getForumsAnswers();

    }

    /**
     * The drawable does not follow the flag by itself, so this must be called after every change
     * to notificationIconsEnabled.
     */
    private void updateNotificationIcon(){
        if (notificationIconsEnabled)
            notificationIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_notifications_on));
        else
            notificationIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_notifications_off));
    }

    /**
     * The server request comes first. Only a successful response sets the flag, refreshes the icon
     * and subscribes to the topic "forum_" plus the id, for example "forum_17". An unsuccessful
     * response or a network failure leaves the flag and icon unchanged, with no message.
     */
    private void followForum(){

        ApiService apiService = new RetrofitFactory().makeApiService();
        apiService.followForum(forum.getForumId()).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if(response.isSuccessful()) {
                    notificationIconsEnabled=true;
                    updateNotificationIcon();
                    String TOPIC = "forum_"+Long.toString(forum.getForumId());
                    // The toast appears once the subscription task completes. The task's result is
                    // not read.
                    FirebaseMessaging.getInstance().subscribeToTopic(TOPIC).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            Toast.makeText(ForumAnswersActivity.this, "Notifications turned on for this topic", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {

            }
        });
    }
    /**
     * Mirrors followForum: after a successful response it clears the flag, refreshes the icon and
     * unsubscribes from the same "forum_" plus id topic.
     */
    private void unfollowForum(){
        ApiService apiService = new RetrofitFactory().makeApiService();
        apiService.unfollowForum(forum.getForumId()).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if(response.isSuccessful()) {
                    notificationIconsEnabled=false;
                    updateNotificationIcon();
                    String TOPIC = "forum_"+Long.toString(forum.getForumId());
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            Toast.makeText(ForumAnswersActivity.this, "Notifications turned off for this topic", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {

            }
        });
    }

    /**
     * Sends the answer id with the current user id from preferences. A successful response only
     * shows a toast; the answer list is not reloaded, so counts on screen stay as loaded.
     */
    private void likeForumAnswer(Long forumAnswerId){
        ApiService apiService = new RetrofitFactory().makeApiService();
        LikeForumAnswerBody requestBody = new LikeForumAnswerBody();
        requestBody.setForumAnswerId(forumAnswerId);
        requestBody.setUserId(PreferenceUtils.getUserId(getApplicationContext()));
        apiService.likeForumAnswer(requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "liked", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }
    /**
     * Builds the same body as likeForumAnswer but calls the dislike endpoint. The on-screen list
     * is likewise left untouched.
     */
    private void dislikeForumAnswer(Long forumAnswerId){
        ApiService apiService = new RetrofitFactory().makeApiService();
        LikeForumAnswerBody requestBody = new LikeForumAnswerBody();
        requestBody.setForumAnswerId(forumAnswerId);
        requestBody.setUserId(PreferenceUtils.getUserId(getApplicationContext()));
        apiService.dislikeForumAnswer(requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "disliked", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * The field is cleared and the progress overlay shown before the request, and both callbacks
     * hide the overlay. The message is captured in this parameter so the error and failure paths
     * can restore it.
     */
    private void sendComment(String message){
        showProgressBar("Slanje komentara...");
        messageET.setText("");
        ApiService apiService = new RetrofitFactory().makeApiService();

        AddForumAnswerBody requestBody = new AddForumAnswerBody();
        requestBody.setMessage(message);
        requestBody.setOwnerId(PreferenceUtils.getUserId(getApplicationContext()));
        requestBody.setForumId(forum.getForumId());
        // A parent id is sent only for a target that is not the main question, and only then are
        // the target and banner reset. A main-question target yields a top-level comment and stays
        // selected.
        if(replyToAnswer != null && !replyToAnswer.getMainQuestion()){
            requestBody.setAnswerParentId(replyToAnswer.getForumAnswerId());
            replyToAnswer = null;
            replyToLayout.setVisibility(View.GONE);
        }
        else{
            requestBody.setAnswerParentId(null);
        }
        apiService.insertForumAnswer(requestBody).enqueue(new Callback<ForumAnswer>() {
            @Override
            public void onResponse(Call<ForumAnswer> call, Response<ForumAnswer> response) {
                hideProgressBar();
                if(response.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "Va\u0161 komentar je uspje\u0161no postavljen", Toast.LENGTH_SHORT).show();
                    // Reloads the whole list so the new comment appears where the server places
                    // it, including nested under its parent.
                    getForumsAnswers();
                } else {
                    // The field was cleared before sending, so the comment is put back.
                    messageET.setText(message);
                    parseErrorResponse(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<ForumAnswer> call, Throwable t) {
                hideProgressBar();
                messageET.setText(message);
                Toast.makeText(getApplicationContext(), R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Called from onCreate and after each successful post. Either way it hides the placeholder,
     * which is already hidden after the first call, and it swaps in the server's list rather than
     * merging it.
     */
    private void getForumsAnswers(){
        ApiService apiService = new RetrofitFactory().makeApiService();
        apiService.getForumAnswers(forum.getForumId()).enqueue(new Callback<List<ForumAnswer>>() {
            @Override
            public void onResponse(Call<List<ForumAnswer>> call, Response<List<ForumAnswer>> response) {
                // The loading placeholder started in onCreate is hidden once the server answers.
                progressLayout.setVisibility(View.GONE);
                shimmerFrameLayout.stopShimmer();
                if(response.isSuccessful()) {
                    forumAnswerList = response.body();
                    customForumAnswersAdapter.setData(forumAnswerList);
                } else {
                    // Non-success responses keep the previous list on screen and pass the error
                    // body to parseErrorResponse.
                    parseErrorResponse(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<List<ForumAnswer>> call, Throwable t) {
                progressLayout.setVisibility(View.GONE);
                shimmerFrameLayout.stopShimmer();
                Toast.makeText(getApplicationContext(), R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
