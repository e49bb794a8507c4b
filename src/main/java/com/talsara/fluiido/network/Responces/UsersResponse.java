/*
 * Carries the inherited error flag and message, a top-level status string and a list under data,
 * each entry describing one user: ids, name, about text, call rate, picture and audio links, an
 * avail flag, balance, average rating, a total count and review strings. Most values stay Strings;
 * only avail is a boolean and the rating a double.
 */
package com.talsara.fluiido.network.Responces;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UsersResponse extends CommonResponse {

    @SerializedName("status")
    private String status;
    @SerializedName("data")
    private List<DataEntity> data;

    public String getStatus() {
        return status;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        @SerializedName("id")
        private String id;
        @SerializedName("user_id")
        private String userId;
        @SerializedName("user_name")
        private String userName;
        @SerializedName("about")
        private String about;
        @SerializedName("call_rate")
        private String callRate;
        @SerializedName("profile_pic")
        private String profilePic;
        @SerializedName("audio_link")
        private String audioLink;
        @SerializedName("avail")
        private boolean avail;
        @SerializedName("balance")
        private String balance;
        /**
         * Parsed as a number; Gson leaves 0.0 when the key is missing, which reads the same as a
         * real zero rating.
         */
        @SerializedName("avg_rating")
        private double avgRating;
        /**
         * Kept as a String despite the name; parse it before doing arithmetic.
         */
        @SerializedName("total_count")
        private String totalCount;
        /**
         * Null, not an empty list, when the key is absent; check before iterating.
         */
        @SerializedName("reviews")
        private List<String> reviews;

        public String getId() {
            return id;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getAbout() {
            return about;
        }

        public String getCallRate() {
            return callRate;
        }

        public String getProfilePic() {
            return profilePic;
        }

        public String getAudioLink() {
            return audioLink;
        }

        public boolean isAvail() {
            return avail;
        }

        public String getBalance() {
            return balance;
        }

        public double getAvgRating() {
            return avgRating;
        }

        public String getTotalCount() {
            return totalCount;
        }

        public List<String> getReviews() {
            return reviews;
        }
    }
}
