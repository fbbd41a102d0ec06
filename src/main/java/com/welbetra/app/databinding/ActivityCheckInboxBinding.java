/*
 * Holds typed references to the four views of the check-inbox screen, whose root is a
 * ConstraintLayout. inflate builds activity_check_inbox and passes the root to bind. bind checks
 * body, eyebrow, loginButton and title in that order and throws, naming the first missing id.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.welbetra.app.R;

public final class ActivityCheckInboxBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView body;

  @NonNull
  public final TextView eyebrow;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final TextView title;

  private ActivityCheckInboxBinding(@NonNull ConstraintLayout rootView, @NonNull TextView body,
      @NonNull TextView eyebrow, @NonNull MaterialButton loginButton, @NonNull TextView title) {
    this.rootView = rootView;
    this.body = body;
    this.eyebrow = eyebrow;
    this.loginButton = loginButton;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCheckInboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCheckInboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the next lines attach the root when asked, so
    // it is added at most once.
    View root = inflater.inflate(R.layout.activity_check_inbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCheckInboxBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Ids such as body and title are short names that other layouts may also use, but
      // findChildViewById searches only under this root, so views outside this tree are not
      // matched.
      id = R.id.body;
      TextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.eyebrow;
      TextView eyebrow = ViewBindings.findChildViewById(rootView, id);
      if (eyebrow == null) {
        break missingId;
      }

      id = R.id.loginButton;
      MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast happens only after all four lookups succeed, so a root of another class throws
      // ClassCastException here and not the missing-view error.
      return new ActivityCheckInboxBinding((ConstraintLayout) rootView, body, eyebrow, loginButton,
          title);
    }
    // The name comes from the root's resources, so a missing loginButton yields a message ending
    // in id/loginButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
