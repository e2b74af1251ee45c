package com.sz.ndspadf.effect;

import com.sun.jna.Structure;

/**
 * A song request that failed: 1 no such song, 2 unreadable.
 */
@Structure.FieldOrder({"code"})
public class tMediaSongError extends Structure {
    public int code;
}
