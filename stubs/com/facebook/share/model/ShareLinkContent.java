/*
 * Stand-in for the Facebook SDK's ShareLinkContent (a sign-in service that is not rebuilt): a
 * link to share, with its title, description and image.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Holds a link share's address, title, description and image, set through the Builder. Unlike the
 * SDK's class, which extends ShareContent and can be parcelled, this stub is a plain holder with
 * no other share settings.
 */
public final class ShareLinkContent {

    private final Uri contentUrl;
    private final String contentTitle;
    private final String contentDescription;
    private final Uri imageUrl;

    private ShareLinkContent(Builder b) {
        contentUrl = b.contentUrl;
        contentTitle = b.contentTitle;
        contentDescription = b.contentDescription;
        imageUrl = b.imageUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }

    public static final class Builder {
        private Uri contentUrl;
        private String contentTitle;
        private String contentDescription;
        private Uri imageUrl;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
