package com.torrevan.baselib.io.google.gson;

/**
 * The shaded name of Gson's JsonSyntaxException: thrown by {@link Gson#fromJson} when the text is
 * not JSON of the asked type.
 */
public class t extends RuntimeException {

    public t(String message, Throwable cause) {
        super(message, cause);
    }
}
