/*
 * Binds the item_profile_post_thumb layout: a ConstraintLayout root holding a ShapeableImageView
 * and a FrameLayout. The inflate methods build the tree and pass it to bind. bind searches for the
 * image and the FrameLayout by id and reuses the root itself as the tile, so getRoot and
 * profilePostTile return the same object.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.welbetra.app.R;

public final class ItemProfilePostThumbBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShapeableImageView profilePostThumb;

  /**
   * The same object as rootView; it is never searched for among the children.
   */
  @NonNull
  public final ConstraintLayout profilePostTile;

  @NonNull
  public final FrameLayout profilePostVideoBadge;

  private ItemProfilePostThumbBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView profilePostThumb, @NonNull ConstraintLayout profilePostTile,
      @NonNull FrameLayout profilePostVideoBadge) {
    this.rootView = rootView;
    this.profilePostThumb = profilePostThumb;
    this.profilePostTile = profilePostTile;
    this.profilePostVideoBadge = profilePostVideoBadge;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProfilePostThumbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProfilePostThumbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so bind gets this layout's own root. A true attachToParent
    // requires a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.item_profile_post_thumb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProfilePostThumbBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view for the error below.
    int id;
    missingId: {
      id = R.id.profilePostThumb;
      ShapeableImageView profilePostThumb = ViewBindings.findChildViewById(rootView, id);
      if (profilePostThumb == null) {
        break missingId;
      }

      // The tile is the root view itself, so it is taken by cast with no lookup and can never be
      // reported missing. A root of any other type throws ClassCastException here.
      ConstraintLayout profilePostTile = (ConstraintLayout) rootView;

      id = R.id.profilePostVideoBadge;
      FrameLayout profilePostVideoBadge = ViewBindings.findChildViewById(rootView, id);
      if (profilePostVideoBadge == null) {
        break missingId;
      }

      return new ItemProfilePostThumbBinding((ConstraintLayout) rootView, profilePostThumb,
          profilePostTile, profilePostVideoBadge);
    }
    // If the thumbnail is missing, the badge is never searched and the message names
    // profilePostThumb's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
