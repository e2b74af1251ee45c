package com.sz.ndspadf.effect;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/**
 * A port of the library: its reply timeout, a context handed back to the writer, and the writer.
 */
@Structure.FieldOrder({"timeout_ms", "ctx", "writeCB"})
public class tNdspComConfig extends Structure {
    public int timeout_ms;
    public Pointer ctx;
    public JNAEffectRespCurv.com_write_fptr writeCB;

    public static class ByReference extends tNdspComConfig implements Structure.ByReference {
    }
}
