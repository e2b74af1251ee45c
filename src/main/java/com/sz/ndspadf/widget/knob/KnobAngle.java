/*
 * Captures the four angle values of a KnobView and carries them in a Parcel. setAngleData copies
 * the angles out of a view, and updateKnobViewAngle pushes them back onto one. The parcel
 * constructor and writeToParcel must keep the same float order.
 */
package com.sz.ndspadf.widget.knob;

import android.os.Parcel;
import android.os.Parcelable;

import com.sz.ndspadf.widget.KnobView;

public class KnobAngle implements Parcelable {

    public static final Parcelable.Creator<KnobAngle> CREATOR = new Parcelable.Creator<KnobAngle>() {
        @Override
        public KnobAngle createFromParcel(Parcel in) {
            return new KnobAngle(in);
        }

        @Override
        public KnobAngle[] newArray(int size) {
            return new KnobAngle[size];
        }
    };
    private float minAngle = 0;
    private float maxAngle = 0;
    private float startingAngle = 0;
    private float rotorAngle = 0;

    public KnobAngle() {
    }

    /**
     * Reads the floats in the order writeToParcel writes them (min, max, starting, rotor).
     * Reordering only one side would swap values on restore.
     */
    protected KnobAngle(Parcel in) {
        minAngle = in.readFloat();
        maxAngle = in.readFloat();
        startingAngle = in.readFloat();
        rotorAngle = in.readFloat();
    }

    /**
     * Applies the bounds first, then the starting and rotor angles.
     */
    public void updateKnobViewAngle(KnobView knobView) {
        knobView.setMinAngle(minAngle);
        knobView.setMaxAngle(maxAngle);
        knobView.setStartingAngle(startingAngle);
        knobView.setRotorAngle(rotorAngle);
    }

    public void setAngleData(KnobView knobView) {
        minAngle = knobView.getMinAngle();
        maxAngle = knobView.getMaxAngle();
        startingAngle = knobView.getStartingAngle();
        // The rotor field takes the view's current angle, so restoring returns the rotor to where
        // it was at capture time.
        rotorAngle = knobView.getCurrentAngle();
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(minAngle);
        dest.writeFloat(maxAngle);
        dest.writeFloat(startingAngle);
        dest.writeFloat(rotorAngle);
    }
}
