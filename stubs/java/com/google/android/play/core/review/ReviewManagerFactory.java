package com.google.android.play.core.review;

import android.content.Context;

/** Stand-in for Play in-app review (not served here): hands out the plain store stand-in. */
public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
