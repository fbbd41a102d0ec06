/*
 * Binds the view_recharge_package_tile layout, a LinearLayout root with two text views,
 * packageCoins and packagePrice. The inflate methods build the tree and call bind. bind finds both
 * views by id, coins first, and throws with the resource name of the first one missing.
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

public final class ViewRechargePackageTileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView packageCoins;

  @NonNull
  public final TextView packagePrice;

  private ViewRechargePackageTileBinding(@NonNull LinearLayout rootView,
      @NonNull TextView packageCoins, @NonNull TextView packagePrice) {
    this.rootView = rootView;
    this.packageCoins = packageCoins;
    this.packagePrice = packagePrice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root is neither attached nor given parent layout params.
   */
  @NonNull
  public static ViewRechargePackageTileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRechargePackageTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so bind receives this layout's own root. addView attaches it next
    // only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.view_recharge_package_tile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewRechargePackageTileBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view for the error below.
    int id;
    missingId: {
      id = R.id.packageCoins;
      TextView packageCoins = ViewBindings.findChildViewById(rootView, id);
      if (packageCoins == null) {
        break missingId;
      }

      id = R.id.packagePrice;
      TextView packagePrice = ViewBindings.findChildViewById(rootView, id);
      if (packagePrice == null) {
        break missingId;
      }

      return new ViewRechargePackageTileBinding((LinearLayout) rootView, packageCoins, packagePrice);
    }
    // If packageCoins is absent, the error names it and packagePrice is never searched. id is
    // always set here, because each break follows an assignment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
