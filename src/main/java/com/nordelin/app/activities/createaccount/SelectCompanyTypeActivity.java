/*
 * Shows two selectable tiles, one for a dealership and one for a service shop, and records the
 * chosen one in a single flag. Each tile's click handler restyles both tiles and sets the flag.
 * The Next handler reads that flag, builds an empty request body of the matching kind and starts
 * the price package screen with it. The flag and the view references are the only state shared
 * between the handlers.
 */
package com.nordelin.app.activities.createaccount;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.nordelin.app.R;
import com.nordelin.app.activities.serviceshop.SelectPricePackageActivity;
import com.nordelin.app.models.dealer.Dealership;
import com.nordelin.app.models.requests.AddDealershipBody;
import com.nordelin.app.models.requests.AddServiceShopBody;
import com.nordelin.app.models.service.ServiceShop;

import java.util.ArrayList;

/**
 * Lets a company account choose between registering a dealership or a service shop, then opens the
 * price package screen, which goes on to the matching add screen in create mode.
 */
public class SelectCompanyTypeActivity extends AppCompatActivity {

    RelativeLayout dealerView, serviceView;
    TextView serviceTV, dealerTV;
    AppCompatImageView dealerIcon, serviceIcon;

    /**
     * Starts true, so pressing Next before tapping either tile sends a dealership body. Only the
     * two tile handlers assign it, and only to true or false, so it is never null when the Next
     * handler unboxes it.
     */
    Boolean isDeaer = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_company_type);

        dealerView = findViewById(R.id.dealerView);
        serviceView = findViewById(R.id.serviceView);
        serviceTV = findViewById(R.id.serviceTV);
        dealerTV = findViewById(R.id.dealerTV);
        dealerIcon = findViewById(R.id.dealerIcon);
        serviceIcon = findViewById(R.id.serviceIcon);


        // Restyles both tiles on every tap rather than toggling, so the look is right whatever the
        // previous choice was: the dealer tile gets the primary background with white icon and
        // text, and the service tile gets the secondary background with black.
        dealerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dealerView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.primary_button_background));
                serviceView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.secondary_button_background));
                dealerIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                dealerTV.setTextColor(Color.WHITE);
                serviceIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
                serviceTV.setTextColor(Color.BLACK);
                // The flag is set after the restyling and is read only when Next is pressed, so
                // tapping the tiles never starts a screen.
                isDeaer = true;
            }
        });

        // Mirror of the dealer handler: the service tile gets the primary background with white
        // icon and text, and the dealer tile gets the secondary one with black.
        serviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serviceView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.primary_button_background));
                dealerView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.secondary_button_background));
                dealerIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
                dealerTV.setTextColor(Color.BLACK);
                serviceIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                serviceTV.setTextColor(Color.WHITE);
                isDeaer = false;
            }
        });

        findViewById(R.id.buttonNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The true branch sends a dealership body and the false branch a service shop
                // body, both to the same price package screen.
                if (isDeaer) {
                    AddDealershipBody dealerShip = new AddDealershipBody();

                    // The body carries a new, empty Dealership and an empty image list rather than
                    // nulls. Because it is passed with putExtra, the body type must be Parcelable
                    // or Serializable.
                    dealerShip.setDealership(new Dealership());
                    dealerShip.setImages(new ArrayList<>());

                    Intent intent = new Intent(SelectCompanyTypeActivity.this, SelectPricePackageActivity.class);
                    // "is_edit" false marks a new record. The body travels under the key "dealer";
                    // the price package screen in between passes an equal empty body on to the add
                    // screen under the same key.
                    intent.putExtra("is_edit", false);
                    intent.putExtra("dealer", dealerShip);
                    startActivity(intent);
                } else {
                    AddServiceShopBody service = new AddServiceShopBody();

                    service.setServiceShop(new ServiceShop());
                    service.setImages(new ArrayList<>());

                    Intent intent = new Intent(SelectCompanyTypeActivity.this, SelectPricePackageActivity.class);
                    // Only this branch sets "is_service". In the dealer branch the receiving
                    // screen gets whatever default it supplies when it reads this key.
                    intent.putExtra("is_service", true);
                    intent.putExtra("is_edit", false);
                    // The service shop body travels under the key "service", not "dealer", so the
                    // receiver must read the key that matches "is_service".
                    intent.putExtra("service", service);
                    startActivity(intent);
                }
            }
        });
    }
}
