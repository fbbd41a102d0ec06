/*
 * Binds the item_stream_quick_gift layout, a LinearLayout root holding two text views,
 * streamQuickGiftCost and streamQuickGiftName. The inflate methods build the tree and pass it to
 * bind. bind looks up both views by id, cost first, and returns a binding only when both are
 * found.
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

import com.welbetra.app.R;

public final class ItemStreamQuickGiftBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView streamQuickGiftCost;

  @NonNull
  public final TextView streamQuickGiftName;

  private ItemStreamQuickGiftBinding(@NonNull LinearLayout rootView,
      @NonNull TextView streamQuickGiftCost, @NonNull TextView streamQuickGiftName) {
    this.rootView = rootView;
    this.streamQuickGiftCost = streamQuickGiftCost;
    this.streamQuickGiftName = streamQuickGiftName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStreamQuickGiftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStreamQuickGiftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so bind gets this layout's own root. addView attaches it
    // afterwards when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_stream_quick_gift, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStreamQuickGiftBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view for the error below.
    int id;
    missingId: {
      id = R.id.streamQuickGiftCost;
      TextView streamQuickGiftCost = ViewBindings.findChildViewById(rootView, id);
      if (streamQuickGiftCost == null) {
        break missingId;
      }

      // Reached only after streamQuickGiftCost is found. If both views are missing, the error
      // names the cost id, since id held it when the block was left.
      id = R.id.streamQuickGiftName;
      TextView streamQuickGiftName = ViewBindings.findChildViewById(rootView, id);
      if (streamQuickGiftName == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ItemStreamQuickGiftBinding((LinearLayout) rootView, streamQuickGiftCost,
          streamQuickGiftName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
