/*
 * Holds typed references to the views of the fragment_discover layout, so callers reach them
 * without repeated id lookups. Either inflate overload creates the view tree and hands it to bind,
 * which resolves thirteen child ids in a fixed order. It builds the instance only when every one
 * is found, and otherwise throws naming the first id that failed. Callers can also pass an already
 * inflated tree straight to bind. The instance never changes after construction: each field is
 * final and getRoot returns the same root view on every call.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.welbetra.app.R;

public final class FragmentDiscoverBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; bind casts the root to ConstraintLayout, so a layout
   * with another root type fails there with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton countryFilter;

  @NonNull
  public final TextView discoverHeader;

  @NonNull
  public final TextView discoverSubtitle;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final LinearLayout errorState;

  @NonNull
  public final MaterialButton favoritesToggle;

  @NonNull
  public final LinearLayout filterRow;

  @NonNull
  public final RecyclerView grid;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final MaterialButton onlineToggle;

  @NonNull
  public final MaterialButton retryButton;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Private, so the only way to get an instance is bind, which passes only views it has already
   * found in the tree.
   */
  private FragmentDiscoverBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton countryFilter, @NonNull TextView discoverHeader,
      @NonNull TextView discoverSubtitle, @NonNull LinearLayout emptyState,
      @NonNull TextView errorMessage, @NonNull LinearLayout errorState,
      @NonNull MaterialButton favoritesToggle, @NonNull LinearLayout filterRow,
      @NonNull RecyclerView grid, @NonNull ProgressBar loading, @NonNull MaterialButton onlineToggle,
      @NonNull MaterialButton retryButton, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.countryFilter = countryFilter;
    this.discoverHeader = discoverHeader;
    this.discoverSubtitle = discoverSubtitle;
    this.emptyState = emptyState;
    this.errorMessage = errorMessage;
    this.errorState = errorState;
    this.favoritesToggle = favoritesToggle;
    this.filterRow = filterRow;
    this.grid = grid;
    this.loading = loading;
    this.onlineToggle = onlineToggle;
    this.retryButton = retryButton;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDiscoverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must be non-null, because parent.addView is called directly
   * and a null parent throws NullPointerException.
   */
  @NonNull
  public static FragmentDiscoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root layout params that match the parent's type without
    // adding it; the add happens on the next lines only when requested.
    View root = inflater.inflate(R.layout.fragment_discover, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDiscoverBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup writes its id into id before searching, so when a lookup returns null the
    // labeled break leaves id pointing at exactly that missing view.
    missingId: {
      id = R.id.countryFilter;
      // findChildViewById is generic in its return type, so a view with this id but a different
      // class makes the assignment throw ClassCastException rather than yield null.
      MaterialButton countryFilter = ViewBindings.findChildViewById(rootView, id);
      if (countryFilter == null) {
        break missingId;
      }

      id = R.id.discoverHeader;
      TextView discoverHeader = ViewBindings.findChildViewById(rootView, id);
      if (discoverHeader == null) {
        break missingId;
      }

      id = R.id.discoverSubtitle;
      TextView discoverSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (discoverSubtitle == null) {
        break missingId;
      }

      id = R.id.emptyState;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.errorMessage;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.errorState;
      LinearLayout errorState = ViewBindings.findChildViewById(rootView, id);
      if (errorState == null) {
        break missingId;
      }

      id = R.id.favoritesToggle;
      MaterialButton favoritesToggle = ViewBindings.findChildViewById(rootView, id);
      if (favoritesToggle == null) {
        break missingId;
      }

      id = R.id.filterRow;
      LinearLayout filterRow = ViewBindings.findChildViewById(rootView, id);
      if (filterRow == null) {
        break missingId;
      }

      id = R.id.grid;
      RecyclerView grid = ViewBindings.findChildViewById(rootView, id);
      if (grid == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.onlineToggle;
      MaterialButton onlineToggle = ViewBindings.findChildViewById(rootView, id);
      if (onlineToggle == null) {
        break missingId;
      }

      id = R.id.retryButton;
      MaterialButton retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed.
      return new FragmentDiscoverBinding((ConstraintLayout) rootView, countryFilter, discoverHeader,
          discoverSubtitle, emptyState, errorMessage, errorState, favoritesToggle, filterRow, grid,
          loading, onlineToggle, retryButton, swipeRefresh);
    }
    // Example: if countryFilter is found but discoverHeader is absent, id holds
    // R.id.discoverHeader here and the message ends with its full resource name in
    // package:type/entry form; the later ids are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
