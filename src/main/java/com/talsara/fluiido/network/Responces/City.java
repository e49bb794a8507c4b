/*
 * Gson model for a city list: the inherited CommonResponse fields plus a "result" array of objects
 * with an id and a name.
 */
package com.talsara.fluiido.network.Responces;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class City extends CommonResponse {
    /**
     * SerializedName ties each field to its JSON key, so renaming a field does not change the
     * mapping.
     */
    @SerializedName("result")
    private List<ResultEntity> result;

    /**
     * Null, not an empty list, when the payload has no "result" key.
     */
    public List<ResultEntity> getResult() {
        return result;
    }

    public static class ResultEntity {
        @SerializedName("id")
        private String id;
        @SerializedName("name")
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
