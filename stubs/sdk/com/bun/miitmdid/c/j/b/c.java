package com.bun.miitmdid.c.j.b;

/**
 * Stand-in for a type of the MSA OAID SDK that com.bun.miitmdid.c.j.b.b names in its own package
 * (not part of the app; not served by the registries). b uses it only as a field type.
 */
public class c {
}
