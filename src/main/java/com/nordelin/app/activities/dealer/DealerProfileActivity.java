/*
 * Shows one dealership's profile screen. onCreate reads the dealer id from the launching intent,
 * binds the views, sets up a two-column article grid and starts an asynchronous Retrofit request
 * for the dealership details. When the details arrive, showData fills the text views and builds an
 * image pager with a page counter and a fullscreen viewer. It also attaches click handlers for the
 * website, email, phone, social, map and see-all links. The bottom button opens the edit screen
 * when the stored dealer id matches the shown one, and otherwise opens a message dialog whose send
 * action posts a chat message. The dealershipDetails field is shared state: the success callback
 * sets it, and the button, sendMessage and see-all handlers read it.
 */
package com.nordelin.app.activities.dealer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.nordelin.app.R;
import com.nordelin.app.activities.articles.ArticleDetailsActivity;
import com.nordelin.app.activities.articles.ArticleListActivity;
import com.nordelin.app.activities.helper.BaseActivity;
import com.nordelin.app.activities.helper.ImagesFullScreen;
import com.nordelin.app.adapters.ArticlesRecyclerViewAdapter;
import com.nordelin.app.adapters.MyCustomPagerAdapter;
import com.nordelin.app.adapters.interfaces.CustomClickListener;
import com.nordelin.app.adapters.interfaces.ItemClickListener;
import com.nordelin.app.models.User;
import com.nordelin.app.models.article.Article;
import com.nordelin.app.models.article.ArticleImage;
import com.nordelin.app.models.chat.ChatMessage;
import com.nordelin.app.models.dealer.Dealership;
import com.nordelin.app.models.dealer.DealershipDetails;
import com.nordelin.app.models.requests.AddDealershipBody;
import com.nordelin.app.models.requests.SendMessageBody;
import com.nordelin.app.network.ApiService;
import com.nordelin.app.network.RetrofitFactory;
import com.nordelin.app.util.Helper;
import com.nordelin.app.util.PreferenceUtils;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each instance shows a single dealership, chosen by the "dealer_id" intent extra; a profile is
 * loaded once per onCreate.
 */
public class DealerProfileActivity extends BaseActivity {

    AppCompatImageView backIcon, facebookImage, instagramImage, viewPagerBack, viewPagerNext;
    AppCompatButton buttonSendMessage;
    TextView titleTV, emailTV, phoneTV, webTV, openMapTV, ownerNameTV, dealerNameTV, seeAllTV, descTV,
            locationTV, viewPagerCounterTV;
    CircleImageView userImage;
    LinearLayout webView, socialView, phoneView, emailView;
    TabLayout tabLayout;
    ViewPager imagesViewPager;

