package com.torrevan.baselib.io.google.gson;

import java.util.Map;

/**
 * Base of the shaded JSON tree. toString() prints the element as JSON text.
 */
public abstract class JsonElement {

    com.google.gson.JsonElement toGson() {
        if (this instanceof JsonObject) {
            com.google.gson.JsonObject object = new com.google.gson.JsonObject();
            for (Map.Entry<String, JsonElement> member : ((JsonObject) this).entrySet()) {
                object.add(member.getKey(), member.getValue().toGson());
            }
            return object;
        }
        return com.google.gson.JsonNull.INSTANCE;
    }

    @Override
    public String toString() {
        return toGson().toString();
    }
}
