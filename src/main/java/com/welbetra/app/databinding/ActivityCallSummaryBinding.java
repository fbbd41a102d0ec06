/*
 * Holds typed references to the views of the call summary screen. inflate builds
 * activity_call_summary and passes the root to bind, which checks nine ids in order and fails on
 * the first absent one. summaryScrim is not searched for: bind takes it as the root view itself,
 * so summaryScrim and getRoot return the same FrameLayout.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.welbetra.app.R;

public final class ActivityCallSummaryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ShapeableImageView summaryAvatar;

  @NonNull
  public final MaterialButton summaryButton;

  @NonNull
  public final LinearLayout summaryCard;

  @NonNull
  public final TextView summaryCoins;

  @NonNull
  public final TextView summaryDuration;

  @NonNull
  public final TextView summaryEndReason;

  @NonNull
  public final LinearProgressIndicator summaryProgress;

  /**
   * Same object as rootView, so a change made through either reference, such as a background or a
   * click listener, affects one view.
   */
  @NonNull
  public final FrameLayout summaryScrim;

  @NonNull
  public final TextView summarySubtitle;

  @NonNull
  public final TextView summaryTitle;

  private ActivityCallSummaryBinding(@NonNull FrameLayout rootView,
      @NonNull ShapeableImageView summaryAvatar, @NonNull MaterialButton summaryButton,
      @NonNull LinearLayout summaryCard, @NonNull TextView summaryCoins,
      @NonNull TextView summaryDuration, @NonNull TextView summaryEndReason,
      @NonNull LinearProgressIndicator summaryProgress, @NonNull FrameLayout summaryScrim,
      @NonNull TextView summarySubtitle, @NonNull TextView summaryTitle) {
    this.rootView = rootView;
    this.summaryAvatar = summaryAvatar;
    this.summaryButton = summaryButton;
    this.summaryCard = summaryCard;
    this.summaryCoins = summaryCoins;
    this.summaryDuration = summaryDuration;
    this.summaryEndReason = summaryEndReason;
    this.summaryProgress = summaryProgress;
    this.summaryScrim = summaryScrim;
    this.summarySubtitle = summarySubtitle;
    this.summaryTitle = summaryTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCallSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCallSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params to the inflater; attaching happens below, at most
    // once.
    View root = inflater.inflate(R.layout.activity_call_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attaching, so a missing view throws with the root already in the
    // parent.
    return bind(root);
  }

  @NonNull
  public static ActivityCallSummaryBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.summaryAvatar;
      ShapeableImageView summaryAvatar = ViewBindings.findChildViewById(rootView, id);
      if (summaryAvatar == null) {
        break missingId;
      }

      id = R.id.summaryButton;
      MaterialButton summaryButton = ViewBindings.findChildViewById(rootView, id);
      if (summaryButton == null) {
        break missingId;
      }

      id = R.id.summaryCard;
      LinearLayout summaryCard = ViewBindings.findChildViewById(rootView, id);
      if (summaryCard == null) {
        break missingId;
      }

      id = R.id.summaryCoins;
      TextView summaryCoins = ViewBindings.findChildViewById(rootView, id);
      if (summaryCoins == null) {
        break missingId;
      }

      id = R.id.summaryDuration;
      TextView summaryDuration = ViewBindings.findChildViewById(rootView, id);
      if (summaryDuration == null) {
        break missingId;
      }

      id = R.id.summaryEndReason;
      TextView summaryEndReason = ViewBindings.findChildViewById(rootView, id);
      if (summaryEndReason == null) {
        break missingId;
      }

      id = R.id.summaryProgress;
      LinearProgressIndicator summaryProgress = ViewBindings.findChildViewById(rootView, id);
      if (summaryProgress == null) {
        break missingId;
      }

      // No id check is made for the scrim because it is the root. If the root is not a
      // FrameLayout, this cast throws ClassCastException and no missing-view error is raised. It
      // runs only after the seven lookups above have succeeded.
      FrameLayout summaryScrim = (FrameLayout) rootView;

      id = R.id.summarySubtitle;
      TextView summarySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (summarySubtitle == null) {
        break missingId;
      }

      id = R.id.summaryTitle;
      TextView summaryTitle = ViewBindings.findChildViewById(rootView, id);
      if (summaryTitle == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as summaryScrim.
      return new ActivityCallSummaryBinding((FrameLayout) rootView, summaryAvatar, summaryButton,
          summaryCard, summaryCoins, summaryDuration, summaryEndReason, summaryProgress,
          summaryScrim, summarySubtitle, summaryTitle);
    }
    // id holds the last value assigned before the break, so the message names a missing looked-up
    // view and never summaryScrim, which has no id check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
