package com.sz.ndspadf.effect;

import com.sun.jna.Structure;

/**
 * USB playback state: shuffle mode, repeat, and play (1) or pause.
 */
@Structure.FieldOrder({"mode", "loop", "playSet"})
public class tMediaPlaybackStatus extends Structure {
    public byte mode;
    public byte loop;
    public byte playSet;

    public static class ByReference extends tMediaPlaybackStatus implements Structure.ByReference {
    }
}
