/*
 * A default rating listener that only writes the chosen rating and the action that followed it to
 * the debug log; it holds no state, so it writes nothing when parcelled.
 */
package com.Talvovan.speed.meter;

import android.os.Parcel;
import android.util.Log;

class DefaultOnRatingListener implements OnRatingListener {

    @SuppressWarnings("WeakerAccess")
    public static final String TAG = DefaultOnRatingListener.class.getSimpleName();

    @Override
    public void onRating(RatingAction action, float rating) {
        Log.d(TAG, "Rating " + rating + ", after " + action);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {}

}
