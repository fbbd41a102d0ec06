/*
 * Binds the fragment_live layout: a FrameLayout root plus four required children. The inflate
 * overloads build the tree and pass it to bind. bind checks liveEmptyState, liveErrorState,
 * liveGrid and liveSwipeRefresh in that order and returns an instance only if all exist; the first
 * one absent stops the search and becomes the exception message.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welbetra.app.R;

public final class FragmentLiveBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout liveEmptyState;

  @NonNull
  public final TextView liveErrorState;

  @NonNull
  public final RecyclerView liveGrid;

  @NonNull
  public final SwipeRefreshLayout liveSwipeRefresh;

  private FragmentLiveBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout liveEmptyState, @NonNull TextView liveErrorState,
      @NonNull RecyclerView liveGrid, @NonNull SwipeRefreshLayout liveSwipeRefresh) {
    this.rootView = rootView;
    this.liveEmptyState = liveEmptyState;
    this.liveErrorState = liveErrorState;
    this.liveGrid = liveGrid;
    this.liveSwipeRefresh = liveSwipeRefresh;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; with attachToParent true, a null parent makes
    // addView throw NullPointerException.
    View root = inflater.inflate(R.layout.fragment_live, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLiveBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before every lookup, so leaving the block by break keeps the id of the view
    // that was not found.
    missingId: {
      id = R.id.liveEmptyState;
      LinearLayout liveEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (liveEmptyState == null) {
        break missingId;
      }

      id = R.id.liveErrorState;
      TextView liveErrorState = ViewBindings.findChildViewById(rootView, id);
      if (liveErrorState == null) {
        break missingId;
      }

      id = R.id.liveGrid;
      RecyclerView liveGrid = ViewBindings.findChildViewById(rootView, id);
      if (liveGrid == null) {
        break missingId;
      }

      id = R.id.liveSwipeRefresh;
      SwipeRefreshLayout liveSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (liveSwipeRefresh == null) {
        break missingId;
      }

      // The cast to FrameLayout throws ClassCastException if the layout's root is a different
      // type.
      return new FragmentLiveBinding((FrameLayout) rootView, liveEmptyState, liveErrorState,
          liveGrid, liveSwipeRefresh);
    }
    // For example, a missing liveGrid leaves id as R.id.liveGrid, and the thrown message reads the
    // fixed prefix followed by that id's full resource name; liveSwipeRefresh is then never looked
    // up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
