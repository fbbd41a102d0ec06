/*
 * Binds the fragment_placeholder layout, whose ConstraintLayout root must contain two text views,
 * placeholderSubtitle and placeholderTitle. inflate builds the tree and bind resolves both ids,
 * throwing NullPointerException with the resource name of the first absent id.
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

import com.welbetra.app.R;

public final class FragmentPlaceholderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView placeholderSubtitle;

  @NonNull
  public final TextView placeholderTitle;

  private FragmentPlaceholderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView placeholderSubtitle, @NonNull TextView placeholderTitle) {
    this.rootView = rootView;
    this.placeholderSubtitle = placeholderSubtitle;
    this.placeholderTitle = placeholderTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlaceholderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlaceholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params here; attaching happens afterwards, and it needs a
    // non-null parent, since a null one makes addView throw.
    View root = inflater.inflate(R.layout.fragment_placeholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlaceholderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id holds the current lookup's id, so a break carries it out: if placeholderSubtitle is
    // missing, placeholderTitle is never checked and the message names placeholderSubtitle.
    missingId: {
      id = R.id.placeholderSubtitle;
      TextView placeholderSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (placeholderSubtitle == null) {
        break missingId;
      }

      id = R.id.placeholderTitle;
      TextView placeholderTitle = ViewBindings.findChildViewById(rootView, id);
      if (placeholderTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout.
      return new FragmentPlaceholderBinding((ConstraintLayout) rootView, placeholderSubtitle,
          placeholderTitle);
    }
    // getResourceName returns the full package:type/entry name of id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
