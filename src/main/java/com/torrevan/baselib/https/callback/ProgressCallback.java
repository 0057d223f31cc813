/*
 * Single-method listener that reports progress as a total and a current count.
 */
package com.torrevan.baselib.https.callback;

public interface ProgressCallback {

    void onProgress(int total,int current);
}
