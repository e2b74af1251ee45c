package com.sz.ndspadf.effect;

import com.sun.jna.Structure;

/**
 * A steering-wheel key learning result: 0 learned, 1 failed, 2 conflict with conflict_func.
 */
@Structure.FieldOrder({"result", "cur_func", "conflict_func"})
public class tSwcFuncResult extends Structure {
    public int result;
    public int cur_func;
    public int conflict_func;

    public static class ByReference extends tSwcFuncResult implements Structure.ByReference {
    }
}
