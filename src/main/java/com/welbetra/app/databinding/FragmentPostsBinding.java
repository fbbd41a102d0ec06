/*
 * Binds the fragment_posts layout to typed fields: a ConstraintLayout root and nine required
 * children. These cover header text, a feed list, loading, empty and error states, a retry button
 * and a swipe refresh container. Either inflate overload creates the tree and passes it to bind,
 * which looks up each id in field order and builds the instance only when all are present. The
 * first missing id ends the lookups and is reported in a NullPointerException, so a partial
 * binding is never returned.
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

public final class FragmentPostsBinding implements ViewBinding {
  /**
   * Private root returned by getRoot; its type is fixed by the cast in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final LinearLayout errorState;

  @NonNull
  public final RecyclerView feedList;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final TextView postsHeader;

  @NonNull
  public final TextView postsSubtitle;

  @NonNull
  public final MaterialButton retryButton;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Only bind constructs instances, passing views it has already checked for null.
   */
  private FragmentPostsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout emptyState, @NonNull TextView errorMessage,
      @NonNull LinearLayout errorState, @NonNull RecyclerView feedList,
      @NonNull ProgressBar loading, @NonNull TextView postsHeader,
      @NonNull TextView postsSubtitle, @NonNull MaterialButton retryButton,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.emptyState = emptyState;
    this.errorMessage = errorMessage;
    this.errorState = errorState;
    this.feedList = feedList;
    this.loading = loading;
    this.postsHeader = postsHeader;
    this.postsSubtitle = postsSubtitle;
    this.retryButton = retryButton;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPostsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with no parent, so the root gets no parent-specific
    // layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPostsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding manually keeps the return value as the inflated root rather
    // than the parent; a true flag with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_posts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPostsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup stores its id before searching, so the labeled break leaves id set to whichever
    // view was first found missing.
    missingId: {
      id = R.id.emptyState;
      // A view with this id but another class fails the implicit cast with ClassCastException
      // instead of returning null.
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

      id = R.id.feedList;
      RecyclerView feedList = ViewBindings.findChildViewById(rootView, id);
      if (feedList == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.postsHeader;
      TextView postsHeader = ViewBindings.findChildViewById(rootView, id);
      if (postsHeader == null) {
        break missingId;
      }

      id = R.id.postsSubtitle;
      TextView postsSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (postsSubtitle == null) {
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

      return new FragmentPostsBinding((ConstraintLayout) rootView, emptyState, errorMessage,
          errorState, feedList, loading, postsHeader, postsSubtitle, retryButton, swipeRefresh);
    }
    // Example: if emptyState through feedList exist but loading does not, id equals R.id.loading,
    // the remaining four ids are skipped, and the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
