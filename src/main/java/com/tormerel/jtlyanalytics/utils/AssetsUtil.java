package com.tormerel.jtlyanalytics.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AssetsUtil {

    public static String getStackTrace(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    /**
     * The class of that name, or null when it is not on the classpath.
     */
    public static Class<?> getClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
