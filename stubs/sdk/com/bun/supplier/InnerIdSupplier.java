package com.bun.supplier;

/**
 * Stand-in for the MSA OAID SDK's id-supplier interface (not part of the app; not served by the
 * registries), with the members com.bun.miitmdid.c.d.a_2 implements. Nothing in the app uses it.
 */
public interface InnerIdSupplier {

    void a(SupplierListener listener);

    boolean a();

    String getAAID();

    String getOAID();

    String getUDID();

    String getVAID();

    boolean isSupported();

    void shutDown();
}
