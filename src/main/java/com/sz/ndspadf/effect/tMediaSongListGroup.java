package com.sz.ndspadf.effect;

import com.sun.jna.Structure;

/**
 * Songs returned by a song list query.
 */
@Structure.FieldOrder({"item"})
public class tMediaSongListGroup extends Structure {
    public songListGroup[] item = new songListGroup[1];
}
