package com.syrovel.enny.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Parcelable base of the models. A model that goes into a Parcel (FlashCard, as an Intent or
 * Bundle extra) must also be Serializable: it is written whole as a serialized object and CREATOR,
 * which Parcel also finds on the subclasses, reads it back.
 */
public abstract class BaseParcelable implements Parcelable {

    public static final Parcelable.Creator<BaseParcelable> CREATOR = new Parcelable.Creator<BaseParcelable>() {
        @Override
        public BaseParcelable createFromParcel(Parcel source) {
            return (BaseParcelable) source.readSerializable();
        }

        @Override
        public BaseParcelable[] newArray(int size) {
            return new BaseParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable((Serializable) this);
    }
}
