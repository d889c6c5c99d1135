/*
 * Static helpers that format prices and timestamps, copy a signed-in user's profile into the
 * preferences store through PreferenceUtils, look up countries and cities from the bundled
 * locations JSON resource, and show a guest sign-in dialog. Each country lookup re-reads and
 * re-parses that resource, with no caching. Two static fields hold shared state: the last guest
 * dialog created, which its close icon dismisses, and a brand list that stays null until
 * setBrandList is called.
 */
package com.nordelin.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.nordelin.app.R;
import com.nordelin.app.activities.createaccount.LoginActivity;
import com.nordelin.app.activities.createaccount.RegisterActivity;
import com.nordelin.app.models.User;
import com.nordelin.app.models.article.Brand;
import com.nordelin.app.models.dealer.Dealership;
import com.nordelin.app.models.enums.UserType;
import com.nordelin.app.models.response.Country;
import com.nordelin.app.models.response.UserDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Helper {

    /**
     * Reassigned by each showGuestPopup call; the close listener reads it at click time, so it
     * dismisses the most recent dialog.
     */
    private static AlertDialog loginPopUpAlert;
    private static List<Brand> brandList;

    /**
     * German symbols group thousands with dots and the pattern drops fractions, so 12500.0 gives
     * "12.500"; rounding is half-even, so 1234.5 gives "1.234".
     */
    public static String formatPriceString(Double cenaOglasa) {
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.GERMAN);
        decimalFormat.applyPattern("#,###");
        return decimalFormat.format(cenaOglasa);
    }

    /**
     * Today's timestamps (epoch milliseconds) show as "HH:mm", e.g. "14:05"; other days of the
     * current year show as "d MMM", e.g. "3 Mar" in an English locale; any other year adds the
     * year.
     */
    public static String dateStampToHoursString(Long timestamp) {

        Date d = new Date(timestamp);
        // One Calendar is reused: it reads the timestamp's year, then is reset to now for the
        // current year, both in the default time zone.
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        int dateYear = c.get(Calendar.YEAR);
        c.setTime(new Date());
        int currentYear = c.get(Calendar.YEAR);
        if (DateUtils.isToday(d.getTime())) {
            return dateToFormatString(d, "HH:mm");
        } else {
            if (currentYear != dateYear) {
                return dateToFormatString(d, "d MMM yyyy");
            } else {
                return dateToFormatString(d, "d MMM");
            }
        }
    }

    public static String dateStampToDateString(Long timestamp) {
        Date d = new Date(timestamp);
        return dateToFormatString(d, "dd/MM/yyyy");
    }

    /**
     * A new SimpleDateFormat per call avoids sharing that non-thread-safe class; the default
     * locale and time zone apply.
     */
    public static String dateToFormatString(Date date, String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(date);
    }


    /**
     * Null strings remove their key, so they later read as "", while the put helpers store null
     * Integers and Booleans as 0 and false.
     */
    public static void saveUserToPreferences(Context context, User responseUser) {
        PreferenceUtils.setUserId(context, responseUser.getUserId());
        PreferenceUtils.setEmail(context, responseUser.getEmail());
        PreferenceUtils.setEmailVerified(context, responseUser.isEmailVerified());
        PreferenceUtils.setUsername(context, responseUser.getUsername());
        PreferenceUtils.setPhone(context, responseUser.getPhone());
        PreferenceUtils.setFirstName(context, responseUser.getFirstName());
        PreferenceUtils.setLastName(context, responseUser.getLastName());
        // A missing or empty token leaves the stored one in place instead of erasing it.
        if (responseUser.getAccessToken() != null && responseUser.getAccessToken().length() > 0)
            PreferenceUtils.setUserAccessToken(context, responseUser.getAccessToken());
        PreferenceUtils.setUserImageUrl(context, responseUser.getProfileImageUrl());
        PreferenceUtils.setUnreadConversationIds(context, responseUser.getUnreadNotificationsIds());
        PreferenceUtils.setFollowedForumsIds(context, responseUser.getForumsFollowedIds());
        PreferenceUtils.setCountryCode(context, responseUser.getCountryCode());
        PreferenceUtils.setCity(context, responseUser.getCity());
        PreferenceUtils.setCityId(context, responseUser.getCityId());
        PreferenceUtils.setCountryId(context, responseUser.getCountryId());
        PreferenceUtils.setNotificationsEnabled(context, responseUser.getNotificationsEnabled());
        PreferenceUtils.setEmailVisible(context, responseUser.getEmailVisible());
        PreferenceUtils.setPhoneVisible(context, responseUser.getPhoneVisible());
        PreferenceUtils.setNameVisible(context, responseUser.getNameVisible());
        // The company flag is true for COMPANY and ADMIN, and false for any other type or null.
        if (responseUser.getUserType() == UserType.COMPANY || responseUser.getUserType() == UserType.ADMIN) {
            PreferenceUtils.setIsCompany(context, true);
        } else {
            PreferenceUtils.setIsCompany(context, false);
        }
    }

    /**
     * A missing dealership or service shop is written as 0, the same value the getters return for
     * an unset key, so 0 means none either way.
     */
    public static void saveUserDetailsToPreferences(Context context, UserDetails userDetails) {
        saveUserToPreferences(context, userDetails.getUser());

        if (userDetails.getDealership() != null) {
            PreferenceUtils.setDealerId(context, userDetails.getDealership().getDealerId().intValue());
        } else {
            PreferenceUtils.setDealerId(context, 0);
        }

        if (userDetails.getServiceShop() != null) {
            PreferenceUtils.setServiceShopId(context, userDetails.getServiceShop().getServiceId().intValue());
        } else {
            PreferenceUtils.setServiceShopId(context, 0);
        }
    }

    /**
     * readFile already swallows read errors, so this catch sees only a failed close; the empty
     * list created here is then returned.
     */
    public static List<Country> getCountries(Context context) {
        List<Country> countryList = new ArrayList<Country>();
        try {
            String fileData = readFile(context);
            Gson gson = new GsonBuilder().create();
            countryList = gson.fromJson(fileData, new TypeToken<List<Country>>() {
            }.getType());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return countryList;
    }

    /**
     * The match ignores case, so "ba" matches "BA"; with no match, the first country in the file
     * is the fallback.
     */
    public static Country getCountryForCountryCode(Context context, String countryCode) {
        List<Country> countriesList = getCountries(context);

        for (int i = 0; i < countriesList.size(); i++) {
            if (countriesList.get(i).getCode().equalsIgnoreCase(countryCode)) {
                return countriesList.get(i);
            }
        }
        return countriesList.get(0);
    }

    /**
     * equals compares the boxed ids by value; a null or unknown cityId falls back to the country's
     * first city.
     */
    public static Country.City getCity(Country country, Integer cityId) {
        for (int i = 0; i < country.getCityList().size(); i++) {
            if (country.getCityList().get(i).getId().equals(cityId)) {
                return country.getCityList().get(i);
            }
        }
        return country.getCityList().get(0);
    }

    /**
     * Copies the resource in 1024-char chunks decoded as UTF-8. A read error is printed and the
     * text read so far is returned; the finally block closes the stream either way, and only an
     * IOException from that close propagates.
     */
    private static String readFile(Context context) throws IOException {
        InputStream inputStream = context.getResources().openRawResource(R.raw.locations);
        Writer writer = new StringWriter();
        int n;
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            inputStream.close();
        }

        return writer.toString();
    }

    public static void showGuestPopup(Activity context) {
        AlertDialog.Builder loginPopUpBuilder = new AlertDialog.Builder(context);
        View authenticationCheckView = context.getLayoutInflater().inflate(R.layout.guest_login_popup_view, null);
        final AppCompatButton buttonLogin = authenticationCheckView.findViewById(R.id.buttonLogin);
        final AppCompatButton buttonRegister = authenticationCheckView.findViewById(R.id.buttonRegister);
        final AppCompatImageView iconClose = authenticationCheckView.findViewById(R.id.iconClose);

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity also finishes the activities below this one in its task, so Back
                // from login cannot return to the guest screens; the register button does the
                // same.
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                context.finishAffinity();
            }
        });

        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RegisterActivity.class);
                context.startActivity(intent);
                context.finishAffinity();
            }
        });

        iconClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the static field because the dialog is only created after this
                // listener is attached.
                loginPopUpAlert.dismiss();
            }
        });

        loginPopUpBuilder.setView(authenticationCheckView);

        loginPopUpAlert = loginPopUpBuilder.create();
        // A transparent window background leaves only the inflated layout visible;
        // setCancelable(true) lets Back or an outside tap dismiss the dialog too.
        loginPopUpAlert.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        loginPopUpAlert.setCancelable(true);
        loginPopUpAlert.show();
    }

    public static List<Brand> getBrandList() {
        return brandList;
    }

    public static void setBrandList(List<Brand> brandList) {
        Helper.brandList = brandList;
    }
}
