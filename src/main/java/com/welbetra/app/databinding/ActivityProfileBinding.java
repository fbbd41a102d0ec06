/*
 * Holds typed references to the views of the activity_profile layout, so callers can use them
 * without doing their own lookups. Either inflate overload creates the view tree and hands it to
 * bind, or a caller passes an existing tree straight to bind. bind looks up every required
 * descendant by id in a fixed order and calls the private constructor only when all of them are
 * present. If any lookup fails, no binding is returned and a NullPointerException naming the first
 * absent id is thrown instead. Every field is final and set once, so a binding never changes after
 * it is built.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.welbetra.app.R;

/**
 * One instance wraps one view tree. Calling bind twice on the same tree gives two separate objects
 * that point at the same views.
 */
public final class ActivityProfileBinding implements ViewBinding {
  /**
   * Top view of the bound tree, kept private and exposed through getRoot, which narrows
   * ViewBinding's View return type to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field from here down is a descendant of rootView found by id in bind. bind throws
   * before construction if any of them is absent, so none of these fields is null on a constructed
   * binding.
   */
  @NonNull
  public final Button callButton;

  @NonNull
  public final LinearLayout ctaBar;

  @NonNull
  public final MaterialButton joinLiveButton;

  @NonNull
  public final MaterialButton messageButton;

  @NonNull
  public final LinearLayout profileBadgeLive;

  @NonNull
  public final LinearLayout profileBadgeOffline;

  @NonNull
  public final LinearLayout profileBadgeOnline;

  @NonNull
  public final TextView profileBio;

  @NonNull
  public final TextView profileBlockedBanner;

  @NonNull
  public final LinearLayout profileBody;

  @NonNull
  public final TextView profileEnglishLevel;

  @NonNull
  public final ImageButton profileFavoriteToggle;

  @NonNull
  public final ChipGroup profileInterestsChips;

  @NonNull
  public final TextView profileInterestsLabel;

  @NonNull
  public final TextView profileJoined;

  @NonNull
  public final ChipGroup profileLanguagesChips;

  @NonNull
  public final TextView profileLanguagesLabel;

  /**
   * Declared as plain View, so only View methods can be used on it without a cast.
   */
  @NonNull
  public final View profileLiveDot;

  @NonNull
  public final TextView profileLoadError;

  @NonNull
  public final TextView profileName;

  @NonNull
  public final ImageView profilePhoto;

  @NonNull
  public final TextView profilePostsLabel;

  @NonNull
  public final RecyclerView profilePostsList;

  @NonNull
  public final TextView profileRating;

  @NonNull
  public final TextView profileRegion;

  @NonNull
  public final TextView profileStatFollowers;

  @NonNull
  public final LinearLayout profileStatFollowersGroup;

  @NonNull
  public final TextView profileStatLikes;

  @NonNull
  public final LinearLayout profileStatLikesGroup;

  @NonNull
  public final TextView profileStatRate;

  @NonNull
  public final LinearLayout profileStatsRow;

  @NonNull
  public final TextView profileStatus;

  /**
   * Looked up by id like the other fields rather than being the root, so it sits somewhere below
   * the ConstraintLayout.
   */
  @NonNull
  public final SwipeRefreshLayout profileSwipeRefresh;

