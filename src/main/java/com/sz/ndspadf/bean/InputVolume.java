package com.sz.ndspadf.bean;

/**
 * The input level (0..50) of one input source (channel is the source number).
 */
public class InputVolume {
    private final int volume;
    private final int channel;

    public InputVolume(int volume, int channel) {
        this.volume = volume;
        this.channel = channel;
    }

    public int getVolume() {
        return volume;
    }

    public int getChannel() {
        return channel;
    }
}
