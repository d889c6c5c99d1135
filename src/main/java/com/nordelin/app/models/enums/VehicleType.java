/*
 * Three vehicle categories as bare constants with no data: CAR, MOTORCYCLE and TRANSPORT.
 */
package com.nordelin.app.models.enums;

public enum VehicleType {
    CAR,
    MOTORCYCLE,
    TRANSPORT;
}
