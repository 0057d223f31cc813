package com.torrevan.baselib.io.google.gson;

/** A JSON array; the project only reads members as this type. */
public final class JsonArray extends JsonElement {

    @Override
    com.google.gson.JsonElement toGson() {
        return new com.google.gson.JsonArray();
    }
}
