package com.torrevan.baselib.io.google.gson.b;

import java.util.Objects;

/** The shaded name of Gson's preconditions. */
public final class a_2 {

    private a_2() {
    }

    /** Returns {@code obj}, or throws NullPointerException when it is null. */
    public static <T> T a(T obj) {
        return Objects.requireNonNull(obj);
    }
}
