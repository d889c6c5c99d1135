/*
 * Six emission-standard constants, EURO_1 through EURO_6, declared in ascending order so that
 * their ordinals run from 0 to 5.
 */
package com.nordelin.app.models.enums;

public enum EmissionStandardType {
    EURO_1,
    EURO_2,
    EURO_3,
    EURO_4,
    EURO_5,
    EURO_6
}
