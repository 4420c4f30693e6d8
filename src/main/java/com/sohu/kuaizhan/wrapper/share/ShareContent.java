/*
 * Share payload of title, url, description and image URL, filled either from the JSON keys title,
 * url, desc and pic or through the fluent Builder.
 */
package com.sohu.kuaizhan.wrapper.share;

import com.google.gson.annotations.SerializedName;

public class ShareContent {

    @SerializedName("title")
    public String title;

    @SerializedName("url")
    public String url;

    @SerializedName("desc")
    public String description;

    @SerializedName("pic")
    public String imageUrl;

    public static class Builder {
        /**
         * Each builder wraps one instance, and build returns that same object rather than a copy.
         * Setters called after build still change it, and a second build returns the same
         * instance.
         */
        private ShareContent sc = new ShareContent();

        public Builder setUrl(String url) {
            this.sc.url = url;
            return this;
        }

        public Builder setDescription(String des) {
            this.sc.description = des;
            return this;
        }

        public Builder setTitle(String title) {
            this.sc.title = title;
            return this;
        }

        public Builder setImage(String imageUrl) {
            this.sc.imageUrl = imageUrl;
            return this;
        }

        public ShareContent build() {
            return this.sc;
        }
    }
}
