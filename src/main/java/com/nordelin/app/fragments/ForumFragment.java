/*
 * Shows a paged, searchable list of forum topics and lets a signed-in user post a new one. Every
 * load goes through getForums, which reads the search box text and the shared offset and limit
 * fields. On a successful answer it either replaces the adapter's rows (offset 0) or appends to
 * them. Search, the clear icon, pull-to-refresh and a successful post all reset offset to 0 before
 * loading, while reaching the bottom of the list advances it by limit. The hasMore and
 * isLoadingData flags gate the scroll listener so that one next page is asked for at a time and
 * none after a short page.
 */
package com.nordelin.app.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nordelin.app.R;
import com.nordelin.app.activities.ForumAnswersActivity;
import com.nordelin.app.adapters.CustomForumRecyclerViewAdapter;
import com.nordelin.app.adapters.interfaces.CustomClickListener;
import com.nordelin.app.models.forum.Forum;
import com.nordelin.app.models.requests.AddForumBody;
import com.nordelin.app.network.ApiService;
import com.nordelin.app.network.RetrofitFactory;
import com.nordelin.app.util.Helper;
import com.nordelin.app.util.PreferenceUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForumFragment extends Fragment {

    FloatingActionButton buttonAddForum;

    /**
     * Rows that item clicks index into; after each successful load it is pointed at the adapter's
     * own list so click positions match what is shown.
     */
    List<Forum> forumList = new ArrayList<>();
    CustomForumRecyclerViewAdapter customForumRecyclerViewAdapter;
    RecyclerView forumRecyclerView;
    AppCompatImageView rightIcon;
    EditText searchET;
    Boolean isSearchActive = false;
    /**
     * Start index of the next page to request; pages are limit rows long, so with limit 20 they
     * start at 0, 20, 40 and so on.
     */
    Integer offset = 0;
    Integer limit = 20;
    /**
     * True only when the last page came back with at least limit rows, which is taken to mean more
     * rows may follow.
     */
    Boolean hasMore = false;
    /**
     * Set before a request and cleared when it answers or fails. While it is set, reaching the
     * bottom starts no further page.
     */
    Boolean isLoadingData = false;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The add-topic dialog built most recently; its buttons dismiss it through this field, which
     * is assigned before the dialog is shown and so before any button can be tapped.
     */
    AlertDialog popUpAlert;
    AppCompatImageView clearImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forum, container, false);

        buttonAddForum = view.findViewById(R.id.buttonAddForum);
        forumRecyclerView = view.findViewById(R.id.forumRecyclerView);
        rightIcon = view.findViewById(R.id.rightIcon);
        searchET = view.findViewById(R.id.searchET);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        clearImage = view.findViewById(R.id.clearImage);

        // Only tints the pull-to-refresh spinner.
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#0060F6"));
        
        forumRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list cannot move further down, so the
                // last row is in view. Waiting for SCROLL_STATE_IDLE makes one fling to the bottom
                // start at most one load, and the isLoadingData check stops a second page while
                // one is pending.
                if (!recyclerView.canScrollVertically(1)) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoadingData && hasMore) {
                        // With limit 20, reaching the bottom after the first page moves offset
                        // from 0 to 20; if that request fails, getForums moves it back to 0 so the
                        // next bottom scroll asks for 20 again.
                        offset = offset + limit;
                        getForums();
                    }
                }
            }
        });
        
        CustomClickListener customClickListener = new CustomClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), ForumAnswersActivity.class);
                // forumList is read at click time, so it is the list taken from the adapter after
                // the latest load. The whole Forum object goes to the answers screen as an intent
                // extra.
                intent.putExtra("forum", forumList.get(position));
                getActivity().startActivity(intent);
            }
        };

        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action restarts from the first page; other actions
                // return false so their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    offset = 0;
                    getForums();
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        forumRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        customForumRecyclerViewAdapter = new CustomForumRecyclerViewAdapter(getContext(), forumList, customClickListener);
        forumRecyclerView.setAdapter(customForumRecyclerViewAdapter);
        // First page loads once the adapter is attached, with the search box still empty.
        getForums();

        buttonAddForum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Guests get a sign-in prompt instead of the add-topic dialog.
                if (PreferenceUtils.isGuest(getContext())) {
                    Helper.showGuestPopup(getActivity());
                    return;
                }

                showPopUpAddFroum();
            }
        });

        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopUpAboutFroum();
            }
        });

        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires the text watcher below, which hides this icon
                // again.
                searchET.setText("");
                offset = 0;
                getForums();
            }
        });

        // Hidden at start because the search box starts empty.
        clearImage.setVisibility(View.GONE);

        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty here, so the clear icon stays hidden for
                // it.
                if (searchET.getText().toString().trim().length() == 0) {
                    clearImage.setVisibility(View.GONE);
                } else {
                    clearImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                offset = 0;
                getForums();
            }
        });

        return view;
    }

    /**
     * Requests one page at the current offset; callers set offset first. The callbacks read offset
     * when the answer arrives, not when the request was sent.
     */
    private void getForums() {

        isSearchActive = false;
        isLoadingData = true;

        RetrofitFactory retrofitFactory = new RetrofitFactory();
        ApiService apiService = retrofitFactory.makeApiService();
        // Sent as typed, without trimming.
        String search = searchET.getText().toString();
        Call<List<Forum>> call = apiService.getForums(search, offset,
                limit);
        call.enqueue(new Callback<List<Forum>>() {
            @Override
            public void onResponse(Call<List<Forum>> call, Response<List<Forum>> response) {

                isLoadingData = false;
                // Stops the refresh spinner whichever action started this load.
                swipeRefreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {
                    // A page shorter than limit is treated as the last: with limit 20, 13 rows set
                    // hasMore to false and stop further scroll loads, while 20 rows leave it true.
                    if (response.body().size() < limit) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }

                    // Offset 0 means a new search, refresh or post, so old rows are dropped before
                    // the page is added; later pages are appended.
                    if (offset == 0) {
                        customForumRecyclerViewAdapter.clearList();
                    }
                    customForumRecyclerViewAdapter.addData(response.body(), hasMore);
                    // Keeps the click listener's list in step with the adapter after clearList and
                    // addData.
                    forumList = customForumRecyclerViewAdapter.getData();
                } else if (offset > 0) {
                    // The page that failed is asked for again on the next scroll.
                    offset -= limit;
                }
            }

            @Override
            public void onFailure(Call<List<Forum>> call, Throwable t) {
                isLoadingData = false;
                // Undoes the scroll listener's advance so offset points at the last page that
                // loaded, e.g. 40 back to 20; at 0 there is nothing to undo and offset never goes
                // negative.
                if (offset > 0) {
                    offset -= limit;
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Posts a new topic with the stored user id as owner. On success the search is cleared and the
     * first page reloaded, so the list is shown unfiltered. A network failure shows a connection
     * toast, while an unsuccessful reply shows nothing.
     */
    private void addForum(String title, String desc) {
        RetrofitFactory retrofitFactory = new RetrofitFactory();
        ApiService apiService = retrofitFactory.makeApiService();

        AddForumBody addForumBody = new AddForumBody();
        addForumBody.setTitle(title);
        addForumBody.setDescription(desc);

        addForumBody.setOwnerId(PreferenceUtils.getUserId(getContext()));

        Call<Forum> call = apiService.addForum(addForumBody);
        call.enqueue(new Callback<Forum>() {
            @Override
            public void onResponse(Call<Forum> call, Response<Forum> response) {
                if (response.isSuccessful()) {
                    offset = 0;
                    // Setting empty text fires the text watcher, which hides the clear icon.
                    searchET.setText("");
                    getForums();
                }
            }

            @Override
            public void onFailure(Call<Forum> call, Throwable t) {
                Toast.makeText(searchET.getContext(), R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Shows a fixed informational dialog whose OK button only closes it.
     */
    private void showPopUpAboutFroum() {
        String title = "Forum - pitanja i odgovori";
        String message = "Planirate kupiti automobil i imate pitanja u vezi posjedovanja i održavanja?" +
                "\n\nPostavite pitanje na forum i svi zajedno ćemo podijeliti iskustva i dati preporuke.";
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Builds a fresh add-topic dialog on every call and stores it in popUpAlert, replacing any
     * earlier one.
     */
    public void showPopUpAddFroum() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.WideDialog);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.add_forum_popup_dialog, null);
        final EditText titleET = dialogView.findViewById(R.id.titleET);
        final EditText descET = dialogView.findViewById(R.id.descET);
        final AppCompatButton addButton = dialogView.findViewById(R.id.buttonAdd);
        AppCompatButton cancelButton = dialogView.findViewById(R.id.buttonCancel);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must hold more than whitespace, yet the untrimmed text is what gets
                // posted. The dialog closes before the request goes out, so a failed post loses
                // the typed text.
                if (titleET.getText().toString().trim().length() != 0 && descET.getText().toString().trim().length() != 0) {
                    popUpAlert.dismiss();
                    addForum(titleET.getText().toString(), descET.getText().toString());
                } else {
                    Toast.makeText(getContext(), "Unesite potrebna polja", Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popUpAlert.dismiss();
            }
        });

        dialogBuilder.setView(dialogView);
        popUpAlert = dialogBuilder.create();
        // A transparent window background lets the dialog layout's own background show instead of
        // the default frame.
        popUpAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popUpAlert.setCancelable(true);
        popUpAlert.show();
    }

    /**
     * Uses the search box's window token, since the keyboard is only raised for that field here.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) searchET.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
    }
}
