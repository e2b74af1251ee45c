package com.sz.ndspadf.effect;

import com.sun.jna.Structure;

/**
 * A parsed update file: how many images it holds, and each image.
 */
@Structure.FieldOrder({"mcuNum", "mcu"})
public class tOtaBin extends Structure {
    public int mcuNum;
    public tOtaBinMcu[] mcu = new tOtaBinMcu[4];

    public static class ByReference extends tOtaBin implements Structure.ByReference {
    }
}
