package com.torrevan.baselib.io.google.gson;

/** The JSON null, printed as null. */
public final class JsonNull extends JsonElement {

    public static final JsonNull INSTANCE = new JsonNull();

    private JsonNull() {
    }
}
