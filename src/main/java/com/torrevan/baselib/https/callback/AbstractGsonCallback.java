/*
 * Abstract base that implements GsonCallback and declares no members of its own.
 */
package com.torrevan.baselib.https.callback;

public abstract class AbstractGsonCallback implements GsonCallback {

}
