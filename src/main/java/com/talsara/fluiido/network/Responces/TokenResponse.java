/*
 * Reads only a token key, without the error flag and message other replies inherit.
 */
package com.talsara.fluiido.network.Responces;

import com.google.gson.annotations.SerializedName;

public class TokenResponse {

    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
