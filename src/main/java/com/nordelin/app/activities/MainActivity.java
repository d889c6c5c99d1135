/*
 * Runs the app's main screen: a five-page pager switched only by a bottom navigation bar, plus a
 * side drawer of account and app actions. On creation it wires both, then either fetches the
 * signed-in user's details or registers a guest, depending on the stored guest flag. While resumed
 * it listens on the default event bus, refreshes the chat badge from the stored unread
 * conversation ids, and routes push-notification extras and incoming deep links to detail screens.
 * Logging out clears the stored session values and restarts the task at the splash screen.
 */
package com.nordelin.app.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.nordelin.app.BuildConfig;
import com.nordelin.app.R;
import com.nordelin.app.activities.addarticle.AddArticleActivity;
import com.nordelin.app.activities.articles.ArticleDetailsActivity;
import com.nordelin.app.activities.articles.ArticleListActivity;
import com.nordelin.app.activities.createaccount.LoginActivity;
import com.nordelin.app.activities.createaccount.SplashActivity;
import com.nordelin.app.activities.helper.BaseActivity;
import com.nordelin.app.activities.user.MyProfileActivity;
import com.nordelin.app.adapters.CustomDrawerAdapter;
import com.nordelin.app.fragments.ArticlesFragment;
import com.nordelin.app.fragments.ChatFragment;
import com.nordelin.app.fragments.DealersFragment;
import com.nordelin.app.fragments.ForumFragment;
import com.nordelin.app.fragments.ServicesFragment;
import com.nordelin.app.models.Guest;
import com.nordelin.app.models.forum.Forum;
import com.nordelin.app.models.helper.DrawerItem;
import com.nordelin.app.models.helper.MessageEventBus;
import com.nordelin.app.models.requests.AddGuestBody;
import com.nordelin.app.models.response.ArticleDetails;
import com.nordelin.app.models.response.UserDetails;
import com.nordelin.app.network.ApiService;
import com.nordelin.app.network.RetrofitFactory;
import com.nordelin.app.util.Helper;
import com.nordelin.app.util.PreferenceUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every view field is looked up in onCreate and only used after that, by the listeners and the
 * lifecycle methods.
 */
public class MainActivity extends BaseActivity {

    BottomNavigationView bottomNavigationView;
    ViewPager2 viewPager;
    /**
     * Page indexes of this adapter are what the bottom bar listener and onBackPressed pass to
     * setCurrentItem.
     */
    ScreenSlidePagerAdapter pagerAdapter;

    DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    CustomDrawerAdapter customDrawerAdapter;
    /**
     * Positions in this list are the positions the drawer click handler switches on, so reordering
     * entries changes which action each row runs.
     */
    List<DrawerItem> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which would otherwise return null.
        setContentView(R.layout.activity_main);

        viewPager = findViewById(R.id.viewPager);
        bottomNavigationView = findViewById(R.id.nav_view);

        pagerAdapter = new ScreenSlidePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // Starts on page 0, the articles page, without a scroll animation.
        viewPager.setCurrentItem(0, false);
        // Swiping is disabled so the page changes only through the bottom bar or onBackPressed,
        // which keeps the bar's checked item and the visible page in step.
        viewPager.setUserInputEnabled(false);

        // With five pages in total, a limit of 5 on each side keeps every page's fragment created
        // and retained, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(5);

        // Checks the first menu item to match the page selected above.
        bottomNavigationView.getMenu().getItem(0).setChecked(true);

        bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Menu ids map to page indexes that must match createFragment, not the menu order:
                // dealers shows page 1 (DealersFragment) and services shows page 2
                // (ServicesFragment).
                switch (item.getItemId()) {
                    case R.id.navigation_articles:
                        viewPager.setCurrentItem(0, false);
                        return true;
                    case R.id.navigation_srvices:
                        viewPager.setCurrentItem(2, false);
                        return true;
                    case R.id.navigation_dealers:
                        viewPager.setCurrentItem(1, false);
                        return true;
                    case R.id.navigation_chat:
                        viewPager.setCurrentItem(3, false);
                        return true;
                    case R.id.navigation_forum:
                        viewPager.setCurrentItem(4, false);
                        return true;
                }
                // Returning false for an unknown id leaves the tapped item unselected.
                return false;
            }
        });

        mDrawerLayout = findViewById(R.id.drawerLayout);
        mDrawerList = findViewById(R.id.left_drawer);

        dataList = new ArrayList<>();
        // The first entry has no title; its position 0 is handled as the profile row.
        dataList.add(new DrawerItem("", R.drawable.ic_car));
        dataList.add(new DrawerItem(getString(R.string.add_new_article), R.drawable.ic_add_article));
        dataList.add(new DrawerItem(getString(R.string.my_articles), R.drawable.ic_my_articles));
        dataList.add(new DrawerItem(getString(R.string.saved_articles), R.drawable.ic_heart_red_outline));
        dataList.add(new DrawerItem(getString(R.string.customer_support), R.drawable.ic_support));
        dataList.add(new DrawerItem(getString(R.string.rate_app), R.drawable.ic_star2));
        dataList.add(new DrawerItem(getString(R.string.app_instagram), R.drawable.ic_instagram));
        dataList.add(new DrawerItem(getString(R.string.app_name), R.drawable.ic_fb));
        dataList.add(new DrawerItem(getString(R.string.log_out), R.drawable.ic_logout));

        customDrawerAdapter = new CustomDrawerAdapter(this, R.layout.custom_drawer_item, dataList);
        mDrawerList.setAdapter(customDrawerAdapter);

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer is closed before any action, including ones that leave this screen.
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                switch (position) {
                    case 0: // User profile
                        if(PreferenceUtils.isGuest(getApplicationContext())){
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            startActivity(intent);
                            // finishAffinity clears this task, so back from the login screen does
                            // not return here as a guest.
                            finishAffinity();
                        } else {
                            Intent intent = new Intent(MainActivity.this, MyProfileActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case 1: // Add article
                        if (PreferenceUtils.isGuest(getApplicationContext())) {
                            // Guests get a popup instead of the add-article screen.
                            Helper.showGuestPopup(MainActivity.this);
                        } else {
                            Intent addArticleIntent = new Intent(MainActivity.this, AddArticleActivity.class);
                            startActivity(addArticleIntent);
                        }
                        break;
                    case 2: // My articles
                        // Both article lists use the same activity and differ only in the
                        // list_type extra.
                        Intent myArticlesListIntent = new Intent(MainActivity.this, ArticleListActivity.class);
                        myArticlesListIntent.putExtra("list_type", ArticleListActivity.ArticleListType.MY_ARTICLES);
                        startActivity(myArticlesListIntent);
                        break;
                    case 3: // Favorited articles
                        Intent favArticlesListIntent = new Intent(MainActivity.this, ArticleListActivity.class);
                        favArticlesListIntent.putExtra("list_type", ArticleListActivity.ArticleListType.FAVORITED);
                        startActivity(favArticlesListIntent);
                        break;
                    case 4: // Contact support
                        // ACTION_SENDTO with a mailto URI limits the choice to email apps; the
                        // chooser lets the user pick one.
                        Intent supportIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(
                                "mailto:support@company.example"));
                        supportIntent.putExtra(Intent.EXTRA_SUBJECT,
                                "Korisni\u010dka podr\u0161ka");
                        supportIntent.putExtra(Intent.EXTRA_TEXT, "");
                        startActivity(Intent.createChooser(supportIntent, "Send mail using..."));
                        break;
                    case 5: // Rate app
                        final String appPackageName = getPackageName();
                        // The market scheme opens the store app; if no app handles it, the
                        // ActivityNotFoundException falls back to the store's web page for the
                        // same package.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        break;
                    case 6: // Instagram val
                        // The same string resource shown as this row's title is used as the
                        // profile path in the URL.
                        try{
                            Intent instagramIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(String.format("https://www.instagram.com/%s", getString(R.string.app_instagram))));
                            startActivity(instagramIntent);
                        }
                        catch(Exception e){
                        }
                        break;
                    case 7: // Fb val
                        // Unlike the row above, the full URL comes from its own resource, while
                        // the row's label is the app name.
                        try{
                            Intent facebookIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(getString(R.string.app_facebook)));
                            startActivity(facebookIntent);
                        }
                        catch(Exception e){
                        }
                        break;
                    case 8: // log out
                        // Logging out goes through a confirmation dialog rather than acting at
                        // once.
                        showLogOutPopUp();
                        break;
                }
            }
        });

        // Ensures the screen opens with the drawer shut.
        mDrawerLayout.closeDrawer(GravityCompat.START);

        // The stored guest flag chooses the startup path: a signed-in user's details are fetched,
        // otherwise the device registers as a guest.
        if (!PreferenceUtils.isGuest(getApplicationContext())) {
            getUserDetails();
        } else {
            registerGuestUser();
        }

        // From Android 13 posting notifications needs a runtime permission, so it is requested
        // only on those versions and only when not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 100);
            }
        }
    }

    /**
     * Public so code outside this class that holds the activity can open the drawer.
     */
    public void openDrawer() {
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    private void updateNotificationIndicators() {
        // Unread conversation ids are stored as one string joined by ", ", and the badge shows how
        // many pieces it splits into: "12, 15, 20" gives 3. A null or empty string removes the
        // badge.
        String unreadConvIdString = PreferenceUtils.getUnreadConversationIds(getApplicationContext());
        if (unreadConvIdString != null && unreadConvIdString.length() > 0) {
            setChatNotificationIndicator(Arrays.asList(unreadConvIdString.split(", ")).size());
        } else {
            clearChatNotificationIndicator();
        }
    }

    /**
     * Fetches the current user's details; a successful response is saved to preferences, the chat
     * badge is recomputed from the stored values, and the version check runs. Failures and
     * unsuccessful responses change nothing.
     */
    private void getUserDetails() {
        ApiService service = new RetrofitFactory().makeApiService();
        Call<UserDetails> call = service.getMyUserDetails();

        call.enqueue(new Callback<UserDetails>() {
            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
                if (response.isSuccessful()) {
                    Helper.saveUserDetailsToPreferences(getApplicationContext(), response.body());
                    updateNotificationIndicators();

                    // A minimum version above this build's version code opens the store page.
                    if (BuildConfig.VERSION_CODE < Integer.parseInt(response.body().getConfigData().getMinAndroidVersion())){

                        final String appPackageName = getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {

            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back on any page other than articles returns to page 0 and re-selects the articles item
        // so the bar matches; back on page 0 finishes the whole task.
        if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(0, false);
            bottomNavigationView.setSelectedItemId(R.id.navigation_articles);
        } else {
            finishAffinity();
        }
    }

    /**
     * The badge is created even when number is 0 or negative; only its number is left unset in
     * that case.
     */
    public void setChatNotificationIndicator(int number) {
        BadgeDrawable badgeDrawable = bottomNavigationView.getOrCreateBadge(R.id.navigation_chat);
        if (number > 0) {
            badgeDrawable.setNumber(number);
        }
    }

    public void clearChatNotificationIndicator() {
        // Removes the chat badge entirely, as used when no unread ids are stored.
        bottomNavigationView.removeBadge(R.id.navigation_chat);
    }

    public void setForumNotificationIndicator(int number) {
        // Same as the chat badge but attached to the forum item.
        BadgeDrawable badgeDrawable = bottomNavigationView.getOrCreateBadge(R.id.navigation_forum);
        if (number > 0) {
            badgeDrawable.setNumber(number);
        }
    }

    public void clearForumNotificationIndicator() {
        bottomNavigationView.removeBadge(R.id.navigation_forum);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets handlePushNotifications and onResume read the new
        // extras and data; getIntent would otherwise keep returning the first intent.
        setIntent(intent);
        handlePushNotifications();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps each registration matched by one
        // unregistration, so events only arrive while the screen is in front.
        EventBus.getDefault().register(this);
        updateNotificationIndicators();
        handlePushNotifications();

        // Handles a deep link whose path contains "article" and has an id query parameter: for
        // example id=57 opens article 57.
        Uri uriData = getIntent().getData();
        if (uriData != null && uriData.isHierarchical()) {
            if (uriData.getQueryParameter("id") != null) {
                String id = uriData.getQueryParameter("id");

                if (uriData.getPath().contains("article")) {
                    try {
                        Intent intent = new Intent(this, ArticleDetailsActivity.class);
                        intent.putExtra("article_id", Integer.parseInt(id));
                        startActivity(intent);
                    } catch (NumberFormatException e) {
                        // An id that is empty or not a whole number names no article: the link is
                        // dropped.
                    }
                }
            }
            // Clearing the data makes the link act once; without it every later resume would open
            // the same article again.
            getIntent().setData(null);
        }
    }

    private void handlePushNotifications() {
        // onNewIntent and the onResume that follows both call this, so the extras are removed
        // before acting to make each push open only one screen.
        if (getIntent().getBooleanExtra("from_push", false)) {
            // Type codes: 1 opens a chat, 2 a forum thread, 3 an article; a missing type defaults
            // to 0 and does nothing.
            Integer type = getIntent().getIntExtra("type", 0);
            Long id = getIntent().getLongExtra("subject_id", 0);

            getIntent().removeExtra("from_push");
            getIntent().removeExtra("type");
            getIntent().removeExtra("subject_id");

            // A chat opens directly with the subject id passed as a long.
            if (type == 1) {
                // Chat
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);

            } else if (type == 2) {
                // Forum
                Call<Forum> forumDataCall = new RetrofitFactory().makeApiService().getSingleForum(id);
                forumDataCall.enqueue(new Callback<Forum>() {
                    @Override
                    public void onResponse(Call<Forum> call, Response<Forum> response) {
                        if (response.isSuccessful()) {
                            Intent intent = new Intent(MainActivity.this, ForumAnswersActivity.class);
                            intent.putExtra("forum", response.body());
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Forum> call, @NonNull Throwable t) {

                    }
                });
            } else if (type == 3) {
                // The article id is narrowed to an int for this call, and the opened screen gets
                // the id from the response body.
                Call<ArticleDetails> articleDetailsCall = new RetrofitFactory().makeApiService().getArticleDetails(id.intValue());
                articleDetailsCall.enqueue(new Callback<ArticleDetails>() {
                    @Override
                    public void onResponse(Call<ArticleDetails> call, Response<ArticleDetails> response) {
                        if (response.isSuccessful()) {
                            Intent intent = new Intent(MainActivity.this, ArticleDetailsActivity.class);
                            intent.putExtra("article_id", response.body().getArticle().getArticleId());
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(Call<ArticleDetails> call, Throwable t) {

                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread; any MessageEventBus event while resumed refetches user
     * details, which also refreshes the chat badge and repeats the version check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventBus event) {
        getUserDetails();
    }

    /**
     * The guest username is generated once as "guest_android_" followed by the current time in
     * milliseconds, stored, and reused on later launches; the server's reply is not read.
     */
    void registerGuestUser() {
        if (PreferenceUtils.getGuestTempUsername(getApplicationContext()).length() == 0) {
            PreferenceUtils.setGuestTempUsername(getApplicationContext(), "guest_android_" + new Date().getTime());
        }

        final ApiService service = new RetrofitFactory().makeApiService();
        AddGuestBody addGuestBody = new AddGuestBody();
        addGuestBody.setPlatform("android");
        addGuestBody.setUsername(PreferenceUtils.getGuestTempUsername(getApplicationContext()));

        Call<Guest> call = service.addGuest(addGuestBody);
        call.enqueue(new Callback<Guest>() {
            @Override
            public void onResponse(Call<Guest> call, Response<Guest> response) {

            }

            @Override
            public void onFailure(Call<Guest> call, Throwable t) {

            }
        });
    }

    private void showLogOutPopUp() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.log_out)
                .setMessage(R.string.logout_message)
                .setPositiveButton(R.string.log_out, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A guest has no server session, so logging out just goes to login and
                        // clears the task.
                        if (PreferenceUtils.isGuest(getApplicationContext())) {
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finishAffinity();
                        } else {
                            // The progress bar is hidden on every completion path: token failure,
                            // any response, and network failure.
                            showProgressBar(getString(R.string.logging_out));

                            // The messaging token is fetched first because the logout request
                            // sends it.
                            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                                @Override
                                public void onComplete(@NonNull Task<String> task) {
                                    if (task.isSuccessful()) {
                                        Call<ResponseBody> call = new RetrofitFactory().makeApiService().logout(task.getResult());
                                        call.enqueue(new retrofit2.Callback<ResponseBody>() {
                                            @Override
                                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                                hideProgressBar();
                                                // Local session data is cleared only on a successful
                                                // response; on any other result the user stays
                                                // signed in.
                                                if (response.isSuccessful()) {
                                                    logout();
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                                hideProgressBar();
                                            }
                                        });
                                    } else {
                                        hideProgressBar();
                                    }
                                }
                            });
                        }
                    }
                })
                .setNeutralButton(R.string.cancel, null)
                .show();
    }

    /**
     * Resets every listed stored value to empty or zero and the guest flag to false, then restarts
     * at the splash screen with finishAffinity so no earlier screen stays reachable.
     */
    private void logout() {
        PreferenceUtils.setUserAccessToken(getApplicationContext(), "");
        PreferenceUtils.setUsername(getApplicationContext(), "");
        PreferenceUtils.setEmail(getApplicationContext(), "");
        PreferenceUtils.setFirstName(getApplicationContext(), "");
        PreferenceUtils.setLastName(getApplicationContext(), "");
        PreferenceUtils.setUserImageUrl(getApplicationContext(), "");
        PreferenceUtils.setUserId(getApplicationContext(), 0);
        PreferenceUtils.setFollowedForumsIds(getApplicationContext(), "");
        PreferenceUtils.setUnreadConversationIds(getApplicationContext(), "");
        PreferenceUtils.setCountryId(getApplicationContext(), 0);
        PreferenceUtils.setCountryCode(getApplicationContext(), "");
        PreferenceUtils.setCity(getApplicationContext(), "");
        PreferenceUtils.setCityId(getApplicationContext(), 0);
        PreferenceUtils.setGuest(getApplicationContext(), false);
        PreferenceUtils.setSessions(getApplicationContext(), 0);

        Intent intent = new Intent(
                getApplicationContext(),
                SplashActivity.class);
        startActivity(intent);
        finishAffinity();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch while a view has focus hides the soft keyboard; the event is still dispatched
        // normally afterwards.
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus()
                            .getWindowToken(),
                    0);
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Page order here must agree with the bottom bar mapping in onCreate and with getItemCount.
     */
    private static class ScreenSlidePagerAdapter extends FragmentStateAdapter {
        public ScreenSlidePagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    return new ArticlesFragment();
                case 1:
                    return new DealersFragment();
                case 2:
                    return new ServicesFragment();
                case 3:
                    return new ChatFragment();
                case 4:
                    return new ForumFragment();
            }
            // Any index outside 0 to 4 falls back to the articles page.
            return new ArticlesFragment();
        }

        @Override
        public int getItemCount() {
            // Must match the five cases in createFragment and the page indexes used in onCreate.
            return 5;
        }
    }
}
