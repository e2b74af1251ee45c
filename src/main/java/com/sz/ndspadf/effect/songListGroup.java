package com.sz.ndspadf.effect;

import com.sun.jna.Structure;

/**
 * One song of the USB disk list: its id, folder and file name.
 */
@Structure.FieldOrder({"id", "dir", "name"})
public class songListGroup extends Structure {
    public int id;
    public byte[] dir = new byte[256];
    public byte[] name = new byte[256];
}
