/*
 * Binds the item_blocked_row layout, a LinearLayout row holding an avatar image and three text
 * views. inflate creates the row, passing the parent so the row receives matching layout params.
 * bind resolves all four ids in order and returns an instance only when each is found; otherwise
 * it throws a NullPointerException that names the first missing id.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welbetra.app.R;

public final class ItemBlockedRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView blockedRowAvatar;

  @NonNull
  public final TextView blockedRowName;

  @NonNull
  public final TextView blockedRowSubtitle;

  @NonNull
  public final TextView blockedRowUnblock;

  /**
   * Private; reached only through bind, with four views bind has already found.
   */
  private ItemBlockedRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView blockedRowAvatar, @NonNull TextView blockedRowName,
      @NonNull TextView blockedRowSubtitle, @NonNull TextView blockedRowUnblock) {
    this.rootView = rootView;
    this.blockedRowAvatar = blockedRowAvatar;
    this.blockedRowName = blockedRowName;
    this.blockedRowSubtitle = blockedRowSubtitle;
    this.blockedRowUnblock = blockedRowUnblock;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBlockedRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must be non-null, because addView is called on it directly.
   */
  @NonNull
  public static ItemBlockedRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_blocked_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBlockedRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each search, so a null result breaks out with id still naming that view;
    // for example, a missing blockedRowName stops the search before blockedRowSubtitle and
    // blockedRowUnblock.
    missingId: {
      id = R.id.blockedRowAvatar;
      ImageView blockedRowAvatar = ViewBindings.findChildViewById(rootView, id);
      if (blockedRowAvatar == null) {
        break missingId;
      }

      id = R.id.blockedRowName;
      TextView blockedRowName = ViewBindings.findChildViewById(rootView, id);
      if (blockedRowName == null) {
        break missingId;
      }

      id = R.id.blockedRowSubtitle;
      TextView blockedRowSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (blockedRowSubtitle == null) {
        break missingId;
      }

      id = R.id.blockedRowUnblock;
      TextView blockedRowUnblock = ViewBindings.findChildViewById(rootView, id);
      if (blockedRowUnblock == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if the layout root has another type.
      return new ItemBlockedRowBinding((LinearLayout) rootView, blockedRowAvatar, blockedRowName,
          blockedRowSubtitle, blockedRowUnblock);
    }
    // The message is the fixed prefix joined to the full resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
