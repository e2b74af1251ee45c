/*
 * Mirrors the library's song-info record for JNA. FieldOrder fixes the native layout, and each
 * byte array is an inline fixed-size text buffer, so field order and sizes must match the C
 * structure exactly.
 */
package com.sz.ndspadf.effect;

import com.sun.jna.Structure;

/**
 * The playing song: id, bit rate, tags, and played and total seconds.
 */
@Structure.FieldOrder({"songID", "bitrate", "songName", "format", "singer", "album", "playedTime", "duration"})
public class tMediaSongInfo extends Structure {
    public int songID;
    public int bitrate;
    public byte[] songName = new byte[256];
    public byte[] format = new byte[32];
    public byte[] singer = new byte[128];
    public byte[] album = new byte[256];
    public int playedTime;
    public int duration;

    public static class ByReference extends tMediaSongInfo implements Structure.ByReference {
    }
}
