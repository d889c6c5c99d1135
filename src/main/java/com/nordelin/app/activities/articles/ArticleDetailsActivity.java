/*
 * Shows one vehicle listing, loaded from the server by the id in the launching intent, and lets
 * the viewer act on it. onCreate binds the views and starts a shimmer loader, then
 * getArticleDetails fetches the listing. On success it stores the response, the article and its
 * owner in fields and calls showData, which fills every view and attaches the listeners that need
 * loaded data. Liking, messaging the owner, marking a listing sold and buy requests each send
 * their own asynchronous request and update the screen or show a toast from the callback. The
 * isMine flag, derived from the owner id, decides which controls appear, and after the owner
 * returns from the edit screen onResume reloads the listing so showData runs again.
 */
package com.nordelin.app.activities.articles;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.nordelin.app.R;
import com.nordelin.app.activities.addarticle.AddArticleActivity;
import com.nordelin.app.activities.dealer.DealerProfileActivity;
import com.nordelin.app.activities.helper.BaseActivity;
import com.nordelin.app.activities.helper.ImagesFullScreen;
import com.nordelin.app.activities.serviceshop.ServiceShopDetailsActivity;
import com.nordelin.app.activities.user.UserProfileActivity;
import com.nordelin.app.adapters.MyCustomPagerAdapter;
import com.nordelin.app.adapters.SpecificationsRecyclerViewAdapter;
import com.nordelin.app.adapters.interfaces.CustomClickListener;
import com.nordelin.app.models.KeyValue;
import com.nordelin.app.models.User;
import com.nordelin.app.models.article.Article;
import com.nordelin.app.models.article.ArticleImage;
import com.nordelin.app.models.chat.ChatMessage;
import com.nordelin.app.models.enums.CompanyType;
import com.nordelin.app.models.enums.SellType;
import com.nordelin.app.models.enums.UserType;
import com.nordelin.app.models.enums.VehicleType;
import com.nordelin.app.models.requests.SendMessageBody;
import com.nordelin.app.models.response.ArticleDetails;
import com.nordelin.app.models.response.ArticleLike;
import com.nordelin.app.network.ApiService;
import com.nordelin.app.network.RetrofitFactory;
import com.nordelin.app.util.Helper;
import com.nordelin.app.util.PreferenceUtils;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Its fields hold view references bound once in initViews plus the last loaded listing data, which
 * most click handlers read at click time rather than capturing when the listener is attached.
 */
public class ArticleDetailsActivity extends BaseActivity {

    TextView articleNameTV, articleDescTV, priceTV, priceSubtitleTV, locationTV, dateTV, ownerNameTV, titleTV, buttonSpecs, buttonLongDesc, longDescTV;
    TextView viewPagerCounterTV;
    ViewPager imagesViewPager;
    RecyclerView specificationsListView;
    /**
     * Owner from the details response. It is null until the first successful load, yet openProfile
     * and sendMessage dereference it.
     */
    User articleOwner;
    AppCompatButton buttonSendMessage, buttonAccept, buttonDecline;
    /**
     * Holds the most recently built message dialog so that sendMessage's success callback and the
     * cancel button can dismiss it. It is replaced each time showSendMessagePopUp runs.
     */
    AlertDialog sendMessagePopUpAlert;
    /**
     * Switched to true when the logged-in user's id equals the owner's id. No shown code sets it
     * back to false.
     */
    Boolean isMine = false;
    ShimmerFrameLayout shimmerFrameLayout;
    RelativeLayout progressLayout;
    AppCompatImageView heartIcon, backIcon, viewPagerBack, viewPagerNext, shareIcon, optionIcon, adImageView;
    CircleImageView ownerImage;
    LinearLayout buyRequest, likesView;
    /**
     * Full server response. showData reads images, like state and ads from it, and the like
     * handlers update its like record.
     */
    ArticleDetails articleDetails;
    Article article;
    TextView completedTV, newTV, buyerTV, viewsTV, likesTV,
            kilowatsTV, yearTV, fuelTV, kilometersTV, transmissionTV, engineSizeTV;

