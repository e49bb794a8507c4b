// Stand-in for the NiftyNotification library: a notice's timing (ms), colours ("#RRGGBB" or
// "#AARRGGBB"), text padding and height (dp), text lines and text gravity.
package com.gitonway.lee.niftynotification.lib;

public class Configuration {
    final long animDuration;
    final long displayDuration;
    final String backgroundColor;
    final String textColor;
    final String iconBackgroundColor;
    final int textPadding;
    final int viewHeight;
    final int textLines;
    final int textGravity;

    private Configuration(Builder builder) {
        animDuration = builder.animDuration;
        displayDuration = builder.displayDuration;
        backgroundColor = builder.backgroundColor;
        textColor = builder.textColor;
        iconBackgroundColor = builder.iconBackgroundColor;
        textPadding = builder.textPadding;
        viewHeight = builder.viewHeight;
        textLines = builder.textLines;
        textGravity = builder.textGravity;
    }

    public static class Builder {
        private long animDuration = 700;
        private long displayDuration = 1500;
        private String backgroundColor = "#FF333333";
        private String textColor = "#FFFFFFFF";
        private String iconBackgroundColor = "#FFFFFFFF";
        private int textPadding = 5;
        private int viewHeight = 48;
        private int textLines = 2;
        private int textGravity = android.view.Gravity.CENTER_VERTICAL;

        public Builder setAnimDuration(long animDuration) {
            this.animDuration = animDuration;
            return this;
        }

        /** Spelled as the callers spell it: how long the notice stays, in ms. */
        public Builder setDispalyDuration(long displayDuration) {
            this.displayDuration = displayDuration;
            return this;
        }

        public Builder setBackgroundColor(String color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder setTextColor(String color) {
            this.textColor = color;
            return this;
        }

        public Builder setIconBackgroundColor(String color) {
            this.iconBackgroundColor = color;
            return this;
        }

        public Builder setTextPadding(int dp) {
            this.textPadding = dp;
            return this;
        }

        public Builder setViewHeight(int dp) {
            this.viewHeight = dp;
            return this;
        }

        public Builder setTextLines(int lines) {
            this.textLines = lines;
            return this;
        }

        public Builder setTextGravity(int gravity) {
            this.textGravity = gravity;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
