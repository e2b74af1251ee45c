package com.sz.ndspadf.effect;

import com.sun.jna.Structure;

/**
 * One image in an update file: its MCU type, version, and where it lies in the file.
 */
@Structure.FieldOrder({"type", "version", "offset", "length"})
public class tOtaBinMcu extends Structure {
    public int type;
    public int version;
    public int offset;
    public int length;
}
