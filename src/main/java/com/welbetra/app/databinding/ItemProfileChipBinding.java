/*
 * Wraps the item_profile_chip layout, whose root is itself a Chip, so the binding holds no child
 * views and bind only checks and casts the root.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.chip.Chip;
import com.welbetra.app.R;

public final class ItemProfileChipBinding implements ViewBinding {
  @NonNull
  private final Chip rootView;

  private ItemProfileChipBinding(@NonNull Chip rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Chip getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProfileChipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProfileChipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so bind receives the Chip itself rather than the parent; addView
    // then attaches it only when asked.
    View root = inflater.inflate(R.layout.item_profile_chip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProfileChipBinding bind(@NonNull View rootView) {
    // With no children to find, a null root is the only failure reported before the cast to Chip.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemProfileChipBinding((Chip) rootView);
  }
}