    /**
     * Read from the intent extra, defaulting to 0 when the extra is absent. The completion,
     * deletion and buy-request calls send this id rather than the loaded article's own id.
     */
    Integer articleId;
    /**
     * Set just before the edit screen opens, so onResume knows to reload once the owner comes
     * back. onResume clears it, so later resumes do not refetch.
     */
    boolean editButtonClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_details);

        articleId = getIntent().getIntExtra("article_id", 0);


        // Views must be bound before the loader is shown and before any network callback touches
        // them.
        initViews();

        //find back button and on click set onbackpressed methode
        findViewById(R.id.backIcon2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The loading layout stays on until a successful details response arrives.
        progressLayout.setVisibility(View.VISIBLE);
        shimmerFrameLayout.startShimmer();
        // The request is asynchronous, so everything that depends on the listing happens later in
        // showData, called from the callback.
        getArticleDetails();
    }

    /**
     * Fetches the listing by articleId and, on success, replaces articleDetails, article and
     * articleOwner before calling showData. It runs from onCreate and again from onResume after an
     * edit, so showData can execute more than once per screen.
     */
    private void getArticleDetails() {
        new RetrofitFactory().makeApiService()
                .getArticleDetails(articleId)
                .enqueue(new Callback<ArticleDetails>() {
                    @Override
                    public void onResponse(Call<ArticleDetails> call, Response<ArticleDetails> response) {
                        // An unsuccessful HTTP response closes the screen. A transport failure
                        // stops the shimmer and says so.
                        if (response.isSuccessful()) {
                            progressLayout.setVisibility(View.GONE);
                            shimmerFrameLayout.stopShimmer();
                            // All three fields are assigned before showData because it reads each
                            // of them.
                            articleDetails = response.body();
                            article = response.body().getArticle();
                            articleOwner = response.body().getUser();
                            // Compares the stored user id with the owner's id using equals. A
                            // mismatch leaves isMine untouched, so a reload can switch it on but
                            // never off.
                            if (PreferenceUtils.getUserId(getApplicationContext()).equals(articleOwner.getUserId())) {
                                isMine = true;
                            }
                            showData();
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<ArticleDetails> call, Throwable t) {
                        t.printStackTrace();
                        shimmerFrameLayout.stopShimmer();
                        Toast.makeText(getApplicationContext(), R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Posts a chat message from the logged-in user to the listing's owner, with the article id as
     * its subject. It relies on sendMessagePopUpAlert having been built by showSendMessagePopUp,
     * because success dismisses it.
     */
    private void sendMessage(String messageText) {
        showProgressBar("Slanje poruke...");
        ApiService apiService = new RetrofitFactory().makeApiService();
        SendMessageBody sendMessageBody = new SendMessageBody();
        sendMessageBody.setReceiverId(articleOwner.getUserId());
        sendMessageBody.setSenderId(PreferenceUtils.getUserId(getApplicationContext()));
        sendMessageBody.setText(messageText);
        sendMessageBody.setSubjectId(article.getArticleId());
        apiService.sendMessage(sendMessageBody)
                .enqueue(new Callback<ChatMessage>() {
                    @Override
                    public void onResponse(Call<ChatMessage> call, Response<ChatMessage> response) {
                        // The progress overlay is hidden in both callbacks, so it never stays up
                        // after the request ends.
                        hideProgressBar();
                        if (response.isSuccessful()) {
                            // The dialog closes only on success, so after an error the typed text
                            // remains for another try.
                            sendMessagePopUpAlert.dismiss();
                            Toast.makeText(getApplicationContext(), "Poruka poslana", Toast.LENGTH_SHORT).show();
                        } else {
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

    /**
     * Builds a fresh dialog on every call and stores it in the field that sendMessage later
     * dismisses.
     */
    private void showSendMessagePopUp() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ArticleDetailsActivity.this);
        View layout = getLayoutInflater().inflate(R.layout.send_message_popup_view, null);
        EditText sendMessageET = layout.findViewById(R.id.sendMessageET);
        AppCompatButton sendMessageButton = layout.findViewById(R.id.buttonSendMessage);
        AppCompatButton cancelButton = layout.findViewById(R.id.buttonCancel);
        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed before both the check and the send. Text made only of spaces is
                // rejected, and "  hi " is sent as "hi".
                if (sendMessageET.getText().toString().trim().length() > 0) {
                    sendMessage(sendMessageET.getText().toString().trim());
                } else {
                    Toast.makeText(getApplicationContext(), "Unesite poruku", Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessagePopUpAlert.dismiss();
            }
        });
        dialogBuilder.setView(layout);
        sendMessagePopUpAlert = dialogBuilder.create();
        // The transparent window background lets only the inflated layout's own drawing show,
        // instead of the default dialog frame.
        sendMessagePopUpAlert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        sendMessagePopUpAlert.setCancelable(true);
        sendMessagePopUpAlert.show();
    }

    /**
     * Swaps the heart between the liked and unliked look. Only the unliked look applies a tint.
     */
    private void showRedHeart(boolean show) {
        if (show) {
            heartIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_heart_red));
            // The red drawable must lose the tint applied by the other branch, or that filter
            // would recolor it.
            heartIcon.clearColorFilter();
        } else {
            heartIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_heart_white));
            heartIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.navigation_bar_text_color));
        }
    }

    /**
     * Fills the views from article, articleOwner and articleDetails and attaches every listener
     * that needs loaded data. It is called after each successful load.
     */
    private void showData() {

        // The liked state comes only from whether the response carries a like record.
        if (articleDetails.getArticleLike() != null) {
            showRedHeart(true);
        } else {
            showRedHeart(false);
        }

        // The link mask is set before any text is assigned to this view, because TextView applies
        // auto-linking when setText runs. The long description assigned further down therefore
        // gets clickable links.
        longDescTV.setAutoLinkMask(Linkify.ALL);
        longDescTV.setLinksClickable(true);

        // The counter is 1-based. With 5 images it starts as "1/5", and onPageSelected(2) changes
        // it to "3/5".
        viewPagerCounterTV.setText("1/" + Integer.toString(articleDetails.getArticleImages().size()));
        imagesViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                viewPagerCounterTV.setText(Integer.toString(i + 1) + "/" + Integer.toString(articleDetails.getArticleImages().size()));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPagerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrows step one page at a time. ViewPager clamps out-of-range indices, so
                // pressing back on the first page stays there.
                imagesViewPager.setCurrentItem(imagesViewPager.getCurrentItem() - 1, true);
            }
        });
        viewPagerNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagesViewPager.setCurrentItem(imagesViewPager.getCurrentItem() + 1, true);
            }
        });
        // The owner sees the likes counter, the options icon and the edit label on the main
        // button. Other viewers get the send-message label. The completed check further down can
        // hide the options icon again.
        if (isMine) {
            buttonSendMessage.setText("Uredi oglas");
            likesView.setVisibility(View.VISIBLE);
            optionIcon.setVisibility(View.VISIBLE);
        } else {
            buttonSendMessage.setText(R.string.send_message);
            likesView.setVisibility(View.GONE);
            optionIcon.setVisibility(View.GONE);
        }
        buttonSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Which action runs is decided at click time from isMine, so it follows the latest
                // load.
                if (isMine) {
                    //Edit ad
                    editButtonClicked = true;
                    // editButtonClicked is set before the editor starts, so the onResume that runs
                    // on return reloads the edited listing. The editor receives the article, the
                    // full details and an is_edit flag.
                    Intent intent = new Intent(ArticleDetailsActivity.this, AddArticleActivity.class);
                    intent.putExtra("article", article);
                    intent.putExtra("article_details", articleDetails);
                    intent.putExtra("is_edit", true);
                    startActivity(intent);
                } else {
                    // Guests get the guest popup instead of the message dialog.
                    if (PreferenceUtils.isGuest(getApplicationContext())) {
                        Helper.showGuestPopup(ArticleDetailsActivity.this);
                        return;
                    }
                    showSendMessagePopUp();
                }
            }
        });
        articleNameTV.setText(article.getTitle());
        // The description is followed by a blank line and a replacement label with a value. When
        // replacement is on, the value is the article's replacement text if it is non-empty,
        // otherwise one fixed literal. When replacement is off, the value is another fixed
        // literal.
        if (article.getReplacement()) {
            if (article.getReplacementText() != null && article.getReplacementText().length() > 0) {
                articleDescTV.setText(String.format("%s\n\n%s: %s", article.getDescription(), getString(R.string.replacement), article.getReplacementText()));
            } else {
                articleDescTV.setText(String.format("%s\n\n%s: %s", article.getDescription(), getString(R.string.replacement), "DA"));
            }
        } else {
            articleDescTV.setText(String.format("%s\n\n%s: %s", article.getDescription(), getString(R.string.replacement), "NE"));
        }
        locationTV.setText(article.getCity());
        dateTV.setText(Helper.dateStampToDateString(article.getPublishDate()));
        ownerNameTV.setText(articleOwner.getUsername());
        titleTV.setText(article.getTitle());
        viewsTV.setText(Integer.toString(article.getViews()));
        likesTV.setText(Integer.toString(article.getLikes()));
        // Price display depends on sell type. SELL shows the price with its currency, or the
        // negotiable string when the price is null. RENT shows the rent price with a per-period
        // suffix. Every other type shows the monthly payment with a prefix and puts the down
        // payment in the subtitle, which only that branch makes visible.
        if (article.getSellType() == SellType.SELL) {
            priceSubtitleTV.setVisibility(View.GONE);
            if (article.getPrice() != null) {
                priceTV.setText(Helper.formatPriceString(article.getPrice()) + " " + article.getCurrency());
            } else {
                priceTV.setText(R.string.price_negotiable2);
            }
        } else if (article.getSellType() == SellType.RENT) {
            priceSubtitleTV.setVisibility(View.GONE);
            priceTV.setText(Helper.formatPriceString(article.getPriceRent()) + " " + article.getCurrency() + "/dan");
        } else {
            priceSubtitleTV.setVisibility(View.VISIBLE);
            priceTV.setText("od " + Helper.formatPriceString(article.getPriceLeasingMonthlyPayment()) + " " + article.getCurrency() + "/mj");
            priceSubtitleTV.setText("Učešće: " + Helper.formatPriceString(article.getPriceLeasingDownPayment()) + " " + article.getCurrency());
        }

        // A null completed flag counts as not completed. A completed listing hides the options
        // icon even for its owner, overriding the visibility set above. The new badge is updated
        // only for listings that are not completed.
        if (article.getCompleted() != null && article.getCompleted()) {
            completedTV.setVisibility(View.VISIBLE);
            optionIcon.setVisibility(View.GONE);
        } else {
            completedTV.setVisibility(View.GONE);
            if (article.getNew()) {
                newTV.setVisibility(View.VISIBLE);
            } else {
                newTV.setVisibility(View.GONE);
            }
        }

        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares plain text made of a fixed base address followed by the article id.
                ShareCompat.IntentBuilder.from(ArticleDetailsActivity.this)
                        .setType("text/plain")
                        .setChooserTitle("Share article")
                        .setText("https://autoads.example/article" + "/" + Integer.toString(article.getArticleId()))
                        .startChooser();
            }
        });
        // Glide shows the same placeholder both while the owner image loads and when loading
        // fails.
        Glide.with(getApplicationContext()).load(articleOwner.getProfileImageUrl()).placeholder(R.drawable.ic_user_placeholder).error(R.drawable.ic_user_placeholder).into(ownerImage);

        // URLs are collected in the response's image order. The same list feeds both the pager and
        // the full-screen viewer, so their positions match.
        List<String> images = new ArrayList<>();

        for (ArticleImage image : articleDetails.getArticleImages()) {
            images.add(image.getImageUrl());
        }
        MyCustomPagerAdapter imagesAdapter = new MyCustomPagerAdapter(getApplicationContext(), images, R.layout.image_viewpager_layout);
        imagesAdapter.setListener(new CustomClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(ArticleDetailsActivity.this, ImagesFullScreen.class);
                // The viewer opens at the pager's current item, not at the position passed to
                // onItemClick. The cast is valid because images was created as an ArrayList.
                intent.putExtra("position", imagesViewPager.getCurrentItem());
                intent.putStringArrayListExtra("images", (ArrayList<String>) images);
                startActivity(intent);
            }
        });
        imagesViewPager.setAdapter(imagesAdapter);

        // Kilometers are widened to double so the price formatter can group the digits.
        kilometersTV.setText(Helper.formatPriceString((double) article.getKilometers()) + " km");
        // Horsepower is kW × 1.36 plus 0.49, then truncated by the int cast. 100 kW gives 136.49
        // and prints "100 kW (136 KS)", while 74 kW gives 101.13 and prints 101.
        kilowatsTV.setText(String.format("%d kW (%d KS)", article.getKilowats(), (int) (article.getKilowats() * 1.36 + 0.49)));
        fuelTV.setText(article.getFuelType().getHumanName(getApplicationContext()));
        transmissionTV.setText(article.getTransmisionType().getHumanName());
        yearTV.setText(Integer.toString(article.getProductionYear()));

        int engineSize = article.getEngineSize();

        // Sizes above 1000 print as litres with one decimal and no unit, so 1998 becomes 2.0, with
        // the decimal separator taken from the default locale. Exactly 1000 falls to the else
        // branch and prints "1000 ccm".
        if (engineSize > 1000) {
            engineSizeTV.setText(String.format("%.1f", engineSize / 1000.0f));
        } else {
            engineSizeTV.setText(String.format("%d ccm", engineSize));
        }


        // Rows are added in display order. The adapter shows this list as built.
        List<KeyValue> keyValues = new ArrayList<>();
        keyValues.add(new KeyValue(getString(R.string.brand), article.getBrand()));
        keyValues.add(new KeyValue(getString(R.string.model), article.getModel()));
        keyValues.add(new KeyValue(getString(R.string.drive_type), article.getDriveType().getHumanName()));
        keyValues.add(new KeyValue(getString(R.string.vehicle_shape_type), article.getVehicleShapeType().getHumanName()));

        // Motorcycles skip the doors and climate rows. Every other row is always added.
        if (article.getVehicleType() != VehicleType.MOTORCYCLE) {
            keyValues.add(new KeyValue(getString(R.string.doors_type), article.getDoorsType().getHumanName()));
        }
        // The wheel size gets two apostrophes appended, so 17 is shown as 17''.
        keyValues.add(new KeyValue(getString(R.string.wheels_size), String.format("%d''", article.getWheelSize())));
        if (article.getVehicleType() != VehicleType.MOTORCYCLE) {
            keyValues.add(new KeyValue(getString(R.string.climate), article.getAirConditionType().getHumanName()));
        }
        keyValues.add(new KeyValue(getString(R.string.additional_tires), article.getTireType().getHumanName()));
        keyValues.add(new KeyValue(getString(R.string.color), article.getColor()));
        keyValues.add(new KeyValue(getString(R.string.registered), article.getRegistered()));
        keyValues.add(new KeyValue(getString(R.string.abs), article.getAbs()));
        keyValues.add(new KeyValue(getString(R.string.esp), article.getEsp()));
        keyValues.add(new KeyValue(getString(R.string.electric_mirrors), article.getElectricMirrors()));
        keyValues.add(new KeyValue(getString(R.string.electric_windows), article.getElectricWindows()));
        keyValues.add(new KeyValue(getString(R.string.start_stop), article.getHasStartStop()));
        keyValues.add(new KeyValue(getString(R.string.service_book), article.getHasServiceBook()));
        keyValues.add(new KeyValue(getString(R.string.airbag), article.getAirbag()));
        keyValues.add(new KeyValue(getString(R.string.servo), article.getServo()));
        keyValues.add(new KeyValue(getString(R.string.tempomat), article.getTempomat()));
        keyValues.add(new KeyValue(getString(R.string.central_lock), article.getCentralLock()));
        keyValues.add(new KeyValue(getString(R.string.distance_lock), article.getDistanceLock()));
        keyValues.add(new KeyValue(getString(R.string.navigation), article.getNavigation()));
        keyValues.add(new KeyValue(getString(R.string.touch_screen), article.getTouchScreen()));
        keyValues.add(new KeyValue(getString(R.string.virtual_cockpit), article.getVirtualCockpit()));
        keyValues.add(new KeyValue(getString(R.string.tempomat), article.getTempomat()));
        keyValues.add(new KeyValue(getString(R.string.leader_interior), article.getLeaderInterior()));
        keyValues.add(new KeyValue(getString(R.string.alarm), article.getAlarm()));
        keyValues.add(new KeyValue(getString(R.string.mechanical_protection), article.getMechanicalProtection()));
        keyValues.add(new KeyValue(getString(R.string.electrical_protection), article.getElectricalProtection()));
        keyValues.add(new KeyValue(getString(R.string.turbo), article.getTurbo()));
        keyValues.add(new KeyValue(getString(R.string.metallic_color), article.getMetalic()));
        keyValues.add(new KeyValue(getString(R.string.alu_wheels), article.getAluWheels()));
        keyValues.add(new KeyValue(getString(R.string.mf_steering_wheel), article.getMfSteeringWheel()));
        keyValues.add(new KeyValue(getString(R.string.tax_paid), article.getTaxPaid()));
        keyValues.add(new KeyValue(getString(R.string.isofix), article.getIsofix()));
        specificationsListView.setAdapter(new SpecificationsRecyclerViewAdapter(getApplicationContext(), keyValues));

        // backIcon is wired only after a load, unlike backIcon2, which works from onCreate while
        // the listing is still loading.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        heartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are stopped before any request. Like or unlike is chosen from
                // articleLike, not from the icon, and articleLike changes only after a successful
                // response.
                if (PreferenceUtils.isGuest(getApplicationContext())) {
                    Helper.showGuestPopup(ArticleDetailsActivity.this);
                    return;
                }
                if (articleDetails.getArticleLike() == null) {
                    likeArticle();
                } else {
                    dislikeArticle();
                }
            }
        });
        optionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sold articles open no menu; a null completed flag counts as not sold.
                if(articleDetails.getArticle().getCompleted() != null && articleDetails.getArticle().getCompleted())return;

                // creating a popup menu
                PopupMenu popup = new PopupMenu(ArticleDetailsActivity.this, optionIcon);
                // The owner and other users get different menu resources. The handler below reacts
                // only to the buy and complete item ids.
                if (isMine) {
                    popup.getMenuInflater().inflate(R.menu.owner_article_popup_menu, popup.getMenu());
                } else {
                    popup.getMenuInflater().inflate(R.menu.user_article_popup_menu, popup.getMenu());
                }
                // menu item click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        int itemId = item.getItemId();
                        if (itemId == R.id.buy) {
                            // Handle Buy click
                            requestBuyArticle();
                        } else if (itemId == R.id.complete) {
                            completeArticle();
                        }
                        // Returning true marks every click as handled, including items with no
                        // branch here.
                        return true;
                    }
                });
                // show the popup menu
                popup.show();
            }
        });

        // Leasing and rent listings reuse completedTV as a badge. Because these checks run after
        // the completed block, they replace its text and make it visible whatever the sold state.
        if (article.getSellType().equals(SellType.LEASING)) {
            completedTV.setVisibility(View.VISIBLE);
            completedTV.setText(R.string.leasing);
        }

        if (article.getSellType().equals(SellType.RENT)) {
            completedTV.setVisibility(View.VISIBLE);
            completedTV.setText(R.string.rent);
        }

        // A null or empty long description leaves the view's existing text untouched.
        if (article.getLongDescription() != null && article.getLongDescription().length() > 0) {
            longDescTV.setText(article.getLongDescription());
        }

        // Accept and decline call the buy-request endpoints for articleId.
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accepteRquestBuyArticle();
            }
        });
        buttonDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                declineRquestBuyArticle();
            }
        });

        // The in-app review flow is requested only when the stored count equals 7 at this point.
        // The count is then incremented and saved, so a stored 7 triggers once and becomes 8.
        // Every showData call counts, including reloads after editing.
        Integer sessions = PreferenceUtils.getSessions(getApplicationContext());
        if (sessions == 7) {
            ReviewManager manager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(reviewInfoTask -> {
                if (reviewInfoTask.isSuccessful()) {
                    // The review flow launches only if the info request succeeded. The empty
                    // completion listener ignores the outcome.
                    Task<Void> flow = manager.launchReviewFlow(this, reviewInfoTask.getResult());
                    flow.addOnCompleteListener(task -> {

                    });
                }
            });
        }
        sessions++;
        PreferenceUtils.setSessions(getApplicationContext(), sessions);

        // Shuffles the ad list in place and shows its first entry. The click handler reads index 0
        // at click time, which is the ad on screen until a new load replaces articleDetails. A
        // missing or empty list hides the ad view instead.
        if (articleDetails.getAdsData() != null && articleDetails.getAdsData().size() > 0) {
            Collections.shuffle(articleDetails.getAdsData());
            Glide.with(this).load(articleDetails.getAdsData().get(0).getImageUrl()).into(adImageView);
            adImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(articleDetails.getAdsData().get(0).getLink())));
                }
            });

        } else {
            adImageView.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the red heart before the request completes. On success the returned like is stored in
     * articleDetails, so the next tap unlikes. Failures are ignored, leaving the icon red while
     * articleLike is unchanged.
     */
    void likeArticle() {
        showRedHeart(true);
        new RetrofitFactory()
                .makeApiService()
                .likeArticle(article.getArticleId())
                .enqueue(new Callback<ArticleLike>() {
                    @Override
                    public void onResponse(Call<ArticleLike> call, Response<ArticleLike> response) {
                        if (response.isSuccessful()) {
                            articleDetails.setArticleLike(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<ArticleLike> call, Throwable t) {

                    }
                });
    }

    /**
     * Mirror of likeArticle. The heart turns white at once, and the like record is cleared only on
     * success, so the next tap likes again.
     */
    void dislikeArticle() {
        showRedHeart(false);
        new RetrofitFactory()
                .makeApiService()
                .removeLikeArticle(article.getArticleId())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            articleDetails.setArticleLike(null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }

    /**
     * Asks for confirmation, then marks the listing sold using articleId. On success the sold text
     * appears in completedTV. The neutral button has a null listener, so it only closes the
     * dialog.
     */
    private void completeArticle() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.complete_purchase_title)
                .setMessage(R.string.complete_purchase_message)
                .setPositiveButton(R.string.mark_as_sold, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressBar(getString(R.string.completing_purchase));
                        new RetrofitFactory().makeApiService()
                                .completeArticle(articleId)
                                .enqueue(new Callback<Article>() {
                                    @Override
                                    public void onResponse(Call<Article> call, Response<Article> response) {
                                        if (response.isSuccessful()) {
                                            Toast.makeText(getApplicationContext(), R.string.article_is_sold, Toast.LENGTH_SHORT).show();
                                            // The progress overlay is hidden in all three
                                            // outcomes.
                                            completedTV.setVisibility(View.VISIBLE);
                                            completedTV.setText(getString(R.string.sold));
                                            hideProgressBar();
                                        } else {
                                            hideProgressBar();
                                            Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Article> call, Throwable t) {
                                        hideProgressBar();
                                        Toast.makeText(getApplicationContext(), R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
                                    }
                                });

                    }
                })
                .setNeutralButton(R.string.dont_sold, null)
                .show();
    }

    /**
     * Asks for confirmation, deletes the listing by articleId and, on success, leaves the screen.
     * Errors and network failures keep the screen open with a toast.
     */
    private void deleteArticle() {
        new AlertDialog.Builder(this)
                .setTitle("Brisanje artikla")
                .setMessage("Da li se želite da obrišete artikal?")
                .setPositiveButton("Obriši artikal", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressBar("Brisanje u toku...");
                        new RetrofitFactory().makeApiService()
                                .deleteArticle(articleId)
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        if (response.isSuccessful()) {
                                            hideProgressBar();
                                            Toast.makeText(getApplicationContext(), "Artikal je obrisan", Toast.LENGTH_SHORT).show();
                                            // Going back after a successful delete avoids showing
                                            // a listing that no longer exists on the server.
                                            onBackPressed();
                                        } else {
                                            hideProgressBar();
                                            Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        hideProgressBar();
                                        Toast.makeText(getApplicationContext(), R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
                                    }
                                });

                    }
                })
                .setNeutralButton("Odustani", null)
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when the owner opened the editor. The first onResume after creation sees
        // both flags false and does nothing.
        if (isMine && editButtonClicked) {
            editButtonClicked = false;
            getArticleDetails();
        }
    }

    /**
     * Sends a buy request for articleId. Only a successful response gives feedback, and errors and
     * failures stay silent.
     */
    private void requestBuyArticle() {
        new RetrofitFactory().makeApiService().requestBuyArticle(articleId).enqueue(new Callback<Article>() {
            @Override
            public void onResponse(Call<Article> call, Response<Article> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "Article buy requested", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Article> call, Throwable t) {

            }
        });
    }

    /**
     * Accepts a pending buy request. No view changes; success only shows a toast.
     */
    private void accepteRquestBuyArticle() {
        new RetrofitFactory().makeApiService().acceptRequestBuyArticle(articleId).enqueue(new Callback<Article>() {
            @Override
            public void onResponse(Call<Article> call, Response<Article> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "Article sold", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Article> call, Throwable t) {

            }
        });
    }

    /**
     * Declines a pending buy request. Like accept, it only toasts on success and ignores errors.
     */
    private void declineRquestBuyArticle() {
        new RetrofitFactory().makeApiService().declineRequestBuyArticle(articleId).enqueue(new Callback<Article>() {
            @Override
            public void onResponse(Call<Article> call, Response<Article> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "Article requect declined", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Article> call, Throwable t) {

            }
        });
    }

    /**
     * Binds every view once. The listeners attached here need no loaded data, except the profile
     * clicks, which read articleOwner when tapped.
     */
    private void initViews() {
        shimmerFrameLayout = findViewById(R.id.shimmer_view_container);
        progressLayout = findViewById(R.id.progressLayout);
        articleNameTV = findViewById(R.id.articleNameTV);
        articleDescTV = findViewById(R.id.articleDescTV);
        priceTV = findViewById(R.id.priceTV);
        priceSubtitleTV = findViewById(R.id.priceSubtitleTV);
        locationTV = findViewById(R.id.locationTV);
        dateTV = findViewById(R.id.dateTV);
        buttonSpecs = findViewById(R.id.buttonSpecs);
        buttonLongDesc = findViewById(R.id.buttonLongDesc);
        longDescTV = findViewById(R.id.longDescTV);
        imagesViewPager = findViewById(R.id.imagesViewPager);
        titleTV = findViewById(R.id.titleTV);
        viewPagerCounterTV = findViewById(R.id.viewPagerCounterTV);
        viewPagerBack = findViewById(R.id.viewPagerBack);
        viewPagerNext = findViewById(R.id.viewPagerNext);
        specificationsListView = findViewById(R.id.specificationsListView);
        ownerNameTV = findViewById(R.id.ownerNameTV);
        buttonSendMessage = findViewById(R.id.buttonSendMessage);
        heartIcon = findViewById(R.id.heartIcon);
        backIcon = findViewById(R.id.backIcon);
        ownerImage = findViewById(R.id.ownerImage);
        shareIcon = findViewById(R.id.shareIcon);
        optionIcon = findViewById(R.id.optionIcon);
        buttonAccept = findViewById(R.id.buttonAccept);
        buttonDecline = findViewById(R.id.buttonDecline);
        buyRequest = findViewById(R.id.buyRequest);
        completedTV = findViewById(R.id.completedTV);
        newTV = findViewById(R.id.newTV);
        buyerTV = findViewById(R.id.buyerTV);

        viewsTV = findViewById(R.id.viewsTV);
        likesTV = findViewById(R.id.likesTV);
        likesView = findViewById(R.id.likesView);
        adImageView = findViewById(R.id.adImageView);
        kilowatsTV = findViewById(R.id.kilowatsTV);
        yearTV = findViewById(R.id.yearTV);
        fuelTV = findViewById(R.id.fuelTV);
        kilometersTV = findViewById(R.id.kilometersTV);
        transmissionTV = findViewById(R.id.transmissionTV);
        engineSizeTV = findViewById(R.id.engineSizeTV);

        // Both owner controls open the profile, and both need articleOwner and articleDetails from
        // a successful load.
        ownerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });
        ownerNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });
        // The two buttons act as a segmented control. The tapped one gets the active background,
        // the other's background is cleared, and only its content view is shown.
        buttonSpecs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSpecs.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.segmented_control_active_item_background));
                buttonLongDesc.setBackground(null);
                longDescTV.setVisibility(View.GONE);
                specificationsListView.setVisibility(View.VISIBLE);
            }
        });
        buttonLongDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonLongDesc.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.segmented_control_active_item_background));
                buttonSpecs.setBackground(null);
                longDescTV.setVisibility(View.VISIBLE);
                specificationsListView.setVisibility(View.GONE);
            }
        });
        // Starts with the unliked heart until showData reads the real like state.
        showRedHeart(false);
    }

    /**
     * Routes by owner type. Personal users open by the owner's user id. Companies open by the
     * listing's company id: the dealer screen for DEALER, and the service-shop screen for any
     * other company type.
     */
    private void openProfile() {

        if (articleOwner.getUserType() == UserType.PERSONAL_USER) {
            Intent intent = new Intent(ArticleDetailsActivity.this, UserProfileActivity.class);
            intent.putExtra("user_id", articleOwner.getUserId().longValue());
            startActivity(intent);
        } else {
            if (articleOwner.getCompanyType() == CompanyType.DEALER) {
                Intent intent = new Intent(ArticleDetailsActivity.this, DealerProfileActivity.class);
                intent.putExtra("dealer_id", articleDetails.getArticle().getCompanyId().longValue());
                startActivity(intent);
            } else {
                Intent intent = new Intent(ArticleDetailsActivity.this, ServiceShopDetailsActivity.class);
                intent.putExtra("service_id", articleDetails.getArticle().getCompanyId().longValue());
                startActivity(intent);
            }
        }
    }
}
