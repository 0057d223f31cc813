/*
 * Implements InnerIdSupplier by keeping the Context passed to its constructor and leaving every
 * interface method, and all other behaviour, to native code. The Java side only sets the fields'
 * starting values.
 */
package com.bun.miitmdid.c.d;

import android.content.Context;

import com.bun.supplier.InnerIdSupplier;
import com.bun.supplier.SupplierListener;

public class a_2 implements InnerIdSupplier {
    private SupplierListener f;
    /**
     * The flag starts false and the three strings start empty, so anything that reads them before
     * native code writes them sees those defaults.
     */
    private boolean e = false;
    private String b = "";
    private String c = "";
    private String d = "";
    private Context a;

    public a_2(Context a) {
        this.a = a;
    }

    static native Context access$11300(a_2 p0);

    static native String access$11400(a_2 p0, String p1);

    private native void b();

    static native void access$11500(a_2 p0);

    @Override
    public native void a(SupplierListener p0);

    @Override
    public native boolean a();

    @Override
    public native String getAAID();

    @Override
    public native String getOAID();

    @Override
    public native String getUDID();

    @Override
    public native String getVAID();

    @Override
    public native boolean isSupported();

    @Override
    public native void shutDown();
}
