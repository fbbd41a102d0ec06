/*
 * Holds typed references to four child views of the item_message_user layout and to its
 * LinearLayout root. Both inflate methods build the view tree and hand it to bind. bind finds each
 * child by id in a fixed order, then either returns a binding or throws naming the first id it did
 * not find. Fields are set once in the private constructor, so a binding only ever holds views
 * from one tree.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.welbetra.app.R;

public final class ItemMessageUserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView messageBody;

  @NonNull
  public final ShapeableImageView messageMediaImage;

  @NonNull
  public final TextView messageMeta;

  @NonNull
  public final TextView messageStatus;

  private ItemMessageUserBinding(@NonNull LinearLayout rootView, @NonNull TextView messageBody,
      @NonNull ShapeableImageView messageMediaImage, @NonNull TextView messageMeta,
      @NonNull TextView messageStatus) {
    this.rootView = rootView;
    this.messageBody = messageBody;
    this.messageMediaImage = messageMediaImage;
    this.messageMeta = messageMeta;
    this.messageStatus = messageStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false and attaches with addView afterwards, so bind always receives
   * the layout's own root rather than the parent. A true attachToParent needs a non-null parent,
   * because addView is called on it.
   */
  @NonNull
  public static ItemMessageUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_message_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Suppose messageBody and messageMediaImage are present but messageMeta is absent. Then id holds
   * R.id.messageMeta when the block is left, so the error names it, and messageStatus is never
   * searched.
   */
  @NonNull
  public static ItemMessageUserBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view for the error below.
    int id;
    missingId: {
      id = R.id.messageBody;
      TextView messageBody = ViewBindings.findChildViewById(rootView, id);
      if (messageBody == null) {
        break missingId;
      }

      id = R.id.messageMediaImage;
      ShapeableImageView messageMediaImage = ViewBindings.findChildViewById(rootView, id);
      if (messageMediaImage == null) {
        break missingId;
      }

      id = R.id.messageMeta;
      TextView messageMeta = ViewBindings.findChildViewById(rootView, id);
      if (messageMeta == null) {
        break missingId;
      }

      id = R.id.messageStatus;
      TextView messageStatus = ViewBindings.findChildViewById(rootView, id);
      if (messageStatus == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new ItemMessageUserBinding((LinearLayout) rootView, messageBody, messageMediaImage,
          messageMeta, messageStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
