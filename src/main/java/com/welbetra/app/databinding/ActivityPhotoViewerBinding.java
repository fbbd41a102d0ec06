/*
 * Gives typed access to the photo viewer screen: the image, a close button, a progress spinner and
 * a scrim view. The inflate overloads build the tree from activity_photo_viewer and pass its root
 * to bind, which finds the four ids in a fixed order and only then calls the private constructor.
 * The instance holds final references and no other state, so its user handles loading the image
 * and toggling the spinner.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welbetra.app.R;

/**
 * Holds the four views of the photo viewer layout under its FrameLayout root. Every field is
 * non-null once built, because bind throws rather than return a partial binding.
 */
public final class ActivityPhotoViewerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton photoViewerClose;

  @NonNull
  public final ImageView photoViewerImage;

  @NonNull
  public final ProgressBar photoViewerProgress;

  /**
   * This field is declared as a plain View, so the lookup checks nothing beyond presence, and any
   * widget placed under this id binds.
   */
  @NonNull
  public final View photoViewerScrim;

  /**
   * This constructor is private, and bind is its only caller, after all four lookups succeed.
   */
  private ActivityPhotoViewerBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton photoViewerClose, @NonNull ImageView photoViewerImage,
      @NonNull ProgressBar photoViewerProgress, @NonNull View photoViewerScrim) {
    this.rootView = rootView;
    this.photoViewerClose = photoViewerClose;
    this.photoViewerImage = photoViewerImage;
    this.photoViewerProgress = photoViewerProgress;
    this.photoViewerScrim = photoViewerScrim;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhotoViewerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_ attributes on the root FrameLayout are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhotoViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so that inflate returns the inflated root rather than parent, which bind
    // needs. parent is still used to build the root's layout parameters, and attaching happens
    // separately below.
    View root = inflater.inflate(R.layout.activity_photo_viewer, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so on a missing view the exception arrives with root already
    // attached to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityPhotoViewerBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Every failed lookup breaks to one shared throw below. The success path leaves the block only
    // by returning.
    missingId: {
      // Lookups run in alphabetical order of id, not layout order. If several views are missing,
      // only the first in that order is reported.
      id = R.id.photoViewerClose;
      // Lookups search the descendants of rootView, never rootView itself. A rootView that is not
      // a ViewGroup returns null here and fails as a missing photoViewerClose rather than at the
      // FrameLayout cast.
      ImageButton photoViewerClose = ViewBindings.findChildViewById(rootView, id);
      if (photoViewerClose == null) {
        break missingId;
      }

      id = R.id.photoViewerImage;
      // The assignment casts to ImageView, so a view of another type under this id throws
      // ClassCastException here rather than the missing-view exception.
      ImageView photoViewerImage = ViewBindings.findChildViewById(rootView, id);
      if (photoViewerImage == null) {
        break missingId;
      }

      id = R.id.photoViewerProgress;
      ProgressBar photoViewerProgress = ViewBindings.findChildViewById(rootView, id);
      if (photoViewerProgress == null) {
        break missingId;
      }

      id = R.id.photoViewerScrim;
      View photoViewerScrim = ViewBindings.findChildViewById(rootView, id);
      if (photoViewerScrim == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a FrameLayout. It is reached only
      // after all four lookups succeed.
      return new ActivityPhotoViewerBinding((FrameLayout) rootView, photoViewerClose,
          photoViewerImage, photoViewerProgress, photoViewerScrim);
    }
    // Reached only through a break, so id holds the lookup that failed. The message carries its
    // full resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id in lookup order appears in the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
