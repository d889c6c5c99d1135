/*
 * Three sale modes as bare constants with no data: SELL, RENT and LEASING.
 */
package com.nordelin.app.models.enums;

public enum SellType {
    SELL,
    RENT,
    LEASING
}
