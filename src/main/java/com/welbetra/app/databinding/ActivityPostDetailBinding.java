/*
 * Gives typed access to the post detail screen: a toolbar, a ScrollView named content, the model's
 * avatar, name and meta text, the post's image, video and caption, a like button and count, and
 * loading, error and not-found states with a retry button. The inflate overloads build the tree
 * from activity_post_detail and pass its root to bind. bind resolves the fifteen ids in a fixed
 * order and creates an instance only if all of them are found. Instances hold final references and
 * no other state, and the code holding the binding chooses which state views are visible.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.welbetra.app.R;

/**
 * Holds the fifteen views of activity_post_detail under its LinearLayout root. Every field is
 * required, so all fifteen are non-null once bind returns.
 */
public final class ActivityPostDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The fields, the constructor parameters and the lookups share one alphabetical order. A new
   * view needs a field, a parameter and a lookup in matching positions.
   */
  @NonNull
  public final TextView caption;

  @NonNull
  public final ScrollView content;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final LinearLayout errorState;

  @NonNull
  public final ImageButton likeButton;

  @NonNull
  public final TextView likeCount;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final ShapeableImageView modelAvatar;

  @NonNull
  public final TextView modelMeta;

  @NonNull
  public final TextView modelName;

  @NonNull
  public final LinearLayout notFoundState;

  @NonNull
  public final ImageView postImage;

  /**
   * postImage and postVideo are both required, so the layout must always contain both, even for a
   * post that shows only one of them.
   */
  @NonNull
  public final VideoView postVideo;

  @NonNull
  public final MaterialButton retryButton;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * This constructor is private and reached only from bind, with its arguments in lookup order.
   */
  private ActivityPostDetailBinding(@NonNull LinearLayout rootView, @NonNull TextView caption,
      @NonNull ScrollView content, @NonNull TextView errorMessage, @NonNull LinearLayout errorState,
      @NonNull ImageButton likeButton, @NonNull TextView likeCount, @NonNull ProgressBar loading,
      @NonNull ShapeableImageView modelAvatar, @NonNull TextView modelMeta,
      @NonNull TextView modelName, @NonNull LinearLayout notFoundState,
      @NonNull ImageView postImage, @NonNull VideoView postVideo,
      @NonNull MaterialButton retryButton, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.caption = caption;
    this.content = content;
    this.errorMessage = errorMessage;
    this.errorState = errorState;
    this.likeButton = likeButton;
    this.likeCount = likeCount;
    this.loading = loading;
    this.modelAvatar = modelAvatar;
    this.modelMeta = modelMeta;
    this.modelName = modelName;
    this.notFoundState = notFoundState;
    this.postImage = postImage;
    this.postVideo = postVideo;
    this.retryButton = retryButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout that bind cast. No view is created here.
    return rootView;
  }

  @NonNull
  public static ActivityPostDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_ attributes on the root LinearLayout are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPostDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so that inflate returns the inflated root rather than parent, which bind
    // needs. parent is still used to build the root's layout parameters, and attaching happens
    // separately below.
    View root = inflater.inflate(R.layout.activity_post_detail, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind is given root rather than parent, so common ids such as content, loading and toolbar
    // are searched only inside this layout.
    return bind(root);
  }

  @NonNull
  public static ActivityPostDetailBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The labelled block sends every failed lookup to one shared throw. Locals declared inside are
    // out of scope after a break, so only id carries the failure out.
    missingId: {
      // Lookups run in alphabetical order of id, not layout order. If several views are missing,
      // only the first in that order is reported.
      id = R.id.caption;
      // findChildViewById searches the children of rootView and their descendants, never rootView
      // itself, and returns null if rootView is not a ViewGroup. Such a root fails here as a
      // missing caption before the cast is reached.
      TextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.content;
      // The assignment casts the found view. A view under this id that is not a ScrollView throws
      // ClassCastException here, not the missing-view exception.
      ScrollView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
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

      id = R.id.likeButton;
      ImageButton likeButton = ViewBindings.findChildViewById(rootView, id);
      if (likeButton == null) {
        break missingId;
      }

      id = R.id.likeCount;
      TextView likeCount = ViewBindings.findChildViewById(rootView, id);
      if (likeCount == null) {
        break missingId;
      }

      // When two views under rootView share an id, the first match in child order is bound, and no
      // error is raised.
      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.modelAvatar;
      ShapeableImageView modelAvatar = ViewBindings.findChildViewById(rootView, id);
      if (modelAvatar == null) {
        break missingId;
      }

      id = R.id.modelMeta;
      TextView modelMeta = ViewBindings.findChildViewById(rootView, id);
      if (modelMeta == null) {
        break missingId;
      }

      id = R.id.modelName;
      TextView modelName = ViewBindings.findChildViewById(rootView, id);
      if (modelName == null) {
        break missingId;
      }

      id = R.id.notFoundState;
      LinearLayout notFoundState = ViewBindings.findChildViewById(rootView, id);
      if (notFoundState == null) {
        break missingId;
      }

      id = R.id.postImage;
      ImageView postImage = ViewBindings.findChildViewById(rootView, id);
      if (postImage == null) {
        break missingId;
      }

      id = R.id.postVideo;
      // This lookup only finds the VideoView. Nothing in this class sets a source or starts or
      // stops playback.
      VideoView postVideo = ViewBindings.findChildViewById(rootView, id);
      if (postVideo == null) {
        break missingId;
      }

      id = R.id.retryButton;
      MaterialButton retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout. It is reached only
      // after all fifteen lookups succeed.
      return new ActivityPostDetailBinding((LinearLayout) rootView, caption, content, errorMessage,
          errorState, likeButton, likeCount, loading, modelAvatar, modelMeta, modelName,
          notFoundState, postImage, postVideo, retryButton, toolbar);
    }
    // Reached only through a break, so id holds the lookup that failed. The message carries its
    // full resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers that handle a broken layout must catch NullPointerException, and they learn only the
    // first missing id in lookup order.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
