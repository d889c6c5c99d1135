/*
 * Shows one chat conversation, whose id comes from the "id" intent extra, and lets the user send
 * messages to the other participant and open that person's profile. onCreate wires the views, then
 * starts two independent requests: readConversation marks the conversation as read, and
 * getMessages loads it. getMessages is the only place that fills the shared state
 * (conversationResponse, the message list, and both participants' ids and image URLs), and
 * sendMessage and the click handlers read that state. After a message is sent successfully, and
 * whenever a matching EventBus event arrives while the screen is in the foreground, the whole
 * conversation is reloaded through getMessages rather than updated in place.
 */
package com.nordelin.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nordelin.app.R;
import com.nordelin.app.activities.articles.ArticleDetailsActivity;
import com.nordelin.app.activities.dealer.DealerProfileActivity;
import com.nordelin.app.activities.helper.BaseActivity;
import com.nordelin.app.activities.serviceshop.ServiceShopDetailsActivity;
import com.nordelin.app.activities.user.UserProfileActivity;
import com.nordelin.app.adapters.CustomMessagesAdapter;
import com.nordelin.app.adapters.interfaces.OnUserClickedListener;
import com.nordelin.app.models.User;
import com.nordelin.app.models.chat.ChatMessage;
import com.nordelin.app.models.enums.CompanyType;
import com.nordelin.app.models.enums.UserType;
import com.nordelin.app.models.helper.MessageEventBus;
import com.nordelin.app.models.requests.SendMessageBody;
import com.nordelin.app.models.response.ConversationResponse;
import com.nordelin.app.models.response.UserDetails;
import com.nordelin.app.network.ApiService;
import com.nordelin.app.network.RetrofitFactory;
import com.nordelin.app.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatActivity extends BaseActivity {
    RecyclerView messagesRecyclerView;
    AppCompatImageView buttonSendMessage, backIcon, userImage, articleImage;
    EditText messageET;
    List<ChatMessage> chatMessageList = new ArrayList<>();
    CustomMessagesAdapter customMessagesAdapter;
    /**
     * Stays 0 when the "id" extra is missing, because getLongExtra returns the given default in
     * that case.
     */
    Long conversationId = 0L;
    TextView titleTV, userTitleTV, articleTitleTV;
    ProgressBar progressBar;
    RelativeLayout userView, articleView;
    ConversationResponse conversationResponse;
    /**
     * Both ids stay 0 until the first successful getMessages, so sendMessage picks its receiver
     * from these values as they were last loaded.
     */
    Integer initiatorId = 0;
    Integer responderId = 0;
    String responderUrl, initiatorUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initViews();
        conversationId = getIntent().getLongExtra("id",  0L);
        buttonSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed, so a message of only spaces or newlines is rejected with a
                // toast and no request is made.
                if (messageET.getText().toString().trim().length() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.enter_your_message, Toast.LENGTH_SHORT).show();
                } else {
                    sendMessage();
                }
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The two requests are not chained, and their responses may arrive in either order; only
        // getMessages affects what is displayed.
        readConversation(conversationId);
        // This inline spinner covers the first load, and both getMessages callbacks hide it.
        progressBar.setVisibility(View.VISIBLE);
        getMessages();
        // The click handler reads conversationResponse, which is set only once getMessages
        // succeeds.
        articleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChatActivity.this, ArticleDetailsActivity.class);
                intent.putExtra("article_id", conversationResponse.getArticle().getArticleId());
                startActivity(intent);
            }
        });
    }

    private void initViews() {
        messagesRecyclerView = findViewById(R.id.messagesRecyclerView);
        buttonSendMessage = findViewById(R.id.buttonSendMessage);
        messageET = findViewById(R.id.messageET);
        titleTV = findViewById(R.id.titleTV);
        backIcon = findViewById(R.id.backIcon);
        progressBar = findViewById(R.id.progressBar);
        userImage = findViewById(R.id.userImage);
        userTitleTV = findViewById(R.id.userTitleTV);
        userView = findViewById(R.id.userView);
        articleView = findViewById(R.id.articleView);
        articleTitleTV = findViewById(R.id.articleTitileTV);
        articleImage = findViewById(R.id.articleImage);
    }

    /**
     * Builds the request from the current participants and the typed text, clears the input, and
     * on success reloads the conversation so the new message appears in the server's list.
     */
    private void sendMessage() {
        ApiService apiService = new RetrofitFactory().makeApiService();
        SendMessageBody sendMessageBody = new SendMessageBody();
        // The receiver is whichever participant is not the current user: with current user 5,
        // initiator 5 and responder 9 it is 9, and with current user 9 it is 5.
        if (initiatorId.equals(PreferenceUtils.getUserId(getApplicationContext()))) {
            sendMessageBody.setReceiverId(responderId);
        } else {
            sendMessageBody.setReceiverId(initiatorId);
        }
        sendMessageBody.setSenderId(PreferenceUtils.getUserId(getApplicationContext()));
        String text = messageET.getText().toString();
        sendMessageBody.setText(text);
        // The subject id is copied from the first loaded message. With none loaded yet (or none at
        // all) no subject is sent.
        sendMessageBody.setSubjectId(chatMessageList.isEmpty() ? null : chatMessageList.get(0).getSubjectId());
        Call<ChatMessage> call = apiService.sendMessage(sendMessageBody);
        showProgressBar(getString(R.string.sending_message));
        // Clearing the field is safe here because its text was already copied into the body above.
        // On failure the typed text is put back.
        messageET.setText("");
        InputMethodManager imm = (InputMethodManager)getApplicationContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageET.getWindowToken(), 0);
        // Retrofit on Android runs these callbacks on the main thread, so the views can be changed
        // directly.
        call.enqueue(new Callback<ChatMessage>() {
            @Override
            public void onResponse(Call<ChatMessage> call, Response<ChatMessage> response) {

                if (response.isSuccessful()) {
                    // The indicator from showProgressBar stays up here and is closed by
                    // getMessages when the reload finishes.
                    getMessages();
                } else {
                    hideProgressBar();
                    messageET.setText(text);
                    Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ChatMessage> call, Throwable t) {
                hideProgressBar();
                messageET.setText(text);
                Toast.makeText(getApplicationContext(), R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the whole conversation and rebuilds the screen from it: the header for the other
     * participant, a new adapter over the returned list, and the optional article card.
     */
    private void getMessages() {
        ApiService apiService = new RetrofitFactory().makeApiService();
        Call<ConversationResponse> call = apiService.getMessages(conversationId);
        call.enqueue(new Callback<ConversationResponse>() {
            @Override
            public void onResponse(Call<ConversationResponse> call, Response<ConversationResponse> response) {
                // Both indicators are hidden because either may be showing: the spinner from
                // onCreate or the dialog from sendMessage or openUserProfile.
                hideProgressBar();
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    conversationResponse = response.body();
                    // The old size is taken before the list is replaced, so the code can tell
                    // whether the reload added messages.
                    int prevSize = chatMessageList.size();
                    // The server's list replaces the local one outright; nothing is merged, so
                    // sendMessage's subject id comes from the first message of the latest load.
                    chatMessageList = response.body().getMessageList();
                    initiatorId = response.body().getInitiator().getUserId();
                    responderId = response.body().getResponder().getUserId();
                    initiatorUrl = response.body().getInitiator().getProfileImageUrl();
                    responderUrl = response.body().getResponder().getProfileImageUrl();
                    // Header shows the other participant of the conversation
                    if (PreferenceUtils.getUserId(getApplicationContext()).equals(initiatorId)) {
                        Glide.with(getApplicationContext())
                                .load(conversationResponse.getResponder().getProfileImageUrl())
                                .error(R.drawable.ic_user_placeholder)
                                .into(userImage);
                        userTitleTV.setText(conversationResponse.getResponder().getUsername());
                        userView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openUserProfile(conversationResponse.getResponder().getUserId().longValue());
                            }
                        });
                    } else {
                        Glide.with(getApplicationContext())
                                .load(conversationResponse.getInitiator().getProfileImageUrl())
                                .error(R.drawable.ic_user_placeholder)
                                .into(userImage);
                        userTitleTV.setText(conversationResponse.getInitiator().getUsername());
                        userView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openUserProfile(conversationResponse.getInitiator().getUserId().longValue());
                            }
                        });
                    }
                    // Kept hidden until a conversation has loaded, because its content and click
                    // target come from the response.
                    userView.setVisibility(View.VISIBLE);
                    // A new adapter is made on every load and is given both avatars and both ids,
                    // so each message can be matched to its sender's picture.
                    customMessagesAdapter = new CustomMessagesAdapter(getApplicationContext(), chatMessageList,
                            responderUrl, initiatorUrl, responderId, initiatorId);
                    messagesRecyclerView.setAdapter(customMessagesAdapter);
                    // Scrolls only when the list grew: going from 4 to 5 messages scrolls to
                    // position 4, and an equal or smaller list leaves the scroll where it is.
                    if (chatMessageList.size() > prevSize) {
                        messagesRecyclerView.scrollToPosition(chatMessageList.size() - 1);
                    }
                    // With no article the card keeps its current visibility, and its click handler
                    // is never usable without a loaded response.
                    if (conversationResponse.getArticle() != null) {
                        articleView.setVisibility(View.VISIBLE);
                        Glide.with(getApplicationContext())
                                .load(conversationResponse.getArticle().getMainImageUrl())
                                .error(R.drawable.placeholder)
                                .into(articleImage);
                        articleTitleTV.setText(conversationResponse.getArticle().getTitle());
                    }
                    // The listener has to be set again after every load because each load creates
                    // a new adapter.
                    customMessagesAdapter.setListener(new OnUserClickedListener() {
                        @Override
                        public void onUserClicked(Long id) {
                            openUserProfile(id);
                        }
                    });

                }
            }

            @Override
            public void onFailure(Call<ConversationResponse> call, Throwable t) {
                // On failure the previously shown list and header stay as they were.
                progressBar.setVisibility(View.GONE);
                hideProgressBar();
            }
        });
    }

    /**
     * Loads the user's details and opens the matching screen: UserProfileActivity for a personal
     * user, DealerProfileActivity for a dealer company, and ServiceShopDetailsActivity for any
     * other company type.
     */
    private void openUserProfile(Long id) {
        showProgressBar(getString(R.string.loading_profile));
        ApiService apiService = new RetrofitFactory().makeApiService();
        // The Long id is narrowed with intValue, because the details endpoint takes an int.
        Call<UserDetails> call = apiService.getUserDetails(id.intValue());
        call.enqueue(new Callback<UserDetails>() {
            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
                hideProgressBar();
                // An unsuccessful response only closes the indicator, and no screen is opened.
                if (response.isSuccessful()) {
                    if (response.body().getUser().getUserType() == UserType.PERSONAL_USER) {
                        Intent intent = new Intent(ChatActivity.this, UserProfileActivity.class);
                        // The personal profile gets the user id, while the company screens get the
                        // dealer or service id taken from the response.
                        intent.putExtra("user_id", id);
                        startActivity(intent);
                    } else {
                        if (response.body().getUser().getCompanyType() == CompanyType.DEALER) {
                            Intent intent = new Intent(ChatActivity.this, DealerProfileActivity.class);
                            intent.putExtra("dealer_id", response.body().getDealership().getDealerId());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ChatActivity.this, ServiceShopDetailsActivity.class);
                            intent.putExtra("service_id", response.body().getServiceShop().getServiceId());
                            startActivity(intent);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {
                hideProgressBar();
            }
        });
    }

    /**
     * Tells the server this conversation has been read and stores the unread ids it returns in
     * preferences; failures are ignored and leave the stored ids unchanged.
     */
    private void readConversation(Long id) {
        ApiService apiService = new RetrofitFactory().makeApiService();
        Call<User> call = apiService.readConversation(id);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    PreferenceUtils.setUnreadConversationIds(getApplicationContext(),
                            response.body().getUnreadNotificationsIds());
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {

            }
        });
    }


    /**
     * Registration is limited to the resumed state, so events arriving while the screen is paused
     * or in the background are not delivered here.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * Every register in onResume must be matched by this unregister, or the next onResume would
     * try to register the same subscriber again.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so getMessages can update the views from here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventBus eventBus) {
        // Only type 1 events for this conversation trigger a reload; events for other
        // conversations or of other types are ignored.
        if (eventBus.getType() == 1 && eventBus.getId().equals(conversationId)) {
            getMessages();
        }
    }

}
