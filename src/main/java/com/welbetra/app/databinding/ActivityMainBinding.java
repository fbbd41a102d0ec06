/*
 * Gives typed access to the main screen's bottom navigation bar and to the FrameLayout that holds
 * its content. The inflate overloads build the tree from activity_main and hand its root to bind,
 * which looks up both ids and then calls the private constructor. bind also works alone on a view
 * tree inflated elsewhere. The instance keeps only final references.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welbetra.app.R;

/**
 * Holds the two views of activity_main under its LinearLayout root: the fragment container
 * mainContent and the bottomNav bar. Both are required, so bind fails rather than return a partial
 * binding.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This field is typed as the Material BottomNavigationView, so its Material methods need no
   * cast.
   */
  @NonNull
  public final BottomNavigationView bottomNav;

  @NonNull
  public final FrameLayout mainContent;

  /**
   * Reached only from bind, so both child fields always hold views found under rootView.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView bottomNav, @NonNull FrameLayout mainContent) {
    this.rootView = rootView;
    this.bottomNav = bottomNav;
    this.mainContent = mainContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_ attributes on the root LinearLayout are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so that inflate returns the inflated root rather than parent, which bind
    // needs. parent is still used to build the root's layout parameters, and attaching happens
    // separately below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind is given root rather than parent, so lookups stay inside this layout even if parent
    // contains views with the same ids.
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in alphabetical order of id, not layout order. If several views are missing,
      // only the first in that order is reported.
      id = R.id.bottomNav;
      // findChildViewById searches the descendants of rootView, never rootView itself, and returns
      // null when rootView is not a ViewGroup. That case fails here, naming bottomNav, before the
      // LinearLayout cast is reached.
      BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      id = R.id.mainContent;
      FrameLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout. It is reached only
      // after both lookups succeed.
      return new ActivityMainBinding((LinearLayout) rootView, bottomNav, mainContent);
    }
    // Reached only through a break, so id holds the lookup that failed. The message carries its
    // full resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout missing either id fails here with a NullPointerException that names only that id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
