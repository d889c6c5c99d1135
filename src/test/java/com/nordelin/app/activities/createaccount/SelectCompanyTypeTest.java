/*
 * Runs the company type screen and the price package list it leads to, then returns the intent the
 * package screen starts. The service card gives two packages, starting with Service Basic, and an
 * AddServiceActivity intent with a service extra. With no card clicked, the dealer path gives
 * three packages and AddDealershipActivity with a dealer extra.
 */
package com.nordelin.app.activities.createaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordelin.app.R;
import com.nordelin.app.activities.dealer.AddDealershipActivity;
import com.nordelin.app.activities.serviceshop.AddServiceActivity;
import com.nordelin.app.activities.serviceshop.SelectPricePackageActivity;

import org.junit.Test;

/** The company type, then the price package (lists from the backend), then the add screen. */
public class SelectCompanyTypeTest extends AccountTest {

    /**
     * A null card keeps the screen's default choice. packages is the row count to wait for, since
     * the list loads from the backend. row() lays the list out so that row 0 exists before its
     * title is read.
     */
    private Intent choose(Integer card, String firstPackage, int packages) {
        SelectCompanyTypeActivity type = start(SelectCompanyTypeActivity.class);
        if (card != null) {
            click(type, card);
        }
        click(type, R.id.buttonNext);
        SelectPricePackageActivity prices = follow(SelectPricePackageActivity.class);
        RecyclerView list = prices.findViewById(R.id.pricesRecyclerView);
        idleUntil(() -> list.getAdapter().getItemCount() == packages);
        assertEquals(firstPackage, ((TextView) row(list, 0).findViewById(R.id.titleTV)).getText().toString());
        click(prices, R.id.buttonNext);
        return nextStarted();
    }

    @Test
    public void companyTypeLeadsThroughThePricePackagesToTheAddScreen() {
        Intent add = choose(R.id.serviceView, "Service Basic", 2);
        assertEquals(AddServiceActivity.class.getName(), add.getComponent().getClassName());
        assertNotNull(add.getSerializableExtra("service"));

        add = choose(null, "Dealer Basic", 3);
        assertEquals(AddDealershipActivity.class.getName(), add.getComponent().getClassName());
        assertNotNull(add.getSerializableExtra("dealer"));
    }
}
