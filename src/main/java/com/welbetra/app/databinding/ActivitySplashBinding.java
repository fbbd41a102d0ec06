/*
 * Gives typed, non-null access to the five views under the FrameLayout root of the activity_splash
 * layout. The two inflate overloads inflate that layout and hand its root to bind. bind looks up
 * the five ids in alphabetical order and builds the binding only when all of them are present.
 * Otherwise it throws a NullPointerException that names the first id it could not find.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welbetra.app.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView splashEyebrow;

  /**
   * Declared as plain View, so any view class at this id satisfies bind, and only View methods are
   * reachable through the field.
   */
  @NonNull
  public final View splashProgress;

  @NonNull
  public final TextView splashTagline;

  /**
   * Like splashProgress, this field is typed as plain View, so the layout may use any view class
   * here without breaking bind.
   */
  @NonNull
  public final View splashVignette;

  @NonNull
  public final TextView splashWordmark;

  private ActivitySplashBinding(@NonNull FrameLayout rootView, @NonNull TextView splashEyebrow,
      @NonNull View splashProgress, @NonNull TextView splashTagline, @NonNull View splashVignette,
      @NonNull TextView splashWordmark) {
    this.rootView = rootView;
    this.splashEyebrow = splashEyebrow;
    this.splashProgress = splashProgress;
    this.splashTagline = splashTagline;
    this.splashVignette = splashVignette;
    this.splashWordmark = splashWordmark;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root receives no parent-derived layout params and is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the inflater return the layout root for bind.
    // Attaching happens afterwards, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.splashEyebrow;
      TextView splashEyebrow = ViewBindings.findChildViewById(rootView, id);
      if (splashEyebrow == null) {
        break missingId;
      }

      id = R.id.splashProgress;
      View splashProgress = ViewBindings.findChildViewById(rootView, id);
      if (splashProgress == null) {
        break missingId;
      }

      id = R.id.splashTagline;
      TextView splashTagline = ViewBindings.findChildViewById(rootView, id);
      if (splashTagline == null) {
        break missingId;
      }

      id = R.id.splashVignette;
      View splashVignette = ViewBindings.findChildViewById(rootView, id);
      if (splashVignette == null) {
        break missingId;
      }

      id = R.id.splashWordmark;
      TextView splashWordmark = ViewBindings.findChildViewById(rootView, id);
      if (splashWordmark == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root handed to bind is not a FrameLayout.
      return new ActivitySplashBinding((FrameLayout) rootView, splashEyebrow, splashProgress,
          splashTagline, splashVignette, splashWordmark);
    }
    // Names the id from the last assignment above. For example, if the first two lookups succeed
    // and the third fails, the message names splashTagline.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
