/*
 * Holds all of its state in static fields and declares every method native, so behaviour lives
 * outside Java. The private constructor means only this class's own code can create instances, and
 * the static field c has the class's own type. Alongside a Context it keeps a HandlerThread and a
 * Handler, plus an Object created when the class loads.
 */
package com.bun.miitmdid.c.j.b;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class b {
    private static Context a;
    private static boolean b;
    private static b c;
    private static a_2 d;
    private static c e;
    private static c f;
    private static c g;
    private static HandlerThread i;
    private static Handler j;
    private static String k;
    private static String l;
    private static String m;
    private static String n;
    /**
     * h is the only static field given a value in Java. The other reference fields stay null and
     * the boolean stays false until native code sets them.
     */
    private static Object h = new Object();

    private b() {}

    public static native b a(Context p0);

    public static native String a(String p0, String p1);

    private static native void a(Context p0, int p1, String p2);

    private native void b(int p0, String p1);

    static native a_2 access$11300();

    static native String access$11400(String p0);

    static native Object access$11500();

    public static native void e();

    private static native void f();

    public native String a();

    public native String a(String p0);

    public native void a(int p0, String p1);

    public native String b(String p0);

    public native boolean b();
}
