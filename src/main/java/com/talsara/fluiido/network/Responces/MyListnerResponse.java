/*
 * Carries the inherited error flag and message plus a list under the data key, each entry giving
 * an id, a name, a profile URL and an avail flag.
 */
package com.talsara.fluiido.network.Responces;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyListnerResponse extends CommonResponse {


    @SerializedName("data")
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }


    public static class DataEntity {
        @SerializedName("listner_id")
        private String listnerId;
        @SerializedName("listner_name")
        private String listnerName;
        @SerializedName("profile_url")
        private String profileUrl;
        /**
         * A boolean key; when an entry lacks it, Gson leaves it false, which reads the same as an
         * explicit false.
         */
        @SerializedName("avail")
        private boolean avail;

        public String getListnerId() {
            return listnerId;
        }

        public String getListnerName() {
            return listnerName;
        }

        public String getProfileUrl() {
            return profileUrl;
        }

        public boolean isAvail() {
            return avail;
        }
    }
}