  @NonNull
  public final TextView profileTagline;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private so that bind is the only way to build a binding. It stores the references without
   * checking them and relies on bind's null checks having already run.
   */
  private ActivityProfileBinding(@NonNull ConstraintLayout rootView, @NonNull Button callButton,
      @NonNull LinearLayout ctaBar, @NonNull MaterialButton joinLiveButton,
      @NonNull MaterialButton messageButton, @NonNull LinearLayout profileBadgeLive,
      @NonNull LinearLayout profileBadgeOffline, @NonNull LinearLayout profileBadgeOnline,
      @NonNull TextView profileBio, @NonNull TextView profileBlockedBanner,
      @NonNull LinearLayout profileBody, @NonNull TextView profileEnglishLevel,
      @NonNull ImageButton profileFavoriteToggle, @NonNull ChipGroup profileInterestsChips,
      @NonNull TextView profileInterestsLabel, @NonNull TextView profileJoined,
      @NonNull ChipGroup profileLanguagesChips, @NonNull TextView profileLanguagesLabel,
      @NonNull View profileLiveDot, @NonNull TextView profileLoadError, @NonNull TextView profileName,
      @NonNull ImageView profilePhoto, @NonNull TextView profilePostsLabel,
      @NonNull RecyclerView profilePostsList, @NonNull TextView profileRating,
      @NonNull TextView profileRegion, @NonNull TextView profileStatFollowers,
      @NonNull LinearLayout profileStatFollowersGroup, @NonNull TextView profileStatLikes,
      @NonNull LinearLayout profileStatLikesGroup, @NonNull TextView profileStatRate,
      @NonNull LinearLayout profileStatsRow, @NonNull TextView profileStatus,
      @NonNull SwipeRefreshLayout profileSwipeRefresh, @NonNull TextView profileTagline,
      @NonNull MaterialToolbar toolbar) {
    // Parameters are assigned by position, and many of them share a type such as TextView or
    // LinearLayout. The argument order in bind must match this list exactly, because a swap would
    // still compile and would leave two fields pointing at each other's views.
    this.rootView = rootView;
    this.callButton = callButton;
    this.ctaBar = ctaBar;
    this.joinLiveButton = joinLiveButton;
    this.messageButton = messageButton;
    this.profileBadgeLive = profileBadgeLive;
    this.profileBadgeOffline = profileBadgeOffline;
    this.profileBadgeOnline = profileBadgeOnline;
    this.profileBio = profileBio;
    this.profileBlockedBanner = profileBlockedBanner;
    this.profileBody = profileBody;
    this.profileEnglishLevel = profileEnglishLevel;
    this.profileFavoriteToggle = profileFavoriteToggle;
    this.profileInterestsChips = profileInterestsChips;
    this.profileInterestsLabel = profileInterestsLabel;
    this.profileJoined = profileJoined;
    this.profileLanguagesChips = profileLanguagesChips;
    this.profileLanguagesLabel = profileLanguagesLabel;
    this.profileLiveDot = profileLiveDot;
    this.profileLoadError = profileLoadError;
    this.profileName = profileName;
    this.profilePhoto = profilePhoto;
    this.profilePostsLabel = profilePostsLabel;
    this.profilePostsList = profilePostsList;
    this.profileRating = profileRating;
    this.profileRegion = profileRegion;
    this.profileStatFollowers = profileStatFollowers;
    this.profileStatFollowersGroup = profileStatFollowersGroup;
    this.profileStatLikes = profileStatLikes;
    this.profileStatLikesGroup = profileStatLikesGroup;
    this.profileStatRate = profileStatRate;
    this.profileStatsRow = profileStatsRow;
    this.profileStatus = profileStatus;
    this.profileSwipeRefresh = profileSwipeRefresh;
    this.profileTagline = profileTagline;
    this.toolbar = toolbar;
  }

