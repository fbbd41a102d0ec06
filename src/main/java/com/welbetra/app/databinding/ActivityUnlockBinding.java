/*
 * Binds the unlock screen layout to typed view references. inflate builds the view tree and passes
 * its root to bind, which looks up the three required children and either returns a binding
 * holding them or throws naming the first id it could not find. The constructor is private, so
 * bind is the only way to get an instance.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.welbetra.app.R;

public final class ActivityUnlockBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button unlockButton;

  @NonNull
  public final TextView unlockWordmark;

  @NonNull
  public final MaterialButton usePinButton;

  private ActivityUnlockBinding(@NonNull FrameLayout rootView, @NonNull Button unlockButton,
      @NonNull TextView unlockWordmark, @NonNull MaterialButton usePinButton) {
    this.rootView = rootView;
    this.unlockButton = unlockButton;
    this.unlockWordmark = unlockWordmark;
    this.usePinButton = usePinButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUnlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUnlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and false stops the inflater from attaching so
    // this method decides that; parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_unlock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUnlockBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A break skips the return below and falls through to the throw, with id still holding the
    // lookup that failed.
    missingId: {
      id = R.id.unlockButton;
      Button unlockButton = ViewBindings.findChildViewById(rootView, id);
      if (unlockButton == null) {
        break missingId;
      }

      id = R.id.unlockWordmark;
      TextView unlockWordmark = ViewBindings.findChildViewById(rootView, id);
      if (unlockWordmark == null) {
        break missingId;
      }

      id = R.id.usePinButton;
      MaterialButton usePinButton = ViewBindings.findChildViewById(rootView, id);
      if (usePinButton == null) {
        break missingId;
      }

      return new ActivityUnlockBinding((FrameLayout) rootView, unlockButton, unlockWordmark,
          usePinButton);
    }
    // If only the wordmark is missing, id is R.id.unlockWordmark and the message ends with its
    // resource name in package:id/unlockWordmark form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
