package com.sz.ndspadf.effect;

import com.sun.jna.Structure;

/**
 * The playing song on models that report its folder instead of its tags.
 */
@Structure.FieldOrder({"songID", "dir", "songName", "playedTime", "duration"})
public class tMediaSongInfoXQ extends Structure {
    public int songID;
    public byte[] dir = new byte[256];
    public byte[] songName = new byte[256];
    public int playedTime;
    public int duration;

    public static class ByReference extends tMediaSongInfoXQ implements Structure.ByReference {
    }
}
