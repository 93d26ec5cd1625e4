package com.facebook.share.model;

/** Stand-in for Facebook's SDK (a sign-in and social service not to be had here): shared content. */
public abstract class ShareContent {
}
