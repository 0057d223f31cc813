package com.bun.supplier;

/**
 * Stand-in for the MSA OAID SDK's supplier listener (see InnerIdSupplier); no caller shows its
 * methods.
 */
public interface SupplierListener {
}
