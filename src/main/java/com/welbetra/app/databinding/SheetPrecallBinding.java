/*
 * Binds the sheet_precall layout: a ConstraintLayout root with ten children. These are six text
 * views, an image view, a plain View, a MaterialButton and a Button. Both inflate methods pass the
 * tree to bind, which searches for each child by id in alphabetical order. It stops at the first
 * absent child and throws with its resource name, so a returned binding always has all ten fields
 * non-null and from one tree.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.welbetra.app.R;

public final class SheetPrecallBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView precallBalanceLabel;

  @NonNull
  public final TextView precallBalanceValue;

  @NonNull
  public final MaterialButton precallCancelButton;

  /**
   * Typed only as View, so code using it gets just the base View API; any view type under this id
   * binds.
   */
  @NonNull
  public final View precallDivider;

  @NonNull
  public final TextView precallError;

  @NonNull
  public final TextView precallName;

  @NonNull
  public final ImageView precallPhoto;

  @NonNull
  public final TextView precallRate;

  /**
   * Declared as a plain Button while the cancel button is a MaterialButton; a view of any Button
   * subclass under this id still binds.
   */
  @NonNull
  public final Button precallStartButton;

  @NonNull
  public final TextView precallStreamMinNotice;

  /**
   * Private, so instances come only from bind, which passes each view only after its null check.
   */
  private SheetPrecallBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView precallBalanceLabel, @NonNull TextView precallBalanceValue,
      @NonNull MaterialButton precallCancelButton, @NonNull View precallDivider,
      @NonNull TextView precallError, @NonNull TextView precallName, @NonNull ImageView precallPhoto,
      @NonNull TextView precallRate, @NonNull Button precallStartButton,
      @NonNull TextView precallStreamMinNotice) {
    this.rootView = rootView;
    this.precallBalanceLabel = precallBalanceLabel;
    this.precallBalanceValue = precallBalanceValue;
    this.precallCancelButton = precallCancelButton;
    this.precallDivider = precallDivider;
    this.precallError = precallError;
    this.precallName = precallName;
    this.precallPhoto = precallPhoto;
    this.precallRate = precallRate;
    this.precallStartButton = precallStartButton;
    this.precallStreamMinNotice = precallStreamMinNotice;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetPrecallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetPrecallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so bind always gets this layout's own ConstraintLayout root, never
    // the parent. addView attaches it below when asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.sheet_precall, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetPrecallBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view for the error below.
    int id;
    // There are ten lookups in field order. If precallBalanceLabel through precallName are found
    // but precallPhoto is not, id is R.id.precallPhoto when the block is left. In that case
    // precallRate, precallStartButton and precallStreamMinNotice are never searched.
    missingId: {
      id = R.id.precallBalanceLabel;
      TextView precallBalanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (precallBalanceLabel == null) {
        break missingId;
      }

      id = R.id.precallBalanceValue;
      TextView precallBalanceValue = ViewBindings.findChildViewById(rootView, id);
      if (precallBalanceValue == null) {
        break missingId;
      }

      id = R.id.precallCancelButton;
      // The lookup's result is cast to the declared type, so a view under this id that is not a
      // MaterialButton throws ClassCastException rather than breaking out.
      MaterialButton precallCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (precallCancelButton == null) {
        break missingId;
      }

      id = R.id.precallDivider;
      View precallDivider = ViewBindings.findChildViewById(rootView, id);
      if (precallDivider == null) {
        break missingId;
      }

      id = R.id.precallError;
      TextView precallError = ViewBindings.findChildViewById(rootView, id);
      if (precallError == null) {
        break missingId;
      }

      id = R.id.precallName;
      TextView precallName = ViewBindings.findChildViewById(rootView, id);
      if (precallName == null) {
        break missingId;
      }

      id = R.id.precallPhoto;
      ImageView precallPhoto = ViewBindings.findChildViewById(rootView, id);
      if (precallPhoto == null) {
        break missingId;
      }

      id = R.id.precallRate;
      TextView precallRate = ViewBindings.findChildViewById(rootView, id);
      if (precallRate == null) {
        break missingId;
      }

      id = R.id.precallStartButton;
      Button precallStartButton = ViewBindings.findChildViewById(rootView, id);
      if (precallStartButton == null) {
        break missingId;
      }

      id = R.id.precallStreamMinNotice;
      TextView precallStreamMinNotice = ViewBindings.findChildViewById(rootView, id);
      if (precallStreamMinNotice == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if the layout root is not a ConstraintLayout.
      return new SheetPrecallBinding((ConstraintLayout) rootView, precallBalanceLabel,
          precallBalanceValue, precallCancelButton, precallDivider, precallError, precallName,
          precallPhoto, precallRate, precallStartButton, precallStreamMinNotice);
    }
    // getResourceName gives the package-qualified package:type/entry name, which makes the missing
    // view identifiable in a crash log.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
