/*
 * Base for most replies here: Gson fills an error flag and a message, and a missing error key
 * leaves the flag false.
 */
package com.talsara.fluiido.network.Responces;

import com.google.gson.annotations.SerializedName;

public class CommonResponse {

    @SerializedName("error")
    private boolean error;

    @SerializedName("message")
    private String message;

    public boolean isError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
