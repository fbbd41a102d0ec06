/*
 * Binds the item_stream_chat_message layout, a LinearLayout root with one text view,
 * streamChatRowText. Both inflate methods end in bind, which finds that view by id. It either
 * wraps the view together with the root or throws naming its resource id.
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

public final class ItemStreamChatMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView streamChatRowText;

  private ItemStreamChatMessageBinding(@NonNull LinearLayout rootView,
      @NonNull TextView streamChatRowText) {
    this.rootView = rootView;
    this.streamChatRowText = streamChatRowText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root is neither attached nor given layout params from a parent.
   */
  @NonNull
  public static ItemStreamChatMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStreamChatMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the returned root is this layout's own and bind can cast it.
    // Attaching happens below only when asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.item_stream_chat_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStreamChatMessageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view for the error below.
    int id;
    missingId: {
      id = R.id.streamChatRowText;
      TextView streamChatRowText = ViewBindings.findChildViewById(rootView, id);
      if (streamChatRowText == null) {
        break missingId;
      }

      return new ItemStreamChatMessageBinding((LinearLayout) rootView, streamChatRowText);
    }
    // Reached only when streamChatRowText is absent, since it is the one id checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
