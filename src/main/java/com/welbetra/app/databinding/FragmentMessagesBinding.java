/*
 * Binds the fragment_messages layout, a FrameLayout root with seven required children, one of them
 * typed only as a plain View. Inflation and binding are split: the inflate overloads create the
 * tree and delegate to bind, and bind can also be called on a tree built elsewhere. Lookups run in
 * field order and stop at the first absent id, which is reported through a NullPointerException.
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

public final class FragmentMessagesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as a plain View, so any view class with this id is accepted, and callers get only View
   * methods on it.
   */
  @NonNull
  public final View inboxBottomFade;

  @NonNull
  public final LinearLayout inboxEmptyState;

  @NonNull
  public final TextView inboxErrorState;

  @NonNull
  public final RecyclerView inboxList;

  @NonNull
  public final LinearLayout inboxSearchBar;

  @NonNull
  public final SwipeRefreshLayout inboxSwipeRefresh;

  @NonNull
  public final TextView inboxTitle;

  /**
   * Only bind calls this, after confirming that each argument is non-null.
   */
  private FragmentMessagesBinding(@NonNull FrameLayout rootView, @NonNull View inboxBottomFade,
      @NonNull LinearLayout inboxEmptyState, @NonNull TextView inboxErrorState,
      @NonNull RecyclerView inboxList, @NonNull LinearLayout inboxSearchBar,
      @NonNull SwipeRefreshLayout inboxSwipeRefresh, @NonNull TextView inboxTitle) {
    this.rootView = rootView;
    this.inboxBottomFade = inboxBottomFade;
    this.inboxEmptyState = inboxEmptyState;
    this.inboxErrorState = inboxErrorState;
    this.inboxList = inboxList;
    this.inboxSearchBar = inboxSearchBar;
    this.inboxSwipeRefresh = inboxSwipeRefresh;
    this.inboxTitle = inboxTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The flag passed here is always false, so the parent only shapes the root's layout params;
    // when adding is requested, the parent must be non-null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_messages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMessagesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id first and breaks out on null, so the code after the block always sees the
    // id of the lookup that failed.
    missingId: {
      id = R.id.inboxBottomFade;
      View inboxBottomFade = ViewBindings.findChildViewById(rootView, id);
      if (inboxBottomFade == null) {
        break missingId;
      }

      id = R.id.inboxEmptyState;
      LinearLayout inboxEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (inboxEmptyState == null) {
        break missingId;
      }

      id = R.id.inboxErrorState;
      TextView inboxErrorState = ViewBindings.findChildViewById(rootView, id);
      if (inboxErrorState == null) {
        break missingId;
      }

      id = R.id.inboxList;
      RecyclerView inboxList = ViewBindings.findChildViewById(rootView, id);
      if (inboxList == null) {
        break missingId;
      }

      id = R.id.inboxSearchBar;
      LinearLayout inboxSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (inboxSearchBar == null) {
        break missingId;
      }

      id = R.id.inboxSwipeRefresh;
      SwipeRefreshLayout inboxSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (inboxSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.inboxTitle;
      TextView inboxTitle = ViewBindings.findChildViewById(rootView, id);
      if (inboxTitle == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; the cast throws ClassCastException if the
      // layout root is not a FrameLayout.
      return new FragmentMessagesBinding((FrameLayout) rootView, inboxBottomFade, inboxEmptyState,
          inboxErrorState, inboxList, inboxSearchBar, inboxSwipeRefresh, inboxTitle);
    }
    // Example: with inboxList absent, id is R.id.inboxList, inboxSearchBar and the later views are
    // skipped, and getResourceName turns the id into its full package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
