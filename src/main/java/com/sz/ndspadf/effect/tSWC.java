package com.sz.ndspadf.effect;

import com.sun.jna.Structure;

/**
 * All ten steering-wheel functions.
 */
@Structure.FieldOrder({"elem"})
public class tSWC extends Structure {
    public tSwcElem[] elem = new tSwcElem[10];

    public static class ByReference extends tSWC implements Structure.ByReference {
    }
}
