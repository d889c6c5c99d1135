/*
 * Three account kinds as bare constants with no data: PERSONAL_USER, COMPANY and ADMIN.
 */
package com.nordelin.app.models.enums;

public enum UserType {
    PERSONAL_USER,
    COMPANY,
    ADMIN;
}
