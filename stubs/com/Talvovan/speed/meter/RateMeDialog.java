/*
 * Builds the rating dialog in code when the fragment creates it, from fields the Builder sets
 * beforehand: a header with the optional icon, the app name and a close cross, and a body with a
 * prompt, five whole-step stars, a rate button and an optional share button. Rating four stars or
 * more opens the store page, falling back to the web page when no market app handles the link; a
 * lower rating sends mail if a feedback address is set. Each such outcome opts out through
 * RateMeDialogTimer, as does the cross after a low rating with mail enabled; any other use of the
 * cross restarts the timer's counts.
 */
package com.Talvovan.speed.meter;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Stand-in for the rate-me library's RateMeDialog (library not served): a dialog with the app's
 * icon and name, five stars, a rate button (high rating: the store page; low rating: feedback by
 * mail if enabled), an optional share button and a close cross. The OnRatingListener is told the
 * action taken; after a rating the dialog is not shown again, after the cross it is due later.
 */
public class RateMeDialog extends DialogFragment {

    private static final float HIGH_RATING = 4;

    private String appPackageName, appName, feedbackEmail;
    private int headerBackgroundColor, bodyBackgroundColor, bodyTextColor = Color.BLACK;
    private int rateButtonBackgroundColor, rateButtonPressedBackgroundColor, appIconResId;
    private boolean showShareButton;
    private OnRatingListener onRatingListener = new DefaultOnRatingListener();
    private RatingBar ratingBar;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(pad, pad, pad, pad);
        header.setBackgroundColor(headerBackgroundColor);
        if (appIconResId != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(appIconResId);
            header.addView(icon, new LinearLayout.LayoutParams(pad * 3, pad * 3));
        }
        TextView title = text(context, appName, Color.WHITE, pad);
        header.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView close = text(context, "\u2715", Color.WHITE, pad);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float rating = ratingBar.getRating();
                if (rating > 0 && rating < HIGH_RATING && feedbackEmail != null) {
                    finish(OnRatingListener.RatingAction.LOW_RATING_REFUSED_TO_GIVE_FEEDBACK);
                } else {
                    RateMeDialogTimer.remindLater(getActivity());
                    onRatingListener.onRating(OnRatingListener.RatingAction.DISMISSED_WITH_CROSS, rating);
                    dismiss();
                }
            }
        });
        header.addView(close);

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        body.setPadding(pad, pad, pad, pad);
        body.setBackgroundColor(bodyBackgroundColor);
        body.addView(text(context, "How do you like " + appName + "?", bodyTextColor, pad));
        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        body.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        final Button rate = button(context, "Rate");
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                rate.setText(rating < HIGH_RATING && feedbackEmail != null ? "Send feedback" : "Rate");
            }
        });
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float rating = ratingBar.getRating();
                if (rating == 0) {
                    return;
                }
                if (rating >= HIGH_RATING) {
                    openStore();
                    finish(OnRatingListener.RatingAction.HIGH_RATING_WENT_TO_GOOGLE_PLAY);
                } else if (feedbackEmail != null) {
                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackEmail))
                            .putExtra(Intent.EXTRA_SUBJECT, appName + " feedback"));
                    finish(OnRatingListener.RatingAction.LOW_RATING_GAVE_FEEDBACK);
                } else {
                    finish(OnRatingListener.RatingAction.LOW_RATING);
                }
            }
        });
        body.addView(rate);
        if (showShareButton) {
            Button share = button(context, "Share");
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, appName + " https://play.google.com/store/apps/details?id="
                                    + appPackageName);
                    startActivity(Intent.createChooser(send, "Share"));
                    onRatingListener.onRating(OnRatingListener.RatingAction.SHARED_APP, ratingBar.getRating());
                }
            });
            body.addView(share);
        }

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(header);
        root.addView(body);
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        return dialog;
    }

    private void openStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private void finish(OnRatingListener.RatingAction action) {
        RateMeDialogTimer.setOptOut(getActivity());
        onRatingListener.onRating(action, ratingBar.getRating());
        dismiss();
    }

    private static TextView text(Context context, String s, int color, int pad) {
        TextView view = new TextView(context);
        view.setText(s);
        view.setTextColor(color);
        view.setPadding(pad / 2, 0, pad / 2, pad / 2);
        return view;
    }

    private Button button(Context context, String s) {
        Button button = new Button(context);
        button.setText(s);
        button.setTextColor(Color.WHITE);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(rateButtonPressedBackgroundColor));
        background.addState(new int[0], new ColorDrawable(rateButtonBackgroundColor));
        button.setBackground(background);
        return button;
    }

    public static class Builder {
        private final RateMeDialog dialog = new RateMeDialog();

        public Builder(String appPackageName, String appName) {
            dialog.appPackageName = appPackageName;
            dialog.appName = appName;
        }

        public Builder setHeaderBackgroundColor(int color) {
            dialog.headerBackgroundColor = color;
            return this;
        }

        public Builder setBodyBackgroundColor(int color) {
            dialog.bodyBackgroundColor = color;
            return this;
        }

        public Builder setBodyTextColor(int color) {
            dialog.bodyTextColor = color;
            return this;
        }

        public Builder enableFeedbackByEmail(String email) {
            dialog.feedbackEmail = email;
            return this;
        }

        public Builder showAppIcon(int resId) {
            dialog.appIconResId = resId;
            return this;
        }

        public Builder setShowShareButton(boolean show) {
            dialog.showShareButton = show;
            return this;
        }

        public Builder setRateButtonBackgroundColor(int color) {
            dialog.rateButtonBackgroundColor = color;
            return this;
        }

        public Builder setRateButtonPressedBackgroundColor(int color) {
            dialog.rateButtonPressedBackgroundColor = color;
            return this;
        }

        public Builder setOnRatingListener(OnRatingListener listener) {
            dialog.onRatingListener = listener;
            return this;
        }

        public RateMeDialog build() {
            return dialog;
        }
    }
}
