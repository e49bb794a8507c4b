/*
 * Carries the inherited error flag and message with a static_avail value, a timezone and one
 * nested object holding a String for each day key from mon to sun. Nothing is parsed: the day
 * strings and the timezone come back exactly as sent, and getData returns null when the data key
 * is absent.
 */
package com.talsara.fluiido.network.Responces;

import com.google.gson.annotations.SerializedName;

public class ScheduleResponse extends CommonResponse {


    /**
     * Top-level String, separate from the per-day values inside data.
     */
    @SerializedName("static_avail")
    private String staticAvail;
    @SerializedName("timezone")
    private String timezone;
    @SerializedName("data")
    private DataEntity data;

    public String getStaticAvail() {
        return staticAvail;
    }

    public String getTimezone() {
        return timezone;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Seven fields, one per day key; a day missing from the body yields null from its getter.
     */
    public static class DataEntity {
        @SerializedName("mon")
        private String mon;
        @SerializedName("tue")
        private String tue;
        @SerializedName("wed")
        private String wed;
        @SerializedName("thu")
        private String thu;
        @SerializedName("fri")
        private String fri;
        @SerializedName("sat")
        private String sat;
        @SerializedName("sun")
        private String sun;

        public String getMon() {
            return mon;
        }

        public String getTue() {
            return tue;
        }

        public String getWed() {
            return wed;
        }

        public String getThu() {
            return thu;
        }

        public String getFri() {
            return fri;
        }

        public String getSat() {
            return sat;
        }

        public String getSun() {
            return sun;
        }
    }
}
