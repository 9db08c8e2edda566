package com.braredex.notifisystem.NotifiCloud;

import com.google.gson.annotations.SerializedName;

/**
 * Error body of a failed cloud request: {"Message":"...","ModelState":{"":["...",...]}}.
 * The messages sit under the empty key "".
 */
public class HttpErrorMsg {
    @SerializedName("Message")
    private String message;
    @SerializedName("ModelState")
    private ModelState modelState;

    public String getMessage() {
        return message;
    }

    public ModelState getModelState() {
        return modelState;
    }

    public static class ModelState {
        @SerializedName("")
        private String[] value;

        public String[] getValue() {
            return value;
        }
    }
}
