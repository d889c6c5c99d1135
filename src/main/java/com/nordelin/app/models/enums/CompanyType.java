/*
 * Three company kinds as bare constants with no data: DEALER, SERVICE and RENT_A_CAR.
 */
package com.nordelin.app.models.enums;

public enum CompanyType {
    DEALER,
    SERVICE,
    RENT_A_CAR
}