  /**
   * Returns the same ConstraintLayout object that was passed to bind.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root's layout_* attributes are not turned
   * into layout params at this point.
   */
  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes parent to inflate so the root's layout attributes are resolved against that container,
   * but always with attachToRoot false. Attaching is done separately through addView so that the
   * returned view is the layout root and not the parent.
   */
  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    // When attachToParent is true, parent must be non-null, otherwise addView throws
    // NullPointerException. When attachToParent is false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is bound whether or not it was attached, so a missing id fails here after the view
    // may already have been added to parent.
    return bind(root);
  }

  /**
   * Accepts any tree whose root is a ConstraintLayout containing all the listed ids, whether it
   * was inflated here or elsewhere.
   */
  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labeled block lets every failed lookup jump to the same error path with a single break.
    // Control can only leave the block through a break, because its last statement returns.
    missingId: {
      // id is assigned before each lookup so that, after a break, it still holds the id that was
      // not found. Lookups run in this order, so only the first absent view is reported even when
      // several are missing.
      id = R.id.callButton;
      // findChildViewById searches rootView's descendants and yields null when no view has that
      // id. The result is cast to the declared type, so a view with the right id but an
      // incompatible class throws ClassCastException here instead of breaking out.
      Button callButton = ViewBindings.findChildViewById(rootView, id);
      if (callButton == null) {
        break missingId;
      }

      id = R.id.ctaBar;
      LinearLayout ctaBar = ViewBindings.findChildViewById(rootView, id);
      if (ctaBar == null) {
        break missingId;
      }

      id = R.id.joinLiveButton;
      MaterialButton joinLiveButton = ViewBindings.findChildViewById(rootView, id);
      if (joinLiveButton == null) {
        break missingId;
      }

      id = R.id.messageButton;
      MaterialButton messageButton = ViewBindings.findChildViewById(rootView, id);
      if (messageButton == null) {
        break missingId;
      }

      id = R.id.profileBadgeLive;
      LinearLayout profileBadgeLive = ViewBindings.findChildViewById(rootView, id);
      if (profileBadgeLive == null) {
        break missingId;
      }

      id = R.id.profileBadgeOffline;
      LinearLayout profileBadgeOffline = ViewBindings.findChildViewById(rootView, id);
      if (profileBadgeOffline == null) {
        break missingId;
      }

      id = R.id.profileBadgeOnline;
      LinearLayout profileBadgeOnline = ViewBindings.findChildViewById(rootView, id);
      if (profileBadgeOnline == null) {
        break missingId;
      }

      id = R.id.profileBio;
      TextView profileBio = ViewBindings.findChildViewById(rootView, id);
      if (profileBio == null) {
        break missingId;
      }

      id = R.id.profileBlockedBanner;
      TextView profileBlockedBanner = ViewBindings.findChildViewById(rootView, id);
      if (profileBlockedBanner == null) {
        break missingId;
      }

      id = R.id.profileBody;
      LinearLayout profileBody = ViewBindings.findChildViewById(rootView, id);
      if (profileBody == null) {
        break missingId;
      }

      id = R.id.profileEnglishLevel;
      TextView profileEnglishLevel = ViewBindings.findChildViewById(rootView, id);
      if (profileEnglishLevel == null) {
        break missingId;
      }

      id = R.id.profileFavoriteToggle;
      ImageButton profileFavoriteToggle = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoriteToggle == null) {
        break missingId;
      }

      id = R.id.profileInterestsChips;
      ChipGroup profileInterestsChips = ViewBindings.findChildViewById(rootView, id);
      if (profileInterestsChips == null) {
        break missingId;
      }

      id = R.id.profileInterestsLabel;
      TextView profileInterestsLabel = ViewBindings.findChildViewById(rootView, id);
      if (profileInterestsLabel == null) {
        break missingId;
      }

      id = R.id.profileJoined;
      TextView profileJoined = ViewBindings.findChildViewById(rootView, id);
      if (profileJoined == null) {
        break missingId;
      }

      id = R.id.profileLanguagesChips;
      ChipGroup profileLanguagesChips = ViewBindings.findChildViewById(rootView, id);
      if (profileLanguagesChips == null) {
        break missingId;
      }

      id = R.id.profileLanguagesLabel;
      TextView profileLanguagesLabel = ViewBindings.findChildViewById(rootView, id);
      if (profileLanguagesLabel == null) {
        break missingId;
      }

      id = R.id.profileLiveDot;
      View profileLiveDot = ViewBindings.findChildViewById(rootView, id);
      if (profileLiveDot == null) {
        break missingId;
      }

      id = R.id.profileLoadError;
      TextView profileLoadError = ViewBindings.findChildViewById(rootView, id);
      if (profileLoadError == null) {
        break missingId;
      }

      id = R.id.profileName;
      TextView profileName = ViewBindings.findChildViewById(rootView, id);
      if (profileName == null) {
        break missingId;
      }

      id = R.id.profilePhoto;
      ImageView profilePhoto = ViewBindings.findChildViewById(rootView, id);
      if (profilePhoto == null) {
        break missingId;
      }

      id = R.id.profilePostsLabel;
      TextView profilePostsLabel = ViewBindings.findChildViewById(rootView, id);
      if (profilePostsLabel == null) {
        break missingId;
      }

      id = R.id.profilePostsList;
      RecyclerView profilePostsList = ViewBindings.findChildViewById(rootView, id);
      if (profilePostsList == null) {
        break missingId;
      }

      id = R.id.profileRating;
      TextView profileRating = ViewBindings.findChildViewById(rootView, id);
      if (profileRating == null) {
        break missingId;
      }

      id = R.id.profileRegion;
      TextView profileRegion = ViewBindings.findChildViewById(rootView, id);
      if (profileRegion == null) {
        break missingId;
      }

      id = R.id.profileStatFollowers;
      TextView profileStatFollowers = ViewBindings.findChildViewById(rootView, id);
      if (profileStatFollowers == null) {
        break missingId;
      }

      id = R.id.profileStatFollowersGroup;
      LinearLayout profileStatFollowersGroup = ViewBindings.findChildViewById(rootView, id);
      if (profileStatFollowersGroup == null) {
        break missingId;
      }

      id = R.id.profileStatLikes;
      TextView profileStatLikes = ViewBindings.findChildViewById(rootView, id);
      if (profileStatLikes == null) {
        break missingId;
      }

      id = R.id.profileStatLikesGroup;
      LinearLayout profileStatLikesGroup = ViewBindings.findChildViewById(rootView, id);
      if (profileStatLikesGroup == null) {
        break missingId;
      }

      id = R.id.profileStatRate;
      TextView profileStatRate = ViewBindings.findChildViewById(rootView, id);
      if (profileStatRate == null) {
        break missingId;
      }

      id = R.id.profileStatsRow;
      LinearLayout profileStatsRow = ViewBindings.findChildViewById(rootView, id);
      if (profileStatsRow == null) {
        break missingId;
      }

      id = R.id.profileStatus;
      TextView profileStatus = ViewBindings.findChildViewById(rootView, id);
      if (profileStatus == null) {
        break missingId;
      }

      id = R.id.profileSwipeRefresh;
      SwipeRefreshLayout profileSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (profileSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.profileTagline;
      TextView profileTagline = ViewBindings.findChildViewById(rootView, id);
      if (profileTagline == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Last required lookup: if every earlier id exists but this one does not, the error names
      // the toolbar id.
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded. The cast requires the root itself to be a
      // ConstraintLayout, otherwise ClassCastException is thrown with no missing-id message.
      return new ActivityProfileBinding((ConstraintLayout) rootView, callButton, ctaBar,
          joinLiveButton, messageButton, profileBadgeLive, profileBadgeOffline, profileBadgeOnline,
          profileBio, profileBlockedBanner, profileBody, profileEnglishLevel, profileFavoriteToggle,
          profileInterestsChips, profileInterestsLabel, profileJoined, profileLanguagesChips,
          profileLanguagesLabel, profileLiveDot, profileLoadError, profileName, profilePhoto,
          profilePostsLabel, profilePostsList, profileRating, profileRegion, profileStatFollowers,
          profileStatFollowersGroup, profileStatLikes, profileStatLikesGroup, profileStatRate,
          profileStatsRow, profileStatus, profileSwipeRefresh, profileTagline, toolbar);
    }
    // getResourceName turns the numeric id into its package:type/entry name. For example, a
    // missing profileBio view gives a message ending in id/profileBio.
    String missingId = rootView.getResources().getResourceName(id);
    // An incomplete layout surfaces as NullPointerException, and no partially filled binding is
    // ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
