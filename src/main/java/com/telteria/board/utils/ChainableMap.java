package com.telteria.board.utils;

import java.util.HashMap;

/**
 * ChainableMap class returns itself on put operations, so the user can chain put calls.
 */
public class ChainableMap extends HashMap<String, Object>    {
    /** Adds a new key value pair to the object, returning itself for multiple assignments */
    public ChainableMap with(String key, Object value) {
        // The previous value that put returns is discarded so the map itself can be returned.
        this.put(key, value);
        return this;
    }
}
