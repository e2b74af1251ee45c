package com.sz.ndspadf.bean;

/**
 * One entry of a choice list: the text shown, the value it stands for (a source number, slope,
 * filter type...) and whether it can be chosen.
 */
public class InputSource {
    private final String name;
    private final int inputType;
    private final boolean ifEnable;

    public InputSource(String name, int inputType) {
        this(name, inputType, true);
    }

    public InputSource(String name, int inputType, boolean ifEnable) {
        this.name = name;
        this.inputType = inputType;
        this.ifEnable = ifEnable;
    }

    public String getName() {
        return name;
    }

    public int getInputType() {
        return inputType;
    }

    public boolean isIfEnable() {
        return ifEnable;
    }
}
