/*
 * Gives each fuel kind a string resource id instead of a literal label, so the label is resolved
 * at runtime and follows the app's current locale.
 */
package com.nordelin.app.models.enums;

import android.content.Context;

import com.nordelin.app.R;

public enum FuelType {

    DIESEL(R.string.diesel),
    PETROL(R.string.petrol),
    GAS(R.string.gas),
    ELECTRIC(R.string.electric),
    HYBRID(R.string.hybrid);

    private final int humanNameResId;

    FuelType(int humanNameResId) {
        this.humanNameResId = humanNameResId;
    }

    /**
     * Needs a non-null Context, because the label comes from context.getString on the stored
     * resource id.
     */
    public String getHumanName(Context context) {
        return context.getString(humanNameResId);
    }

}
