package com.Talvovan.speed.meter;

import android.os.Parcelable;

/**
 * Extending Parcelable lets a listener be written into a Parcel or Bundle along with other state.
 */
public interface OnRatingListener extends Parcelable {

    /**
     * Called with the chosen rating and the action that followed it.
     */
    void onRating(RatingAction action, float rating);

    /**** Enum of types of rating action is follows. */
    enum RatingAction {
        HIGH_RATING_WENT_TO_GOOGLE_PLAY,
        LOW_RATING_GAVE_FEEDBACK,
        LOW_RATING_REFUSED_TO_GIVE_FEEDBACK,
        /**
         * LOW_RATING and DISMISSED_WITH_CROSS are two separate constants declared on one line.
         */
        LOW_RATING, DISMISSED_WITH_CROSS,
        SHARED_APP;
    }
}
