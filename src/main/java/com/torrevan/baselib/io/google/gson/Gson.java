package com.torrevan.baselib.io.google.gson;

import java.lang.reflect.Type;

/**
 * The project's shaded Gson name, delegating to com.google.gson.Gson. A body that does not parse
 * is reported as {@link com.google.gson.JsonSyntaxException}.
 */
public final class Gson {

    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return gson.fromJson(json, classOfT);
        } catch (com.google.gson.JsonParseException e) {
            throw new com.google.gson.JsonSyntaxException(e.getMessage(), e);
        }
    }

    public <T> T fromJson(String json, Type typeOfT) {
        try {
            return gson.fromJson(json, typeOfT);
        } catch (com.google.gson.JsonParseException e) {
            throw new com.google.gson.JsonSyntaxException(e.getMessage(), e);
        }
    }
}
