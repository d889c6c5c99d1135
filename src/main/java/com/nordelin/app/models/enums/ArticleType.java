/*
 * Three article kinds as bare constants with no attached data: SELLING, SERVICE and NEWS.
 */
package com.nordelin.app.models.enums;

public enum ArticleType {
    SELLING,
    SERVICE,
    NEWS
}
