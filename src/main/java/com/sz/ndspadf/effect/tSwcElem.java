package com.sz.ndspadf.effect;

import com.sun.jna.Structure;

/**
 * One steering-wheel function: status 1 learned, 3 saved; press type 1 long, else short.
 */
@Structure.FieldOrder({"func", "func_status", "key_presstype"})
public class tSwcElem extends Structure {
    public int func;
    public int func_status;
    public int key_presstype;

    public static class ByReference extends tSwcElem implements Structure.ByReference {
    }
}
