/*
 * Carries the inherited error flag and message plus one nested object under the data key with user
 * identifiers, name, status, auth key, profile progress, city, age and gender. If the data key is
 * absent, getData returns null, so check it before reading any field. All nested values,
 * numeric-looking ones included, stay Strings as received.
 */
package com.talsara.fluiido.network.Responces;

import com.google.gson.annotations.SerializedName;

public class LoginResponse extends CommonResponse {

    @SerializedName("data")
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    /**
     * The id and user_id keys fill separate fields; neither is derived from the other.
     */
    public static class DataEntity {
        @SerializedName("id")
        private String id;
        @SerializedName("user_id")
        private String userId;
        @SerializedName("user_name")
        private String userName;
        @SerializedName("status")
        private String status;
        @SerializedName("auth_key")
        private String authKey;
        @SerializedName("profile_progress")
        private String profileProgress;
        @SerializedName("city")
        private String city;
        @SerializedName("age")
        private String age;
        @SerializedName("gender")
        private String gender;

        public String getCity() {
            return city;
        }

        public String getAge() {
            return age;
        }

        public String getGender() {
            return gender;
        }

        public String getId() {
            return id;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getStatus() {
            return status;
        }

        public String getAuthKey() {
            return authKey;
        }

        public String getProfileProgress() {
            return profileProgress;
        }
    }

}
