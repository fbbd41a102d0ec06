/*
 * Binds the item_stream_chat_gift layout, a LinearLayout root with one text view. inflate builds
 * the tree, and bind finds streamChatGiftText by id. bind then returns a binding, or throws with
 * that id's resource name when the view is absent.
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

public final class ItemStreamChatGiftBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView streamChatGiftText;

  private ItemStreamChatGiftBinding(@NonNull LinearLayout rootView,
      @NonNull TextView streamChatGiftText) {
    this.rootView = rootView;
    this.streamChatGiftText = streamChatGiftText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStreamChatGiftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStreamChatGiftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so bind receives this layout's root. The parent gets the view only
    // afterwards, and only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_stream_chat_gift, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStreamChatGiftBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view for the error below.
    int id;
    missingId: {
      id = R.id.streamChatGiftText;
      TextView streamChatGiftText = ViewBindings.findChildViewById(rootView, id);
      if (streamChatGiftText == null) {
        break missingId;
      }

      // With a single lookup, a thrown error can only name streamChatGiftText; a root that is not
      // a LinearLayout fails this cast instead.
      return new ItemStreamChatGiftBinding((LinearLayout) rootView, streamChatGiftText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
