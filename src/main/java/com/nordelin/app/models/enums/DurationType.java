/*
 * Three duration constants, DAYS_7, DAYS_15 and DAYS_30, that carry no extra data.
 */
package com.nordelin.app.models.enums;

public enum DurationType {
    DAYS_7,
    DAYS_15,
    DAYS_30
}
