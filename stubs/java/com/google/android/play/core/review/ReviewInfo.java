package com.google.android.play.core.review;

/** Stand-in for Play in-app review (not served here): the token of a granted review flow. */
public class ReviewInfo {
}
