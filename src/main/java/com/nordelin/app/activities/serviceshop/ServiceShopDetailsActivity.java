/*
 * Loads one service shop by the "service_id" extra and fills a details screen with its name,
 * description, city, contacts, owner, image pager and category list. onCreate shows a shimmer
 * overlay and starts the request. On success, the callback stores serviceShopDetails, serviceShop
 * and shopOwner, and showData() reads them to fill the views. The contact listeners registered in
 * initViews also read serviceShop when clicked, and it is only set once the details arrive. The
 * main button works two ways. When the stored shop id matches this shop, it opens
 * AddServiceActivity in edit mode. Otherwise it opens a dialog whose text sendMessage() posts to
 * the shop owner.
 */
package com.nordelin.app.activities.serviceshop;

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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.nordelin.app.R;
import com.nordelin.app.activities.helper.BaseActivity;
import com.nordelin.app.activities.helper.ImagesFullScreen;
import com.nordelin.app.adapters.MyCustomPagerAdapter;
import com.nordelin.app.adapters.SpecificationsRecyclerViewAdapter;
import com.nordelin.app.adapters.interfaces.CustomClickListener;
import com.nordelin.app.models.KeyValue;
import com.nordelin.app.models.User;
import com.nordelin.app.models.article.ArticleImage;
import com.nordelin.app.models.chat.ChatMessage;
import com.nordelin.app.models.requests.AddServiceShopBody;
import com.nordelin.app.models.requests.SendMessageBody;
import com.nordelin.app.models.service.ServiceShop;
import com.nordelin.app.models.service.ServiceShopDetails;
import com.nordelin.app.models.service.ServiceShopItem;
import com.nordelin.app.network.ApiService;
import com.nordelin.app.network.RetrofitFactory;
import com.nordelin.app.util.Helper;
import com.nordelin.app.util.PreferenceUtils;
import com.facebook.shimmer.ShimmerFrameLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServiceShopDetailsActivity extends BaseActivity {

    /**
     * Holds the full response. The image list and categories are read from here, while serviceShop
     * and shopOwner hold its two nested parts.
     */
    ServiceShopDetails serviceShopDetails;
    ServiceShop serviceShop;
    TextView serviceNameTV, descTV, locationTV, openMapTV,
            emailTV, phoneTV, webTV;
    /**
     * Defaults to 0 until onCreate reads the extra. A missing extra also yields 0, which is then
     * sent as the id.
     */
    Long serviceId = 0L;
    ViewPager imagesViewPager;
    RecyclerView specificationsListView;
    TextView viewPagerCounterTV, titleTV;
    AppCompatImageView viewPagerBack, viewPagerNext, heartIcon, backIcon,
            facebookImage, instagramImage;
    AppCompatButton buttonSendMessage;
    TextView ownerNameTV;
    CircleImageView ownerImage;
    LinearLayout socialView, emailView, phoneView, webView;
    User shopOwner;
    ShimmerFrameLayout shimmerFrameLayout;
    RelativeLayout progressLayout;

    /**
     * Set by showSendMessagePopUp() each time the dialog opens. sendMessage() dismisses this
     * instance after a successful send.
     */
    AlertDialog sendMessagePopUpAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_shop_details);
        // Must be read before getServiceShopDetails() runs, because the request uses this id.
        serviceId = getIntent().getLongExtra("service_id", 0l);
        initViews();
        // The loading overlay stays until a successful response. An unsuccessful response or a
        // failure stops the shimmer and shows a toast, and the overlay's back icon leaves the screen.
        progressLayout.setVisibility(View.VISIBLE);
        shimmerFrameLayout.startShimmer();
        getServiceShopDetails();
    }


    private void getServiceShopDetails(){

        new RetrofitFactory().makeApiService().getServiceShopDetails(serviceId).enqueue(new Callback<ServiceShopDetails>() {
            @Override
            public void onResponse(Call<ServiceShopDetails> call, Response<ServiceShopDetails> response) {

                if (response.isSuccessful()) {
                    // The overlay is hidden only on this branch. The other two branches stop the
                    // shimmer but leave the layout visible.
                    progressLayout.setVisibility(View.GONE);
                    shimmerFrameLayout.stopShimmer();
                    serviceShopDetails = response.body();
                    // showData() reads serviceShop and shopOwner, so both are set before it is
                    // called.
                    serviceShop = response.body().getServiceShop();
                    shopOwner = response.body().getUser();
                    showData();
                } else {
                    shimmerFrameLayout.stopShimmer();
                    Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ServiceShopDetails> call, Throwable t) {
                shimmerFrameLayout.stopShimmer();
                // Shows the throwable's own message rather than a fixed string resource.
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }


    private void showData() {

        // Starts the counter at the first page. With three images it reads "1/3", and selecting
        // page index 1 later makes onPageSelected write "2/3".
        viewPagerCounterTV.setText("1/" + Integer.toString(serviceShopDetails.getServiceImages().size()));

        imagesViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                viewPagerCounterTV.setText(Integer.toString(i + 1) + "/" +
                        Integer.toString(serviceShopDetails.getServiceImages().size()));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        viewPagerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps the target index to its page range, so pressing back on the
                // first page stays at page 0, and pressing next on the last page stays there too.
                imagesViewPager.setCurrentItem(imagesViewPager.getCurrentItem() - 1, true);
            }
        });

        viewPagerNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagesViewPager.setCurrentItem(imagesViewPager.getCurrentItem() + 1, true);
            }
        });

        // Compares int values: the stored id is an Integer and the shop's id a Long, which ==
        // cannot compare.
        boolean isMine = PreferenceUtils.getServiceShopId(getApplicationContext()).intValue()== serviceShop.getServiceId().intValue();

        // isMine is computed once here. Both the label and the click branch below use this same
        // value.
        if (isMine) buttonSendMessage.setText(R.string.edit_profile);
        else buttonSendMessage.setText(R.string.send_message);

        buttonSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isMine) {

                    // Builds the edit body from the loaded shop and its current images, so
                    // AddServiceActivity starts with the existing data, and "is_edit" tells it
                    // this is an edit.
                    AddServiceShopBody addServiceShopBody = new AddServiceShopBody();
                    addServiceShopBody.setServiceShop(serviceShopDetails.getServiceShop());
                    addServiceShopBody.setImages(serviceShopDetails.getServiceImages());
                    Intent intent = new Intent(ServiceShopDetailsActivity.this, AddServiceActivity.class);
                    intent.putExtra("is_edit", true);
                    intent.putExtra("service", addServiceShopBody);
                    startActivity(intent);

                } else {
                    // Guests get the guest popup instead of the message dialog, so sendMessage()
                    // is reached only by signed-in users.
                    if (PreferenceUtils.isGuest(getApplicationContext())) {
                        Helper.showGuestPopup(ServiceShopDetailsActivity.this);
                        return;
                    }
                    showSendMessagePopUp();
                }

            }
        });

        serviceNameTV.setText(serviceShop.getServiceName());
        descTV.setText(serviceShop.getDescription());
        locationTV.setText(serviceShop.getCity());
        ownerNameTV.setText(shopOwner.getUsername());
        titleTV.setText(serviceShop.getServiceName());
        emailTV.setText(serviceShop.getContactEmail());
        phoneTV.setText(serviceShop.getPhone());

        // A null or whitespace-only web address shows the "not added" text instead of a blank
        // field.
        if (serviceShop.getWeb() != null &&
                serviceShop.getWeb().trim().length() > 0) {
            webTV.setText(serviceShop.getWeb());
        } else {
            webTV.setText(R.string.not_added);
        }

        // The social icons are shown only when the handle is non-blank, so their click handlers
        // run only for shops that have a value.
        if (serviceShop.getFacebook() != null && serviceShop.getFacebook().trim().length() > 0) {
            facebookImage.setVisibility(View.VISIBLE);
        } else
            facebookImage.setVisibility(View.GONE);

        if (serviceShop.getInstagram() != null && serviceShop.getInstagram().trim().length() > 0) {
            instagramImage.setVisibility(View.VISIBLE);
        } else
            instagramImage.setVisibility(View.GONE);

        // The placeholder covers the loading time and the error covers a failed or missing URL, so
        // the avatar is never empty.
        Glide.with(getApplicationContext()).load(shopOwner.getProfileImageUrl())
                .placeholder(R.drawable.ic_user_placeholder)
                .error(R.drawable.ic_user_placeholder)
                .into(ownerImage);

        // Collects the image URLs in the server's order. Built as an ArrayList, so the cast at the
        // full-screen intent below holds.
        List<String> images = new ArrayList<>();

        for (ArticleImage articleImage : serviceShopDetails.getServiceImages()) {
            images.add(articleImage.getImageUrl());
        }

        MyCustomPagerAdapter myCustomPagerAdapter = new
                MyCustomPagerAdapter(getApplicationContext(), images, R.layout.image_viewpager_layout);

        myCustomPagerAdapter.setListener(new CustomClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(ServiceShopDetailsActivity.this, ImagesFullScreen.class);
                // Passes the pager's current page rather than the clicked position. The
                // full-screen viewer opens on the page being shown.
                intent.putExtra("position", imagesViewPager.getCurrentItem());
                intent.putStringArrayListExtra("images", (ArrayList<String>) images);
                startActivity(intent);
            }
        });

        imagesViewPager.setAdapter(myCustomPagerAdapter);

        List<KeyValue> specifications = new ArrayList<>();

        // Each category name becomes a KeyValue with the flag true, which
        // SpecificationsRecyclerViewAdapter receives for every row.
        for (ServiceShopItem value : serviceShopDetails.getCategories()) {

            specifications.add(new KeyValue(value.getName(),true));

        }

        SpecificationsRecyclerViewAdapter specificationsRecyclerViewAdapter = new
                SpecificationsRecyclerViewAdapter(getApplicationContext(), specifications);

        specificationsListView.setAdapter(specificationsRecyclerViewAdapter);


        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        openMapTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a geo URI that centres on the shop and labels a pin with its name. For
                // example, latitude 10.5, longitude 20.25 and name Shop give
                // "geo:10.5,20.25?q=(Shop)@10.5,20.25".
                Uri uri = Uri.parse("geo:" + serviceShop.getLatitude() + "," + serviceShop.getLongitude()
                        + "?q=(" + serviceShop.getServiceName() + ")@"
                        + serviceShop.getLatitude() + "," + serviceShop.getLongitude());
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

    }


    private void sendMessage(String message){

        // The progress bar is hidden in both callbacks, so it closes whether the send succeeds, is
        // rejected or fails.
        showProgressBar(getString(R.string.sending_message));

        ApiService apiService = new RetrofitFactory().makeApiService();

        SendMessageBody sendMessageBody = new SendMessageBody();
        // The receiver is the shop's owner from the response, and the sender is the user id stored
        // in preferences.
        sendMessageBody.setReceiverId(shopOwner.getUserId());
        sendMessageBody.setSenderId(PreferenceUtils.getUserId(getApplicationContext()));
        sendMessageBody.setText(message);

        apiService.sendMessage(sendMessageBody).enqueue(new Callback<ChatMessage>() {
            @Override
            public void onResponse(Call<ChatMessage> call, Response<ChatMessage> response) {
                hideProgressBar();
                if (response.isSuccessful()) {

                    // The dialog closes only on success. After a rejection or failure it stays
                    // open with the text, so the user can retry.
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

    private void showSendMessagePopUp() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ServiceShopDetailsActivity.this);
        // Inflates a new view each time, so every opening starts with an empty message field.
        View sendMessagePopUp = getLayoutInflater().inflate(R.layout.send_message_popup_view, null);
        EditText messageET = sendMessagePopUp.findViewById(R.id.sendMessageET);
        AppCompatButton buttonSendMessage = sendMessagePopUp.findViewById(R.id.buttonSendMessage);
        AppCompatButton buttonCancel = sendMessagePopUp.findViewById(R.id.buttonCancel);
        buttonSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before both the check and the send, so input of only spaces
                // counts as empty and triggers the prompt toast.
                if (messageET.getText().toString().trim().length() > 0)
                    sendMessage(messageET.getText().toString().trim());
                else Toast.makeText(getApplicationContext(), R.string.enter_your_message,
                        Toast.LENGTH_SHORT).show();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessagePopUpAlert.dismiss();
            }
        });
        dialogBuilder.setView(sendMessagePopUp);
        sendMessagePopUpAlert = dialogBuilder.create();
        // The transparent window background lets the inflated layout's own background and shape
        // show instead of the default dialog frame.
        sendMessagePopUpAlert.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT
        ));
        sendMessagePopUpAlert.setCancelable(true);
        sendMessagePopUpAlert.show();
    }

    /**
     * Binds every view and registers the contact handlers. It runs from onCreate before the
     * request starts, so the handlers exist before serviceShop is set.
     */
    private void initViews() {

        serviceNameTV = findViewById(R.id.serviceNameTV);
        descTV = findViewById(R.id.descTV);
        openMapTV = findViewById(R.id.openMapTV);
        locationTV = findViewById(R.id.locationTV);
        imagesViewPager = findViewById(R.id.imagesViewPager);
        titleTV = findViewById(R.id.titleTV);
        viewPagerCounterTV = findViewById(R.id.viewPagerCounterTV);
        viewPagerBack = findViewById(R.id.viewPagerBack);
        viewPagerNext = findViewById(R.id.viewPagerNext);
        specificationsListView = findViewById(R.id.servicesRecyclerView);
        ownerNameTV = findViewById(R.id.ownerNameTV);
        buttonSendMessage = findViewById(R.id.buttonSendMessage);
        heartIcon = findViewById(R.id.heartIcon);
        backIcon = findViewById(R.id.backIcon);
        ownerImage = findViewById(R.id.ownerImage);
        emailTV = findViewById(R.id.emailTV);
        phoneTV = findViewById(R.id.phoneTV);
        webTV = findViewById(R.id.webTV);
        facebookImage = findViewById(R.id.facebookImage);
        instagramImage = findViewById(R.id.instagramImage);
        shimmerFrameLayout = findViewById(R.id.shimmer_view_container);
        progressLayout = findViewById(R.id.progressLayout);
        webView = findViewById(R.id.webView);
        socialView = findViewById(R.id.socialView);
        emailView = findViewById(R.id.emailView);
        phoneView = findViewById(R.id.phoneView);

        // This back icon sits on the loading overlay and is wired here, while backIcon's handler
        // is only set in showData() after a successful load.
        findViewById(R.id.backIcon2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        facebookImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(serviceShop.getFacebook()));
                    startActivity(facebookIntent);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        instagramImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Treats the stored Instagram value as a handle and appends it to the
                    // Instagram base address, so a value of "shopname" opens that profile path.
                    Intent instagramIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.instagram.com/" + serviceShop.getInstagram()));
                    startActivity(instagramIntent);
                }
                catch (Exception e){

                }

            }
        });

        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_SENDTO with a mailto URI targets email apps only. Any exception, such
                    // as having no app to handle it, is swallowed.
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO,
                            Uri.parse("mailto:" + serviceShop.getContactEmail()));
                    startActivity(emailIntent);
                }
                catch (Exception e){ }

            }
        });

        webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (serviceShop.getWeb() != null &&
                            serviceShop.getWeb().trim().length() > 0) {
                        String webBuffer = serviceShop.getWeb();
                        if (!webBuffer.contains("://")) {
                            if (webBuffer.contains("www.")) {
                                webBuffer = "https://" + webBuffer;
                            } else {
                                webBuffer = "https://www." + webBuffer;
                            }
                        }
                        Intent homeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webBuffer));
                        startActivity(homeIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (serviceShop.getPhone() != null && serviceShop.getPhone().length() > 0) {

                    try {
                        String phone = serviceShop.getPhone();
                        // ACTION_DIAL opens the dialer with the number filled in but places no
                        // call. Uri.fromParts encodes the number as the tel scheme-specific part.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
                        startActivity(intent);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        });

    }
}
