package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

/**
 * Stand-in for Play in-app review (not served here): a plain store whose review flow is always
 * granted and completes at once; no review is written anywhere.
 */
public class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        // Always granted here, while Play may refuse the flow.
        return new Task<>(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return new Task<>(null);
    }
}
