/*
 * Host hooks for loading a native library, reading graph bytes and sizing threads.
 */
package com.milera.iasnative.interfaces;

public interface FileInterface {
    void loadLibrary(String path);
    byte[] readGraph();
    int coreThreadSize();
}
