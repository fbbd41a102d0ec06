/*
 * Binds the activity_recharge layout, including three package tiles that each carry their own
 * nested binding. inflate creates the tree and passes it to bind, which finds each required view
 * by id in a fixed order. For each tile, bind finds the tile's root as a plain View and
 * immediately wraps it with ViewRechargePackageTileBinding.bind. The private constructor is called
 * only after every lookup succeeds; otherwise the first absent id is reported in a
 * NullPointerException.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welbetra.app.R;

public final class ActivityRechargeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout rechargeAppBar;

  @NonNull
  public final ImageButton rechargeBack;

  @NonNull
  public final TextView rechargeBalanceValue;

  @NonNull
  public final TextView rechargeComingSoon;

  /**
   * Holds the tile's binding rather than a view. All three tile fields share one binding class, so
   * each tile's inner views are reached through its own object.
   */
  @NonNull
  public final ViewRechargePackageTileBinding rechargePackage1;

  @NonNull
  public final ViewRechargePackageTileBinding rechargePackage2;

  @NonNull
  public final ViewRechargePackageTileBinding rechargePackage3;

  @NonNull
  public final LinearLayout rechargePackagesRow;

  @NonNull
  public final TextView rechargePayButton;

  private ActivityRechargeBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout rechargeAppBar, @NonNull ImageButton rechargeBack,
      @NonNull TextView rechargeBalanceValue, @NonNull TextView rechargeComingSoon,
      @NonNull ViewRechargePackageTileBinding rechargePackage1,
      @NonNull ViewRechargePackageTileBinding rechargePackage2,
      @NonNull ViewRechargePackageTileBinding rechargePackage3,
      @NonNull LinearLayout rechargePackagesRow, @NonNull TextView rechargePayButton) {
    this.rootView = rootView;
    this.rechargeAppBar = rechargeAppBar;
    this.rechargeBack = rechargeBack;
    this.rechargeBalanceValue = rechargeBalanceValue;
    this.rechargeComingSoon = rechargeComingSoon;
    this.rechargePackage1 = rechargePackage1;
    this.rechargePackage2 = rechargePackage2;
    this.rechargePackage3 = rechargePackage3;
    this.rechargePackagesRow = rechargePackagesRow;
    this.rechargePayButton = rechargePayButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRechargeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRechargeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for layout params but never attaches here. Attaching through addView
    // keeps the returned root as the layout's top view, and requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_recharge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRechargeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its id first, so the code after the block can name whichever view was
    // absent.
    missingId: {
      id = R.id.rechargeAppBar;
      FrameLayout rechargeAppBar = ViewBindings.findChildViewById(rootView, id);
      if (rechargeAppBar == null) {
        break missingId;
      }

      id = R.id.rechargeBack;
      ImageButton rechargeBack = ViewBindings.findChildViewById(rootView, id);
      if (rechargeBack == null) {
        break missingId;
      }

      id = R.id.rechargeBalanceValue;
      TextView rechargeBalanceValue = ViewBindings.findChildViewById(rootView, id);
      if (rechargeBalanceValue == null) {
        break missingId;
      }

      id = R.id.rechargeComingSoon;
      TextView rechargeComingSoon = ViewBindings.findChildViewById(rootView, id);
      if (rechargeComingSoon == null) {
        break missingId;
      }

      id = R.id.rechargePackage1;
      // Fetched as a plain View because it is wrapped in its own binding on the next step rather
      // than stored directly.
      View rechargePackage1 = ViewBindings.findChildViewById(rootView, id);
      if (rechargePackage1 == null) {
        break missingId;
      }
      // The tile is bound right after its lookup, before any later ids are checked. Anything
      // ViewRechargePackageTileBinding.bind throws passes through unchanged rather than through
      // this method's missing-id message.
      ViewRechargePackageTileBinding binding_rechargePackage1 = ViewRechargePackageTileBinding.bind(rechargePackage1);

      id = R.id.rechargePackage2;
      View rechargePackage2 = ViewBindings.findChildViewById(rootView, id);
      if (rechargePackage2 == null) {
        break missingId;
      }
      ViewRechargePackageTileBinding binding_rechargePackage2 = ViewRechargePackageTileBinding.bind(rechargePackage2);

      id = R.id.rechargePackage3;
      View rechargePackage3 = ViewBindings.findChildViewById(rootView, id);
      if (rechargePackage3 == null) {
        break missingId;
      }
      ViewRechargePackageTileBinding binding_rechargePackage3 = ViewRechargePackageTileBinding.bind(rechargePackage3);

      id = R.id.rechargePackagesRow;
      LinearLayout rechargePackagesRow = ViewBindings.findChildViewById(rootView, id);
      if (rechargePackagesRow == null) {
        break missingId;
      }

      id = R.id.rechargePayButton;
      TextView rechargePayButton = ViewBindings.findChildViewById(rootView, id);
      if (rechargePayButton == null) {
        break missingId;
      }

      // Passes the nested tile bindings rather than the tile views. Casting the root to
      // ConstraintLayout throws ClassCastException if the layout's root is of another type.
      return new ActivityRechargeBinding((ConstraintLayout) rootView, rechargeAppBar, rechargeBack,
          rechargeBalanceValue, rechargeComingSoon, binding_rechargePackage1, binding_rechargePackage2,
          binding_rechargePackage3, rechargePackagesRow, rechargePayButton);
    }
    // Converts the failing id to its resource name. For example, a missing rechargePayButton gives
    // a message ending in id/rechargePayButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
