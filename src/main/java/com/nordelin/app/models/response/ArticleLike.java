package com.nordelin.app.models.response;

import java.io.Serializable;

/**
 * A like of an article. Callers only test whether one exists.
 */
public class ArticleLike implements Serializable {

}
