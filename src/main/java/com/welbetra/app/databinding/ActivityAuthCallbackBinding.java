/*
 * Gives typed access to the label and spinner of the auth callback screen. The inflate overloads
 * build the tree from activity_auth_callback and hand its root to bind, which finds each required
 * child by id and only then calls the private constructor. bind also works alone on a tree
 * inflated elsewhere. An instance keeps only final references.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welbetra.app.R;

/**
 * Holds the progress label and spinner of activity_auth_callback under its LinearLayout root. Both
 * are required, so bind fails rather than return a partial binding.
 */
public final class ActivityAuthCallbackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView authCallbackLabel;

  @NonNull
  public final ProgressBar authCallbackProgress;

  /**
   * This constructor is private, so every instance comes from bind, and its fields are exactly the
   * views bind found under rootView.
   */
  private ActivityAuthCallbackBinding(@NonNull LinearLayout rootView,
      @NonNull TextView authCallbackLabel, @NonNull ProgressBar authCallbackProgress) {
    this.rootView = rootView;
    this.authCallbackLabel = authCallbackLabel;
    this.authCallbackProgress = authCallbackProgress;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthCallbackBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_ attributes on the root LinearLayout are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthCallbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so that inflate returns the inflated root rather than parent, which bind
    // needs. parent is still used to build the root's layout parameters, and attaching happens
    // separately below.
    View root = inflater.inflate(R.layout.activity_auth_callback, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching. If a required view is missing, the exception is thrown with
    // root already added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityAuthCallbackBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in alphabetical order of id, not layout order. If several views are missing,
      // only the first in that order is reported.
      id = R.id.authCallbackLabel;
      // findChildViewById searches the children of rootView and their descendants, never rootView
      // itself, and it returns null when rootView is not a ViewGroup. In that case this first
      // lookup fails, and the result is the missing-view NullPointerException, not the
      // ClassCastException from the cast below.
      TextView authCallbackLabel = ViewBindings.findChildViewById(rootView, id);
      if (authCallbackLabel == null) {
        break missingId;
      }

      id = R.id.authCallbackProgress;
      // The assignment casts the found view. A view under this id that is not a ProgressBar throws
      // ClassCastException here instead of being reported as missing.
      ProgressBar authCallbackProgress = ViewBindings.findChildViewById(rootView, id);
      if (authCallbackProgress == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout. It is reached only
      // after both lookups succeed.
      return new ActivityAuthCallbackBinding((LinearLayout) rootView, authCallbackLabel,
          authCallbackProgress);
    }
    // Reached only through a break, so id holds the lookup that failed. The message carries its
    // full resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    // No dedicated exception type is used, so a caller that handles a broken layout must catch
    // NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
