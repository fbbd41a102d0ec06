/*
 * Gives typed access to the blocked models screen: its app bar and back button, a list, a refresh
 * container, and separate loading, empty and error views. The inflate overloads build the tree
 * from activity_blocked_models and pass its root to bind. bind resolves the seven ids in a fixed
 * order and creates an instance only when all of them are found. The instance holds final
 * references only, and the code that uses it decides which of the loading, empty, error and list
 * views are shown.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welbetra.app.R;

/**
 * Holds typed references to the seven views of activity_blocked_models under its ConstraintLayout
 * root. None is optional, so each must be present for bind to return.
 */
public final class ActivityBlockedModelsBinding implements ViewBinding {
  /**
   * This root is private and exposed only through getRoot, already typed as a ConstraintLayout,
   * while the seven child fields are public and final.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout blockedAppBar;

  @NonNull
  public final ImageButton blockedBack;

  @NonNull
  public final LinearLayout blockedEmptyView;

  @NonNull
  public final TextView blockedErrorView;

  @NonNull
  public final RecyclerView blockedList;

  @NonNull
  public final ProgressBar blockedLoading;

  @NonNull
  public final SwipeRefreshLayout blockedRefresh;

  /**
   * Only bind calls this constructor, and only after every lookup has returned a non-null view.
   */
  private ActivityBlockedModelsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout blockedAppBar, @NonNull ImageButton blockedBack,
      @NonNull LinearLayout blockedEmptyView, @NonNull TextView blockedErrorView,
      @NonNull RecyclerView blockedList, @NonNull ProgressBar blockedLoading,
      @NonNull SwipeRefreshLayout blockedRefresh) {
    this.rootView = rootView;
    this.blockedAppBar = blockedAppBar;
    this.blockedBack = blockedBack;
    this.blockedEmptyView = blockedEmptyView;
    this.blockedErrorView = blockedErrorView;
    this.blockedList = blockedList;
    this.blockedLoading = blockedLoading;
    this.blockedRefresh = blockedRefresh;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBlockedModelsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_ attributes on the root ConstraintLayout are not resolved against
    // any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBlockedModelsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so that inflate returns the inflated root rather than parent, which bind
    // needs. parent is still used to build the root's layout parameters, and attaching happens
    // separately below.
    View root = inflater.inflate(R.layout.activity_blocked_models, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives root, not parent, so lookups stay inside this layout even when parent holds
    // other views with the same ids.
    return bind(root);
  }

  @NonNull
  public static ActivityBlockedModelsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The labelled block lets any failed lookup jump past the return to one shared throw. The
    // success path leaves the block only by returning.
    missingId: {
      // Lookups run in alphabetical order of id, not layout order. If several views are missing,
      // only the first in that order is reported.
      id = R.id.blockedAppBar;
      // Lookups search the descendants of rootView, never rootView itself. A rootView that is not
      // a ViewGroup makes this first lookup return null, so the failure surfaces as the
      // missing-view NullPointerException naming blockedAppBar.
      FrameLayout blockedAppBar = ViewBindings.findChildViewById(rootView, id);
      if (blockedAppBar == null) {
        break missingId;
      }

      id = R.id.blockedBack;
      ImageButton blockedBack = ViewBindings.findChildViewById(rootView, id);
      if (blockedBack == null) {
        break missingId;
      }

      id = R.id.blockedEmptyView;
      LinearLayout blockedEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (blockedEmptyView == null) {
        break missingId;
      }

      id = R.id.blockedErrorView;
      TextView blockedErrorView = ViewBindings.findChildViewById(rootView, id);
      if (blockedErrorView == null) {
        break missingId;
      }

      id = R.id.blockedList;
      // The assignment casts the found view. A view under this id that is not a RecyclerView
      // throws ClassCastException here instead of being reported as a missing id.
      RecyclerView blockedList = ViewBindings.findChildViewById(rootView, id);
      if (blockedList == null) {
        break missingId;
      }

      id = R.id.blockedLoading;
      ProgressBar blockedLoading = ViewBindings.findChildViewById(rootView, id);
      if (blockedLoading == null) {
        break missingId;
      }

      id = R.id.blockedRefresh;
      SwipeRefreshLayout blockedRefresh = ViewBindings.findChildViewById(rootView, id);
      if (blockedRefresh == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout. It is reached
      // only after all seven lookups succeed.
      return new ActivityBlockedModelsBinding((ConstraintLayout) rootView, blockedAppBar,
          blockedBack, blockedEmptyView, blockedErrorView, blockedList, blockedLoading,
          blockedRefresh);
    }
    // Reached only through a break, so id holds the lookup that failed. The message carries its
    // full resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure arrives as a NullPointerException whose message names one id only, even when
    // several views are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
