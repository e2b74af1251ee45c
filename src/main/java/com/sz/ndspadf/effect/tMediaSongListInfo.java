package com.sz.ndspadf.effect;

import com.sun.jna.Structure;

/**
 * The USB disk song list: song count, list checksum, and the most songs one query returns.
 */
@Structure.FieldOrder({"toalSongCount", "md5", "queryMaxNum"})
public class tMediaSongListInfo extends Structure {
    public int toalSongCount;
    public byte[] md5 = new byte[16];
    public int queryMaxNum;
}
