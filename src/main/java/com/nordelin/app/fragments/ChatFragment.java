/*
 * Shows the user's conversations as a paged list loaded through RetrofitFactory's API service,
 * with pull to refresh, loading more at the bottom of the scroll, and reloads triggered by
 * EventBus messages. The refresh listener, the scroll listener and the event handler each set
 * offset and then call getConversations. Its callback clears the adapter when offset is 0 and
 * appends otherwise, and it updates the hasMore and isLoadingData flags that the scroll listener
 * checks. Guests see a login card instead, and no fetch is started for them. The fragment
 * registers on the default EventBus in onResume and unregisters in onPause, so events reload the
 * list only while it is resumed.
 */
package com.nordelin.app.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nordelin.app.R;
import com.nordelin.app.activities.ChatActivity;
import com.nordelin.app.activities.createaccount.LoginActivity;
import com.nordelin.app.activities.createaccount.RegisterActivity;
import com.nordelin.app.adapters.CustomConversationsRecyclerViewAdapter;
import com.nordelin.app.adapters.interfaces.ItemClickListener;
import com.nordelin.app.models.helper.MessageEventBus;
import com.nordelin.app.models.response.ConversationResponse;
import com.nordelin.app.network.RetrofitFactory;
import com.nordelin.app.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatFragment extends Fragment {

    RecyclerView chatRecyclerView;
    /**
     * The click listener reads rows from this list by position, so after each successful page it
     * is pointed at the adapter's own data.
     */
    List<ConversationResponse> conversationList = new ArrayList<>();
    CustomConversationsRecyclerViewAdapter customConversationsRecyclerViewAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    CardView loginView;
    TextView noMessagesTV, enablePushTV;
    RelativeLayout notificationsView;

    /**
     * offset counts items, not pages. It moves forward by limit for each page requested, and
     * back when that page fails.
     */
    Integer offset = 0;
    /**
     * Page size sent with each request; a page shorter than this ends paging.
     */
    Integer limit = 15;
    /**
     * Stays false until a full page arrives, so the scroll listener cannot request a second page
     * before the first response.
     */
    Boolean hasMore = false;
    /**
     * Set before every request and cleared in both callbacks. Only the scroll listener checks it;
     * refresh and events start a request regardless.
     */
    Boolean isLoadingData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_chat, container, false);

        chatRecyclerView = view.findViewById(R.id.chatRecyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        loginView = view.findViewById(R.id.loginView);
        noMessagesTV = view.findViewById(R.id.noMessagesTV);
        enablePushTV = view.findViewById(R.id.enablePushTV);
        notificationsView = view.findViewById(R.id.notificationsView);

        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#0060F6"));

        ItemClickListener itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("id", conversationList.get(position).getConversation().getConversationId());

                // Marking the row read and redrawing it before opening the chat makes it show as
                // read on return without a reload.
                conversationList.get(position).getConversation().setRead(true);
                customConversationsRecyclerViewAdapter.notifyItemChanged(position);

                getActivity().startActivity(intent);
            }
        };

        chatRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        customConversationsRecyclerViewAdapter = new CustomConversationsRecyclerViewAdapter(getContext(), conversationList, itemClickListener);
        chatRecyclerView.setAdapter(customConversationsRecyclerViewAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // update the RecyclerView with new data
                offset = 0;
                getConversations();
            }
        });

        chatRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) is false once no content lies below, and requiring
                // SCROLL_STATE_IDLE fires this once when scrolling stops. Example: after a first
                // page of 15 with hasMore true, offset becomes 15 and items 15 to 29 are
                // requested.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE && !isLoadingData && hasMore) {
                    // Scrolled to bottom of the list
                    offset += limit;
                    getConversations();
                }
            }
        });

        // For guests getConversations is never called and the swipe gesture is disabled, so the
        // list stays empty behind the login card.
        if (PreferenceUtils.isGuest(getContext())) {
            loginView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setEnabled(false);

            AppCompatButton loginButton = view.findViewById(R.id.buttonLogin);
            AppCompatButton registerButton = view.findViewById(R.id.buttonRegister);

            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                    // finishAffinity closes this activity and the ones below it in the task, so
                    // Back from the login screen does not return here.
                    getActivity().finishAffinity();
                }
            });

            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), RegisterActivity.class);
                    startActivity(intent);
                    getActivity().finishAffinity();
                }
            });
        } else {
            loginView.setVisibility(View.GONE);
            swipeRefreshLayout.setEnabled(true);
            getConversations();
        }

        enablePushTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the system notification settings for this app; this link sits in the
                // prompt that onResume shows when the permission is missing.
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, "com.nordelin.app");
                startActivity(intent);
            }
        });


        return view;
    }

    private void getConversations() {
        isLoadingData = true;
        // offset and limit are read when the call is built, so each caller must set offset before
        // calling this.
        RetrofitFactory retrofitFactory = new RetrofitFactory();
        Call<List<ConversationResponse>> getConversationsCall = retrofitFactory.makeApiService().getConversations(offset, limit);
        getConversationsCall.enqueue(new Callback<List<ConversationResponse>>() {
            @Override
            public void onResponse(Call<List<ConversationResponse>> call, Response<List<ConversationResponse>> response) {

                isLoadingData = false;
                if(swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (response.isSuccessful()) {
                    // Pointing the field at the new page lets the loop below set read flags on
                    // those items before they reach the adapter.
                    conversationList = response.body();

                    String unreadConversationIdsList = PreferenceUtils.getUnreadConversationIds(getContext());
                    // Unread ids are stored as one string joined by ", ", and each id is compared
                    // to the decimal text of the conversation id. Example: "12, 40" marks
                    // conversations 12 and 40 unread and every other one read.
                    String[] unReadIdsArray = unreadConversationIdsList.split(", ");
                    List<String> unreadIdsLis = Arrays.asList(unReadIdsArray);

                    for (ConversationResponse session : conversationList) {
                        if(unreadIdsLis.contains(Long.toString(session.getConversation().getConversationId()))){
                            session.getConversation().setRead(false);
                        } else {
                            session.getConversation().setRead(true);
                        }
                    }

                    // With limit 15, a page of 15 sets hasMore true and a page of 9 sets it false.
                    // A full last page leads to one more request, which comes back short and stops
                    // paging.
                    if(response.body().size() < limit) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }

                    // Only the first page sets the empty-state text and clears the adapter, so a
                    // refresh replaces the list while later pages append.
                    if(offset == 0) {
                        if(response.body().size() == 0) {
                            noMessagesTV.setVisibility(View.VISIBLE);
                        } else {
                            noMessagesTV.setVisibility(View.GONE);
                        }
                        customConversationsRecyclerViewAdapter.clearList();
                    }

                    customConversationsRecyclerViewAdapter.addData(response.body(), hasMore);
                    // Re-pointing at the adapter's list keeps click positions in step with the
                    // rows on screen.
                    conversationList = customConversationsRecyclerViewAdapter.getData();
                } else if(offset > 0) {
                    // The page that failed is asked for again on the next scroll.
                    offset -= limit;
                }
            }

            @Override
            public void onFailure(Call<List<ConversationResponse>> call, Throwable t) {
                isLoadingData = false;
                // Offset is rolled back here just as for an unsuccessful response, and a failed
                // first page leaves it at 0.
                if(offset > 0) {
                    offset -= limit;
                }
                if(swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // Hidden first and shown again only if the checks below still hold, so granting the
        // permission in settings and coming back hides the prompt.
        notificationsView.setVisibility(View.GONE);

        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so older
        // versions and guests never see the prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if(!PreferenceUtils.isGuest(getContext())) {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    notificationsView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the register call in onResume. EventBus throws if an already registered
        // subscriber registers again, so the two calls must stay balanced.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventBus events) {
        // Only type 1 triggers a reload. Like a pull to refresh, it starts again from the first
        // page, which replaces the list.
        if(events.getType() == 1) {
            offset = 0;
            getConversations();
        }
    }
}
