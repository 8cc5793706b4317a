/*
 * Receives the collector's response body, or null when the request failed.
 */
package com.nortalor.interfaces;

public interface NortaLorWebResult {
    public void result(String res);
}
