package com.sz.ndspadf.effect;

import com.sun.jna.Structure;

/**
 * Which inputs the product has (11 sources) and, per input, which mix sources go with it (11 x 11).
 */
@Structure.FieldOrder({"inSourceEn", "mixSourceEn"})
public class tSourceTable extends Structure {
    public int[] inSourceEn = new int[11];
    public int[] mixSourceEn = new int[11 * 11];

    public static class ByReference extends tSourceTable implements Structure.ByReference {
    }
}
