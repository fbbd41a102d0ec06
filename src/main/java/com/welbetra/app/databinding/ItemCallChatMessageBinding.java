/*
 * Binds the item_call_chat_message layout: a LinearLayout root containing a body text, a label
 * text and a LinearLayout pill. The inflate overloads build the tree and defer to bind. bind looks
 * up the three ids in that order and either returns a complete instance or throws a
 * NullPointerException naming the first id it could not find.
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

public final class ItemCallChatMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView callChatRowBody;

  @NonNull
  public final TextView callChatRowLabel;

  @NonNull
  public final LinearLayout callChatRowPill;

  private ItemCallChatMessageBinding(@NonNull LinearLayout rootView,
      @NonNull TextView callChatRowBody, @NonNull TextView callChatRowLabel,
      @NonNull LinearLayout callChatRowPill) {
    this.rootView = rootView;
    this.callChatRowBody = callChatRowBody;
    this.callChatRowLabel = callChatRowLabel;
    this.callChatRowPill = callChatRowPill;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCallChatMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCallChatMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes layout params only; a true attachToParent with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.item_call_chat_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCallChatMessageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Because id is updated before each lookup, the break leaves it on the absent view: a missing
    // callChatRowLabel, for instance, skips callChatRowPill and is the id named in the message.
    missingId: {
      id = R.id.callChatRowBody;
      TextView callChatRowBody = ViewBindings.findChildViewById(rootView, id);
      if (callChatRowBody == null) {
        break missingId;
      }

      id = R.id.callChatRowLabel;
      TextView callChatRowLabel = ViewBindings.findChildViewById(rootView, id);
      if (callChatRowLabel == null) {
        break missingId;
      }

      id = R.id.callChatRowPill;
      LinearLayout callChatRowPill = ViewBindings.findChildViewById(rootView, id);
      if (callChatRowPill == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ItemCallChatMessageBinding((LinearLayout) rootView, callChatRowBody,
          callChatRowLabel, callChatRowPill);
    }
    // getResourceName expands the id to its full package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
