/*
 * Keeps a pager's current position and a nested Parcelable state so both can be restored from a
 * Parcel. The fields are written and read in the same order, after the superclass data.
 */
package pager;

import app.wrapper.StateCreator;

import android.os.Parcel;
import android.os.Parcelable;

import state.AbstractSavedState;

/**
 * Saved state of a FragmentPager.
 */
public final class SavedState extends AbstractSavedState {
    public int position;

    public Parcelable fragmentState;

    public SavedState(Parcel in, ClassLoader loader) {
        super(in, loader);
        // A null loader falls back to this class's own loader for reading fragmentState.
        if (loader == null) {
            loader = getClass().getClassLoader();
        }
        // Reads must follow writeToParcel's order: superclass state, then position, then
        // fragmentState.
        position = in.readInt();
        fragmentState = in.readParcelable(loader);
    }

    @Override
    public String toString() {
        return "FragmentPager.SavedState{" + Integer.toHexString(System.identityHashCode(this))
                + " position=" + position + "}";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(position);
        out.writeParcelable(fragmentState, flags);
    }

    /**
     * Used when saving state; position stays 0 and fragmentState null until they are set.
     */
    public SavedState(Parcelable superState) {
        super(superState);
    }

    public static final Parcelable.Creator<SavedState> CREATOR =
        new StateCreator(5);
}
