/*
 * Holds one value and turns it into the matching Gson primitive when the element is printed.
 */
package com.torrevan.baselib.io.google.gson;

/** A string, number, boolean or character value. */
public final class JsonPrimitive extends JsonElement {

    private final Object value;

    JsonPrimitive(Object value) {
        this.value = value;
    }

    @Override
    com.google.gson.JsonElement toGson() {
        // Checked in order Number, Boolean, Character; any other type, a String included, falls to
        // the last line.
        if (value instanceof Number) {
            return new com.google.gson.JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean) {
            return new com.google.gson.JsonPrimitive((Boolean) value);
        }
        if (value instanceof Character) {
            return new com.google.gson.JsonPrimitive((Character) value);
        }
        // A null value becomes the string "null" in quotes, not JSON null.
        return new com.google.gson.JsonPrimitive(String.valueOf(value));
    }
}
