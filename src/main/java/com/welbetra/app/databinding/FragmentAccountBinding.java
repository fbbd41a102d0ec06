/*
 * Binds the account screen layout, whose root is a SwipeRefreshLayout, to typed references for
 * every view the screen uses, from avatar and balance rows to switches, legal links and the
 * version footer. inflate builds the tree and passes the root to bind. bind checks each child id
 * in turn, then either constructs the binding or throws naming the first missing id. The root is
 * also exposed as accountRefresh, so getRoot and that field return one object.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.welbetra.app.R;

public final class FragmentAccountBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final TextView accountAppBarTitle;

  @NonNull
  public final TextView accountAppLockSubtitle;

  @NonNull
  public final FrameLayout accountAvatarFrame;

  @NonNull
  public final ImageView accountAvatarImage;

  @NonNull
  public final TextView accountAvatarInitial;

  @NonNull
  public final ProgressBar accountAvatarProgress;

  @NonNull
  public final TextView accountBalanceRecharge;

  @NonNull
  public final LinearLayout accountBalanceRow;

  @NonNull
  public final TextView accountBalanceValue;

  @NonNull
  public final LinearLayout accountBlockedRow;

  @NonNull
  public final TextView accountBlockedSubtitle;

  @NonNull
  public final TextView accountDisplayName;

  @NonNull
  public final LinearLayout accountDisplayNameRow;

  @NonNull
  public final TextView accountDisplayNameValue;

  @NonNull
  public final MaterialSwitch accountEmailToggle;

  @NonNull
  public final TextView accountEmailValue;

  @NonNull
  public final TextView accountErrorView;

  @NonNull
  public final LinearLayout accountFavoritesRow;

  @NonNull
  public final TextView accountLegal2257;

  @NonNull
  public final TextView accountLegalPrivacy;

  @NonNull
  public final TextView accountLegalTerms;

  @NonNull
  public final MaterialSwitch accountLiveNotificationsToggle;

  @NonNull
  public final ProgressBar accountLoadingSpinner;

  @NonNull
  public final TextView accountLogout;

  @NonNull
  public final LinearLayout accountMemberCard;

  @NonNull
  public final TextView accountMemberSince;

  /**
   * Same instance as rootView: bind takes it from the root by a cast, not by an id lookup.
   */
  @NonNull
  public final SwipeRefreshLayout accountRefresh;

  @NonNull
  public final TextView accountVersionFooter;

  @NonNull
  public final MaterialSwitch appLockToggle;

  /**
   * Arguments map to fields by position only, and many share a type such as TextView. Adding a
   * view therefore means keeping the field, parameter and bind argument lists in the same order; a
   * swap would still compile but would wire the wrong view.
   */
  private FragmentAccountBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull TextView accountAppBarTitle, @NonNull TextView accountAppLockSubtitle,
      @NonNull FrameLayout accountAvatarFrame, @NonNull ImageView accountAvatarImage,
      @NonNull TextView accountAvatarInitial, @NonNull ProgressBar accountAvatarProgress,
      @NonNull TextView accountBalanceRecharge, @NonNull LinearLayout accountBalanceRow,
      @NonNull TextView accountBalanceValue, @NonNull LinearLayout accountBlockedRow,
      @NonNull TextView accountBlockedSubtitle, @NonNull TextView accountDisplayName,
      @NonNull LinearLayout accountDisplayNameRow, @NonNull TextView accountDisplayNameValue,
      @NonNull MaterialSwitch accountEmailToggle, @NonNull TextView accountEmailValue,
      @NonNull TextView accountErrorView, @NonNull LinearLayout accountFavoritesRow,
      @NonNull TextView accountLegal2257, @NonNull TextView accountLegalPrivacy,
      @NonNull TextView accountLegalTerms,
      @NonNull MaterialSwitch accountLiveNotificationsToggle,
      @NonNull ProgressBar accountLoadingSpinner, @NonNull TextView accountLogout,
      @NonNull LinearLayout accountMemberCard, @NonNull TextView accountMemberSince,
      @NonNull SwipeRefreshLayout accountRefresh, @NonNull TextView accountVersionFooter,
      @NonNull MaterialSwitch appLockToggle) {
    // Only assignment happens here; no view is checked, because bind has already rejected every
    // null lookup before calling.
    this.rootView = rootView;
    this.accountAppBarTitle = accountAppBarTitle;
    this.accountAppLockSubtitle = accountAppLockSubtitle;
    this.accountAvatarFrame = accountAvatarFrame;
    this.accountAvatarImage = accountAvatarImage;
    this.accountAvatarInitial = accountAvatarInitial;
    this.accountAvatarProgress = accountAvatarProgress;
    this.accountBalanceRecharge = accountBalanceRecharge;
    this.accountBalanceRow = accountBalanceRow;
    this.accountBalanceValue = accountBalanceValue;
    this.accountBlockedRow = accountBlockedRow;
    this.accountBlockedSubtitle = accountBlockedSubtitle;
    this.accountDisplayName = accountDisplayName;
    this.accountDisplayNameRow = accountDisplayNameRow;
    this.accountDisplayNameValue = accountDisplayNameValue;
    this.accountEmailToggle = accountEmailToggle;
    this.accountEmailValue = accountEmailValue;
    this.accountErrorView = accountErrorView;
    this.accountFavoritesRow = accountFavoritesRow;
    this.accountLegal2257 = accountLegal2257;
    this.accountLegalPrivacy = accountLegalPrivacy;
    this.accountLegalTerms = accountLegalTerms;
    this.accountLiveNotificationsToggle = accountLiveNotificationsToggle;
    this.accountLoadingSpinner = accountLoadingSpinner;
    this.accountLogout = accountLogout;
    this.accountMemberCard = accountMemberCard;
    this.accountMemberSince = accountMemberSince;
    this.accountRefresh = accountRefresh;
    this.accountVersionFooter = accountVersionFooter;
    this.appLockToggle = appLockToggle;
  }

  /**
   * The covariant return type lets callers call SwipeRefreshLayout methods such as setRefreshing
   * on the root directly.
   */
  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes are not turned into layout params and
    // nothing is attached; the caller adds the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build the root's layout params. Attaching is
    // done below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any break jumps past the return to the throw after this block, with id left at the lookup
    // that failed.
    missingId: {
      // Lookups run in alphabetical id order and stop at the first miss, so if accountLogout and
      // appLockToggle are both missing, only accountLogout is named.
      id = R.id.accountAppBarTitle;
      // findChildViewById is generic, so the view's class is checked only by the cast at
      // assignment. A view of another type under this id throws ClassCastException instead of the
      // missing-view error.
      TextView accountAppBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (accountAppBarTitle == null) {
        break missingId;
      }

      id = R.id.accountAppLockSubtitle;
      TextView accountAppLockSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (accountAppLockSubtitle == null) {
        break missingId;
      }

      // The avatar frame and the image, initial and progress views are each found from the root,
      // because findChildViewById searches the whole subtree below it; nesting does not change the
      // lookup.
      id = R.id.accountAvatarFrame;
      FrameLayout accountAvatarFrame = ViewBindings.findChildViewById(rootView, id);
      if (accountAvatarFrame == null) {
        break missingId;
      }

      id = R.id.accountAvatarImage;
      ImageView accountAvatarImage = ViewBindings.findChildViewById(rootView, id);
      if (accountAvatarImage == null) {
        break missingId;
      }

      id = R.id.accountAvatarInitial;
      TextView accountAvatarInitial = ViewBindings.findChildViewById(rootView, id);
      if (accountAvatarInitial == null) {
        break missingId;
      }

      id = R.id.accountAvatarProgress;
      ProgressBar accountAvatarProgress = ViewBindings.findChildViewById(rootView, id);
      if (accountAvatarProgress == null) {
        break missingId;
      }

      id = R.id.accountBalanceRecharge;
      TextView accountBalanceRecharge = ViewBindings.findChildViewById(rootView, id);
      if (accountBalanceRecharge == null) {
        break missingId;
      }

      // Row containers and their value text views each have their own id and are checked
      // separately, so a layout that merges a row into one view fails here.
      id = R.id.accountBalanceRow;
      LinearLayout accountBalanceRow = ViewBindings.findChildViewById(rootView, id);
      if (accountBalanceRow == null) {
        break missingId;
      }

      id = R.id.accountBalanceValue;
      TextView accountBalanceValue = ViewBindings.findChildViewById(rootView, id);
      if (accountBalanceValue == null) {
        break missingId;
      }

      id = R.id.accountBlockedRow;
      LinearLayout accountBlockedRow = ViewBindings.findChildViewById(rootView, id);
      if (accountBlockedRow == null) {
        break missingId;
      }

      id = R.id.accountBlockedSubtitle;
      TextView accountBlockedSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (accountBlockedSubtitle == null) {
        break missingId;
      }

      id = R.id.accountDisplayName;
      TextView accountDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (accountDisplayName == null) {
        break missingId;
      }

      id = R.id.accountDisplayNameRow;
      LinearLayout accountDisplayNameRow = ViewBindings.findChildViewById(rootView, id);
      if (accountDisplayNameRow == null) {
        break missingId;
      }

      id = R.id.accountDisplayNameValue;
      TextView accountDisplayNameValue = ViewBindings.findChildViewById(rootView, id);
      if (accountDisplayNameValue == null) {
        break missingId;
      }

      id = R.id.accountEmailToggle;
      // The email, live notifications and app lock switches are all required, so the layout must
      // keep each of their ids for bind to succeed.
      MaterialSwitch accountEmailToggle = ViewBindings.findChildViewById(rootView, id);
      if (accountEmailToggle == null) {
        break missingId;
      }

      id = R.id.accountEmailValue;
      TextView accountEmailValue = ViewBindings.findChildViewById(rootView, id);
      if (accountEmailValue == null) {
        break missingId;
      }

      id = R.id.accountErrorView;
      TextView accountErrorView = ViewBindings.findChildViewById(rootView, id);
      if (accountErrorView == null) {
        break missingId;
      }

      id = R.id.accountFavoritesRow;
      LinearLayout accountFavoritesRow = ViewBindings.findChildViewById(rootView, id);
      if (accountFavoritesRow == null) {
        break missingId;
      }

      id = R.id.accountLegal2257;
      TextView accountLegal2257 = ViewBindings.findChildViewById(rootView, id);
      if (accountLegal2257 == null) {
        break missingId;
      }

      id = R.id.accountLegalPrivacy;
      TextView accountLegalPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (accountLegalPrivacy == null) {
        break missingId;
      }

      id = R.id.accountLegalTerms;
      TextView accountLegalTerms = ViewBindings.findChildViewById(rootView, id);
      if (accountLegalTerms == null) {
        break missingId;
      }

      id = R.id.accountLiveNotificationsToggle;
      MaterialSwitch accountLiveNotificationsToggle = ViewBindings.findChildViewById(rootView, id);
      if (accountLiveNotificationsToggle == null) {
        break missingId;
      }

      id = R.id.accountLoadingSpinner;
      ProgressBar accountLoadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (accountLoadingSpinner == null) {
        break missingId;
      }

      id = R.id.accountLogout;
      TextView accountLogout = ViewBindings.findChildViewById(rootView, id);
      if (accountLogout == null) {
        break missingId;
      }

      id = R.id.accountMemberCard;
      LinearLayout accountMemberCard = ViewBindings.findChildViewById(rootView, id);
      if (accountMemberCard == null) {
        break missingId;
      }

      id = R.id.accountMemberSince;
      TextView accountMemberSince = ViewBindings.findChildViewById(rootView, id);
      if (accountMemberSince == null) {
        break missingId;
      }

      // The root is taken by a cast rather than looked up, because findChildViewById only searches
      // below the root and could never return the root itself. id is not updated, so this step is
      // never the one named in the error.
      SwipeRefreshLayout accountRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.accountVersionFooter;
      TextView accountVersionFooter = ViewBindings.findChildViewById(rootView, id);
      if (accountVersionFooter == null) {
        break missingId;
      }

      id = R.id.appLockToggle;
      MaterialSwitch appLockToggle = ViewBindings.findChildViewById(rootView, id);
      if (appLockToggle == null) {
        break missingId;
      }

      // This cast repeats the one above and succeeds whenever that one did; the arguments follow
      // the constructor's parameter order exactly.
      return new FragmentAccountBinding((SwipeRefreshLayout) rootView, accountAppBarTitle,
          accountAppLockSubtitle, accountAvatarFrame, accountAvatarImage, accountAvatarInitial,
          accountAvatarProgress, accountBalanceRecharge, accountBalanceRow, accountBalanceValue,
          accountBlockedRow, accountBlockedSubtitle, accountDisplayName, accountDisplayNameRow,
          accountDisplayNameValue, accountEmailToggle, accountEmailValue, accountErrorView,
          accountFavoritesRow, accountLegal2257, accountLegalPrivacy, accountLegalTerms,
          accountLiveNotificationsToggle, accountLoadingSpinner, accountLogout, accountMemberCard,
          accountMemberSince, accountRefresh, accountVersionFooter, appLockToggle);
    }
    // getResourceName turns the int back into package:id/entry form, so a missing footer gives a
    // message ending in id/accountVersionFooter.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