    /**
     * Stays null until the details request succeeds; the edit branch, sendMessage and the see-all
     * handler all read it afterwards.
     */
    DealershipDetails dealershipDetails;
    /**
     * Taken from the "dealer_id" extra and also sent as the path of the details request.
     */
    Long dealerId;
    /**
     * Handed to the adapter while still empty, then reassigned in the success callback to the
     * response list, trimmed to six, before that list is passed to addData.
     */
    List<Article> activeArticleList = new ArrayList<>();
    RecyclerView articlesRecyclerView;
    ArticlesRecyclerViewAdapter customArticlesRecyclerViewAdapter;
    /**
     * Holds the most recently built message dialog, so the cancel button and the send callback can
     * dismiss it.
     */
    AlertDialog sendMessagePopUpAlert;
    ShimmerFrameLayout shimmerFrameLayout;
    RelativeLayout progressLayout;
    /**
     * Set once in onCreate; the bottom button's handler reads it to choose between editing and
     * messaging.
     */
    Boolean isMine = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dealer_profile);
        // getLongExtra falls back to 0 when the extra is absent, so the value is never null.
        dealerId = getIntent().getLongExtra("dealer_id", 0);
        articlesRecyclerView = findViewById(R.id.articlesRecyclerView);
        shimmerFrameLayout = findViewById(R.id.shimmer_view_container);
        progressLayout = findViewById(R.id.progressLayout);

        titleTV = findViewById(R.id.titleTV);
        emailTV = findViewById(R.id.emailTV);
        phoneTV = findViewById(R.id.phoneTV);
        webTV = findViewById(R.id.webTV);
        dealerNameTV = findViewById(R.id.dealerNameTV);
        descTV = findViewById(R.id.descTV);
        locationTV = findViewById(R.id.locationTV);
        userImage = findViewById(R.id.userImage);
        buttonSendMessage = findViewById(R.id.buttonSendMessage);
        backIcon = findViewById(R.id.backIcon);
        webView = findViewById(R.id.webView);
        socialView = findViewById(R.id.socialView);
        openMapTV = findViewById(R.id.openMapTV);
        ownerNameTV = findViewById(R.id.ownerNameTV);
        emailView = findViewById(R.id.emailView);
        phoneView = findViewById(R.id.phoneView);
        facebookImage = findViewById(R.id.facebookImage);
        instagramImage = findViewById(R.id.instagramImage);
        imagesViewPager = findViewById(R.id.imagesViewPager);
        viewPagerCounterTV = findViewById(R.id.viewPagerCounterTV);
        viewPagerBack = findViewById(R.id.viewPagerBack);
        viewPagerNext = findViewById(R.id.viewPagerNext);
        seeAllTV = findViewById(R.id.seeAllTV);

        // The adapter starts with the empty list, and rows appear only after addData in the
        // details callback; the grid lays them out in two columns.
        customArticlesRecyclerViewAdapter = new ArticlesRecyclerViewAdapter(getApplicationContext(),
                activeArticleList);
        articlesRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        articlesRecyclerView.setAdapter(customArticlesRecyclerViewAdapter);
        customArticlesRecyclerViewAdapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(DealerProfileActivity.this, ArticleDetailsActivity.class);
                // The position indexes the adapter's own data list, which is what the grid shows,
                // so the id matches the tapped card.
                intent.putExtra("article_id", customArticlesRecyclerViewAdapter.getData().get(position).getArticleId());
                startActivity(intent);
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A second back control on the screen, also finishing through onBackPressed.
        findViewById(R.id.backIcon2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The owner of this dealership gets an edit button instead of a message button
        if (PreferenceUtils.getDealerId(getApplicationContext()).intValue() == dealerId.intValue()) {
            // Reached when the stored dealer id and the intent id have equal intValue, that is
            // equal low 32 bits; for example both being 42 takes this branch, and an intent
            // without the extra yields 0 here.
            isMine = true;
            buttonSendMessage.setText(R.string.edit_profile);
        } else {
            isMine = false;
            buttonSendMessage.setText(R.string.send_message);
        }

        buttonSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The edit screen receives the loaded dealership and its images wrapped in an
               // AddDealershipBody, with "is_edit" set to true; this reads dealershipDetails, so
               // it depends on the details having loaded.
               if(isMine) {
                   AddDealershipBody dealer = new AddDealershipBody();
                   dealer.setDealership(dealershipDetails.getDealership());
                   dealer.setImages(dealershipDetails.getDealerImages());

                   Intent intent = new Intent(DealerProfileActivity.this, AddDealershipActivity.class);
                   intent.putExtra("is_edit", true);
                   intent.putExtra("dealer", dealer);
                   startActivity(intent);
               }
               else {
                   // Guest sessions see the guest popup and never reach the message dialog.
                   if (PreferenceUtils.isGuest(getApplicationContext())) {
                       Helper.showGuestPopup(DealerProfileActivity.this);
                   } else {
                       showSendMessagePopUp();
                   }
               }

            }
        });

        // The overlay is hidden only in the successful branch of the details response; an
        // unsuccessful response or a failure stops the shimmer and shows a toast, and the
        // overlay's back icon leaves the screen.
        progressLayout.setVisibility(View.VISIBLE);
        shimmerFrameLayout.startShimmer();
        // The request runs asynchronously; every view below the header is filled later, in the
        // response callback.
        getDealershipDetails();
    }

    private void getDealershipDetails() {
        // A fresh ApiService is built for each request through RetrofitFactory.
        ApiService apiService = new RetrofitFactory().makeApiService();
        apiService.getDealershipDetails(dealerId).enqueue(new Callback<DealershipDetails>() {
            @Override
            public void onResponse(Call<DealershipDetails> call, Response<DealershipDetails> response) {
                // isSuccessful is true only for HTTP status codes from 200 to 299.
                if (response.isSuccessful()) {
                    progressLayout.setVisibility(View.GONE);
                    shimmerFrameLayout.stopShimmer();
                    // The field is assigned before showData so that handlers attached there, and
                    // the bottom button, find the loaded details.
                    dealershipDetails = response.body();
                    showData(dealershipDetails);

                    // Only the article list is null-checked; showData above has already read the
                    // user, dealership and images from this body.
                    if (response.body().getArticles() != null) {
                        activeArticleList = response.body().getArticles();
                        // Only the first six articles are shown on the profile
                        if (activeArticleList.size() > 6)
                            activeArticleList = activeArticleList.subList(0, 6);

                        // subList returns a view backed by the response list rather than a copy;
                        // for example, ten articles leave indexes 0 to 5 in the grid. The false
                        // argument is passed to addData as is.
                        customArticlesRecyclerViewAdapter.addData(activeArticleList, false);
                    }
                } else {
                    // dealershipDetails stays null on this path, so the shimmer stops with no data
                    // shown.
                    shimmerFrameLayout.stopShimmer();
                    Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<DealershipDetails> call, Throwable t) {
                // Reached when no HTTP response arrived at all, as opposed to an error status
                // handled above.
                shimmerFrameLayout.stopShimmer();
                Toast.makeText(getApplicationContext(), R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A new dialog is inflated and built on every call, and the field is pointed at it, so
     * dismissals always target the newest one.
     */
    private void showSendMessagePopUp() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        final View contactPopupView = getLayoutInflater().inflate(R.layout.send_message_popup_view, null);
        EditText sendMessageET = contactPopupView.findViewById(R.id.sendMessageET);
        // This local button, from the dialog layout, shadows the field of the same name that
        // belongs to the activity layout.
        AppCompatButton buttonSendMessage = contactPopupView.findViewById(R.id.buttonSendMessage);
        AppCompatButton buttonCancel = contactPopupView.findViewById(R.id.buttonCancel);
        buttonSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is trimmed before both the check and the send, so a message of only spaces
                // shows the prompt toast and "  hi " is sent as "hi".
                if (sendMessageET.getText().toString().trim().length() > 0)
                    sendMessage(sendMessageET.getText().toString().trim());
                else {
                    Toast.makeText(getApplicationContext(), R.string.enter_your_message, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessagePopUpAlert.dismiss();
            }
        });

        dialogBuilder.setView(contactPopupView);
        sendMessagePopUpAlert = dialogBuilder.create();
        // The window exists once create() has run; a transparent background lets the popup layout
        // supply its own shape.
        sendMessagePopUpAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        sendMessagePopUpAlert.setCancelable(true);
        sendMessagePopUpAlert.show();
    }

    /**
     * The receiver is the dealership owner's user id from the loaded details, and the sender is
     * the current user id from preferences; the progress bar is shown and hidden through
     * BaseActivity.
     */
    private void sendMessage(String text) {
        showProgressBar(getString(R.string.sending_message));

        ApiService apiService = new RetrofitFactory().makeApiService();
        SendMessageBody sendMessageBody = new SendMessageBody();
        sendMessageBody.setReceiverId(dealershipDetails.getUser().getUserId());
        sendMessageBody.setSenderId(PreferenceUtils.getUserId(getApplicationContext()));
        sendMessageBody.setText(text);
        apiService.sendMessage(sendMessageBody).enqueue(new Callback<ChatMessage>() {
            @Override
            public void onResponse(Call<ChatMessage> call, Response<ChatMessage> response) {
                hideProgressBar();
                if (response.isSuccessful()) {
                    // The dialog is closed only on success; on an error status or a network
                    // failure it stays open with the text still in it, so the user can try again.
                    sendMessagePopUpAlert.dismiss();
                    Toast.makeText(getApplicationContext(), R.string.message_sent, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ChatMessage> call, Throwable t) {
                hideProgressBar();
                Toast.makeText(getApplicationContext(), R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills the screen from one details response and wires every link handler; the handlers
     * capture the local dealership object, so they use this response's values.
     */
    private void showData(DealershipDetails dealershipDetails) {
        User user = dealershipDetails.getUser();
        Dealership dealership = dealershipDetails.getDealership();
        // The placeholder drawable shows while loading and also when the load fails.
        Glide.with(getApplicationContext())
                .load(user.getProfileImageUrl())
                .placeholder(R.drawable.ic_user_placeholder)
                .error(R.drawable.ic_user_placeholder)
                .into(userImage);
        dealerNameTV.setText(dealership.getDealerName());
        descTV.setText(dealership.getDescription());
        ownerNameTV.setText(user.getUsername());
        titleTV.setText(dealership.getDealerName());
        phoneTV.setText(dealership.getPhone());
        emailTV.setText(dealership.getContactEmail());
        locationTV.setText(dealership.getCity());
        // A null or blank website shows the not_added string, and the web click handler below then
        // does nothing.
        if (dealership.getWeb() != null && dealership.getWeb().trim().length() > 0) {
            webTV.setText(dealership.getWeb());
        } else {
            webTV.setText(R.string.not_added);
        }

        // Hiding the icon for a blank value also makes its click handler unreachable.
        if (dealership.getFacebook() != null && dealership.getFacebook().trim().length() > 0) {
            facebookImage.setVisibility(View.VISIBLE);
        } else {
            facebookImage.setVisibility(View.GONE);
        }

        if (dealership.getInstagram() != null && dealership.getInstagram().trim().length() > 0) {
            instagramImage.setVisibility(View.VISIBLE);
        } else {
            instagramImage.setVisibility(View.GONE);
        }

        // The counter starts at the first page; for example three images give "1/3", and an empty
        // image list gives "1/0".
        viewPagerCounterTV.setText("1/" + Integer.toString(dealershipDetails.getDealerImages().size()));
        imagesViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page positions are zero-based, hence the +1: the last of three pages, position
                // 2, shows "3/3".
                viewPagerCounterTV.setText(Integer.toString(position + 1) + "/"
                        + Integer.toString(dealershipDetails.getDealerImages().size()));
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPagerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ViewPager clamps the requested index to the valid range, so Back on the first
                // page and Next on the last page stay where they are.
                imagesViewPager.setCurrentItem(imagesViewPager.getCurrentItem() - 1, true);
            }
        });
        viewPagerNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagesViewPager.setCurrentItem(imagesViewPager.getCurrentItem() + 1, true);
            }
        });
        // The URLs keep the order of the dealer images, so pager positions and fullscreen
        // positions match.
        final List<String> images = new ArrayList<>();
        for (ArticleImage image : dealershipDetails.getDealerImages()) {
            images.add(image.getImageUrl());
        }
        MyCustomPagerAdapter pagerAdapter = new MyCustomPagerAdapter(getApplicationContext(), images,
                R.layout.image_viewpager_layout);
        pagerAdapter.setListener(new CustomClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(DealerProfileActivity.this, ImagesFullScreen.class);
                // The fullscreen viewer opens at the pager's current page rather than at the
                // clicked position passed to this callback.
                intent.putExtra("position", imagesViewPager.getCurrentItem());
                // The cast holds because the list was created as an ArrayList above.
                intent.putStringArrayListExtra("images", (ArrayList<String>) images);
                startActivity(intent);
            }
        });
        imagesViewPager.setAdapter(pagerAdapter);

        webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (dealership.getWeb() != null && dealership.getWeb().trim().length() > 0) {
                        String url = dealership.getWeb();
                        // Addresses stored without a scheme get an https prefix
                        if (!url.contains("://")) {
                            if (!url.contains("www.")) {
                                url = "https://www." + url;
                            } else {
                                url = "https://" + url;
                            }
                        }
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    }
                } catch (Exception e) {
                    // Any exception from parsing the address or starting an activity, for example
                    // when no app can open the link, is caught here and only printed.
                    e.printStackTrace();
                }
            }
        });

        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The contact email is appended after "mailto:" with ACTION_SENDTO, which
                    // targets mail apps.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + dealership.getContactEmail()));
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is checked for null and empty but not trimmed, so a value of spaces
                // still opens the dialer.
                if (dealership.getPhone() != null && dealership.getPhone().length() > 0) {
                    try {
                        String phone = dealership.getPhone();
                        // Uri.fromParts takes the raw number as the scheme-specific part, so
                        // characters such as "+" need no manual escaping.
                        Intent callPhone = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
                        startActivity(callPhone);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        facebookImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(dealership.getFacebook()));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        instagramImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.instagram.com/" + dealership.getInstagram()));
                    startActivity(browserIntent);
                } catch (Exception e) {
                }
            }
        });

        openMapTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a geo URI with a labelled query; latitude 1.5, longitude 2.5 and name
                // "Shop" give "geo:1.5,2.5?q=(Shop)@1.5,2.5".
                Uri gmmIntentUri = Uri
                        .parse("geo:" + dealership.getLatitude() + "," + dealership.getLongitude() + "?q=("
                                + dealership.getDealerName()
                                + ")@" + dealership.getLatitude() + "," + dealership.getLongitude() + "");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                startActivity(mapIntent);
            }
        });

        seeAllTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DealerProfileActivity.this, ArticleListActivity.class);
                // The "dealer_id" extra carries the owner's user id from the details, not the
                // dealerId field, together with the DEALER list type and the dealership name.
                intent.putExtra("list_type", ArticleListActivity.ArticleListType.DEALER);
                intent.putExtra("dealer_id", dealershipDetails.getUser().getUserId());
                intent.putExtra("dealer_name", dealership.getDealerName());
                startActivity(intent);
            }
        });
    }
}
