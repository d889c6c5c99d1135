/*
 * Callback that hands the clicked forum answer object to the listener.
 */
package com.nordelin.app.adapters.interfaces;

import com.nordelin.app.models.forum.ForumAnswer;

public interface OnForumAnswerClicked {

    void onForumAnswerClicked(ForumAnswer answer);
}
