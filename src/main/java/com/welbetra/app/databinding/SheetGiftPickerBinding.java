/*
 * Binds the sheet_gift_picker layout: a LinearLayout root with a RecyclerView and four text views.
 * The inflate methods build the tree and hand it to bind. bind finds the five children by id in
 * alphabetical order and returns a binding only when all are present, so every field of a binding
 * is non-null.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welbetra.app.R;

public final class SheetGiftPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView giftPickerEmpty;

  /**
   * Nothing here sets an adapter or layout manager on this RecyclerView, so whoever uses the
   * binding must supply them before it shows items.
   */
  @NonNull
  public final RecyclerView giftPickerGrid;

  @NonNull
  public final TextView giftPickerLoading;

  @NonNull
  public final TextView giftPickerSubtitle;

  @NonNull
  public final TextView giftPickerTitle;

  private SheetGiftPickerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView giftPickerEmpty, @NonNull RecyclerView giftPickerGrid,
      @NonNull TextView giftPickerLoading, @NonNull TextView giftPickerSubtitle,
      @NonNull TextView giftPickerTitle) {
    this.rootView = rootView;
    this.giftPickerEmpty = giftPickerEmpty;
    this.giftPickerGrid = giftPickerGrid;
    this.giftPickerLoading = giftPickerLoading;
    this.giftPickerSubtitle = giftPickerSubtitle;
    this.giftPickerTitle = giftPickerTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetGiftPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetGiftPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so bind gets this layout's own root. addView attaches it
    // afterwards when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.sheet_gift_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetGiftPickerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view for the error below.
    int id;
    // Checks run in this order: giftPickerEmpty, giftPickerGrid, giftPickerLoading,
    // giftPickerSubtitle, giftPickerTitle. If the grid is absent, id is R.id.giftPickerGrid when
    // the block is left, so the error names the grid even if later views are also missing.
    missingId: {
      id = R.id.giftPickerEmpty;
      TextView giftPickerEmpty = ViewBindings.findChildViewById(rootView, id);
      if (giftPickerEmpty == null) {
        break missingId;
      }

      id = R.id.giftPickerGrid;
      RecyclerView giftPickerGrid = ViewBindings.findChildViewById(rootView, id);
      if (giftPickerGrid == null) {
        break missingId;
      }

      id = R.id.giftPickerLoading;
      TextView giftPickerLoading = ViewBindings.findChildViewById(rootView, id);
      if (giftPickerLoading == null) {
        break missingId;
      }

      id = R.id.giftPickerSubtitle;
      TextView giftPickerSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (giftPickerSubtitle == null) {
        break missingId;
      }

      id = R.id.giftPickerTitle;
      TextView giftPickerTitle = ViewBindings.findChildViewById(rootView, id);
      if (giftPickerTitle == null) {
        break missingId;
      }

      // All five lookups succeeded here; the root cast throws ClassCastException if the layout's
      // root is not a LinearLayout.
      return new SheetGiftPickerBinding((LinearLayout) rootView, giftPickerEmpty, giftPickerGrid,
          giftPickerLoading, giftPickerSubtitle, giftPickerTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
