/*
 * Carries the inherited error flag and message plus one nested object under the data key with a
 * user id, name, status, city, age, gender and languages. getData returns null when the data key
 * is absent, and each nested getter returns null for a missing key. Every value stays a String.
 */
package com.talsara.fluiido.network.Responces;

import com.google.gson.annotations.SerializedName;

public class ProfileResponse extends CommonResponse {
    @SerializedName("data")
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        @SerializedName("user_id")
        private String userId;
        @SerializedName("user_name")
        private String userName;
        @SerializedName("status")
        private String status;
        @SerializedName("city")
        private String city;
        @SerializedName("age")
        private String age;
        @SerializedName("gender")
        private String gender;
        /**
         * One String here, unlike LangResponse, which returns a list of separate entries.
         */
        @SerializedName("languages")
        private String languages;

        public String getCity() {
            return city;
        }

        public String getStatus() {
            return status;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getGender() {
            return gender;
        }

        public String getAge() {
            return age;
        }

        public String getLanguages() {
            return languages;
        }
    }
}
