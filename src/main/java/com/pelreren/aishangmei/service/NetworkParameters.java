/*
 * Request parameters held as strings; int and long values are stored as decimal text.
 */
package com.pelreren.aishangmei.service;

import android.text.TextUtils;

import java.util.HashMap;

public class NetworkParameters extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;
    
    /**
     * A null or empty key is ignored, but a null value is still stored.
     */
    public void add(String key, String value) {
        if (TextUtils.isEmpty(key) == false) {
            put(key, value);
        }
    }
    
    public void add(String key, int value) {
        put(key, String.valueOf(value));
    }
    
    public void add(String key, long value) {
        put(key, String.valueOf(value));
    }
    
}
