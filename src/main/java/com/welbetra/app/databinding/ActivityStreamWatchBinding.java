/*
 * Gives typed, non-null access to thirty-one views of the activity_stream_watch layout, whose root
 * must be a FrameLayout. Some fields use app-specific overlay classes and a LiveKit
 * SurfaceViewRenderer. The inflate overloads inflate the layout and pass its root to bind, and
 * bind also accepts a tree inflated elsewhere. bind resolves the ids in alphabetical order inside
 * one labeled block, so the first absent id aborts the remaining lookups. Only a fully resolved
 * set reaches the private constructor. The resulting object holds no state beyond these
 * references, and none of them change after construction.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.welbetra.app.R;
import com.welbetra.app.ui.GiftAnimationOverlay;
import com.welbetra.app.ui.GoalCelebrationOverlay;

import io.livekit.android.renderer.SurfaceViewRenderer;

/**
 * All fields are public final, so callers read views straight from the binding but can never
 * reassign them.
 */
public final class ActivityStreamWatchBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout streamBottom;

  @NonNull
  public final TextView streamChatBlockedWarning;

  /**
   * A FrameLayout nested below the root. bind tells it apart from rootView only by its id, never
   * by its class.
   */
  @NonNull
  public final FrameLayout streamChatContainer;

  @NonNull
  public final EditText streamChatInput;

  /**
   * Typed as the androidx RecyclerView, so the layout must place that class or a subclass at this
   * id for bind to succeed.
   */
  @NonNull
  public final RecyclerView streamChatList;

  @NonNull
  public final MaterialButton streamChatSend;

  @NonNull
  public final TextView streamCoinBalance;

  @NonNull
  public final LinearLayout streamCoinChip;

  @NonNull
  public final MaterialButton streamEndedBackButton;

  @NonNull
  public final LinearLayout streamEndedOverlay;

  @NonNull
  public final MaterialButton streamFollowButton;

  /**
   * Declared with the app's GiftAnimationOverlay type. The element at this id must be that class
   * or a subclass, or bind fails with ClassCastException at its lookup.
   */
  @NonNull
  public final GiftAnimationOverlay streamGiftAnimation;

  /**
   * The same class rule applies here: only a GoalCelebrationOverlay or a subclass at this id lets
   * bind succeed.
   */
  @NonNull
  public final GoalCelebrationOverlay streamGoalCelebration;

  /**
   * Typed as the Material ShapeableImageView, so a plain ImageView at this id would make bind
   * throw ClassCastException.
   */
  @NonNull
  public final ShapeableImageView streamHeaderAvatar;

  @NonNull
  public final TextView streamHeaderLiveLabel;

  @NonNull
  public final TextView streamHeaderName;

  @NonNull
  public final LinearLayout streamHeaderTapZone;

  @NonNull
  public final MaterialButton streamJoinBackButton;

  @NonNull
  public final TextView streamJoinError;

  @NonNull
  public final LinearLayout streamJoiningOverlay;

  @NonNull
  public final TextView streamJoiningSubtitle;

  @NonNull
  public final MaterialButton streamLeaveButton;

  @NonNull
  public final MaterialButton streamPrivateCallButton;

  /**
   * Typed as LiveKit's SurfaceViewRenderer, so that library type's API is available directly
   * through the field. The layout must use exactly that class or a subclass at this id.
   */
  @NonNull
  public final SurfaceViewRenderer streamRemoteRenderer;

  @NonNull
  public final MaterialButton streamReportButton;

  /**
   * Plain View, so any view class at this id satisfies bind, and only View methods are reachable
   * through the field.
   */
  @NonNull
  public final View streamStageScrim;

  @NonNull
  public final TextView streamStateLabel;

  @NonNull
  public final MaterialButton streamTipButton;

  @NonNull
  public final LinearLayout streamTopRow;

  @NonNull
  public final TextView streamViewerCount;

  @NonNull
  public final LinearLayout streamViewerCountChip;

  /**
   * Private and called only from bind, with one parameter per field in alphabetical order. Many
   * parameters share a type, such as the eight MaterialButtons and eight LinearLayouts. Two
   * same-typed arguments swapped at the call would still compile but would bind the wrong views,
   * so the order must track the field list exactly.
   */
  private ActivityStreamWatchBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout streamBottom, @NonNull TextView streamChatBlockedWarning,
      @NonNull FrameLayout streamChatContainer, @NonNull EditText streamChatInput,
      @NonNull RecyclerView streamChatList, @NonNull MaterialButton streamChatSend,
      @NonNull TextView streamCoinBalance, @NonNull LinearLayout streamCoinChip,
      @NonNull MaterialButton streamEndedBackButton, @NonNull LinearLayout streamEndedOverlay,
      @NonNull MaterialButton streamFollowButton, @NonNull GiftAnimationOverlay streamGiftAnimation,
      @NonNull GoalCelebrationOverlay streamGoalCelebration,
      @NonNull ShapeableImageView streamHeaderAvatar, @NonNull TextView streamHeaderLiveLabel,
      @NonNull TextView streamHeaderName, @NonNull LinearLayout streamHeaderTapZone,
      @NonNull MaterialButton streamJoinBackButton, @NonNull TextView streamJoinError,
      @NonNull LinearLayout streamJoiningOverlay, @NonNull TextView streamJoiningSubtitle,
      @NonNull MaterialButton streamLeaveButton, @NonNull MaterialButton streamPrivateCallButton,
      @NonNull SurfaceViewRenderer streamRemoteRenderer, @NonNull MaterialButton streamReportButton,
      @NonNull View streamStageScrim, @NonNull TextView streamStateLabel,
      @NonNull MaterialButton streamTipButton, @NonNull LinearLayout streamTopRow,
      @NonNull TextView streamViewerCount, @NonNull LinearLayout streamViewerCountChip) {
    this.rootView = rootView;
    this.streamBottom = streamBottom;
    this.streamChatBlockedWarning = streamChatBlockedWarning;
    this.streamChatContainer = streamChatContainer;
    this.streamChatInput = streamChatInput;
    this.streamChatList = streamChatList;
    this.streamChatSend = streamChatSend;
    this.streamCoinBalance = streamCoinBalance;
    this.streamCoinChip = streamCoinChip;
    this.streamEndedBackButton = streamEndedBackButton;
    this.streamEndedOverlay = streamEndedOverlay;
    this.streamFollowButton = streamFollowButton;
    this.streamGiftAnimation = streamGiftAnimation;
    this.streamGoalCelebration = streamGoalCelebration;
    this.streamHeaderAvatar = streamHeaderAvatar;
    this.streamHeaderLiveLabel = streamHeaderLiveLabel;
    this.streamHeaderName = streamHeaderName;
    this.streamHeaderTapZone = streamHeaderTapZone;
    this.streamJoinBackButton = streamJoinBackButton;
    this.streamJoinError = streamJoinError;
    this.streamJoiningOverlay = streamJoiningOverlay;
    this.streamJoiningSubtitle = streamJoiningSubtitle;
    this.streamLeaveButton = streamLeaveButton;
    this.streamPrivateCallButton = streamPrivateCallButton;
    this.streamRemoteRenderer = streamRemoteRenderer;
    this.streamReportButton = streamReportButton;
    this.streamStageScrim = streamStageScrim;
    this.streamStateLabel = streamStateLabel;
    this.streamTipButton = streamTipButton;
    this.streamTopRow = streamTopRow;
    this.streamViewerCount = streamViewerCount;
    this.streamViewerCountChip = streamViewerCountChip;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower FrameLayout return type, so callers get the
   * root without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStreamWatchBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so the root gets no parent-derived layout params and is
    // returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStreamWatchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that the inflater returns the layout root itself, which bind
    // requires. The parent is passed only so the inflater can build layout params for the root.
    View root = inflater.inflate(R.layout.activity_stream_watch, parent, false);
    // When attachToParent is true, the parent must be non-null, because addView is invoked on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root has been added to the parent. A missing view therefore throws with
    // the root already attached.
    return bind(root);
  }

  @NonNull
  public static ActivityStreamWatchBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Lookups stop at the first failure. For example, in a layout lacking both streamJoinError and
    // streamTopRow, the block exits at streamJoinError, the nineteenth lookup, and the error names
    // that id. streamTopRow is never reached.
    missingId: {
      id = R.id.streamBottom;
      // findChildViewById returns a generic type, so the assignment to the typed local casts it. A
      // view with this id but another class throws ClassCastException here, not the missing-view
      // error.
      LinearLayout streamBottom = ViewBindings.findChildViewById(rootView, id);
      if (streamBottom == null) {
        break missingId;
      }

      id = R.id.streamChatBlockedWarning;
      TextView streamChatBlockedWarning = ViewBindings.findChildViewById(rootView, id);
      if (streamChatBlockedWarning == null) {
        break missingId;
      }

      id = R.id.streamChatContainer;
      FrameLayout streamChatContainer = ViewBindings.findChildViewById(rootView, id);
      if (streamChatContainer == null) {
        break missingId;
      }

      id = R.id.streamChatInput;
      EditText streamChatInput = ViewBindings.findChildViewById(rootView, id);
      if (streamChatInput == null) {
        break missingId;
      }

      id = R.id.streamChatList;
      RecyclerView streamChatList = ViewBindings.findChildViewById(rootView, id);
      if (streamChatList == null) {
        break missingId;
      }

      id = R.id.streamChatSend;
      MaterialButton streamChatSend = ViewBindings.findChildViewById(rootView, id);
      if (streamChatSend == null) {
        break missingId;
      }

      id = R.id.streamCoinBalance;
      TextView streamCoinBalance = ViewBindings.findChildViewById(rootView, id);
      if (streamCoinBalance == null) {
        break missingId;
      }

      id = R.id.streamCoinChip;
      LinearLayout streamCoinChip = ViewBindings.findChildViewById(rootView, id);
      if (streamCoinChip == null) {
        break missingId;
      }

      id = R.id.streamEndedBackButton;
      MaterialButton streamEndedBackButton = ViewBindings.findChildViewById(rootView, id);
      if (streamEndedBackButton == null) {
        break missingId;
      }

      id = R.id.streamEndedOverlay;
      LinearLayout streamEndedOverlay = ViewBindings.findChildViewById(rootView, id);
      if (streamEndedOverlay == null) {
        break missingId;
      }

      id = R.id.streamFollowButton;
      MaterialButton streamFollowButton = ViewBindings.findChildViewById(rootView, id);
      if (streamFollowButton == null) {
        break missingId;
      }

      id = R.id.streamGiftAnimation;
      // The generic result is cast to GiftAnimationOverlay at this assignment. The layout must
      // declare that exact custom class, or a subclass, at this id.
      GiftAnimationOverlay streamGiftAnimation = ViewBindings.findChildViewById(rootView, id);
      if (streamGiftAnimation == null) {
        break missingId;
      }

      id = R.id.streamGoalCelebration;
      GoalCelebrationOverlay streamGoalCelebration = ViewBindings.findChildViewById(rootView, id);
      if (streamGoalCelebration == null) {
        break missingId;
      }

      id = R.id.streamHeaderAvatar;
      ShapeableImageView streamHeaderAvatar = ViewBindings.findChildViewById(rootView, id);
      if (streamHeaderAvatar == null) {
        break missingId;
      }

      id = R.id.streamHeaderLiveLabel;
      TextView streamHeaderLiveLabel = ViewBindings.findChildViewById(rootView, id);
      if (streamHeaderLiveLabel == null) {
        break missingId;
      }

      id = R.id.streamHeaderName;
      TextView streamHeaderName = ViewBindings.findChildViewById(rootView, id);
      if (streamHeaderName == null) {
        break missingId;
      }

      id = R.id.streamHeaderTapZone;
      LinearLayout streamHeaderTapZone = ViewBindings.findChildViewById(rootView, id);
      if (streamHeaderTapZone == null) {
        break missingId;
      }

      id = R.id.streamJoinBackButton;
      MaterialButton streamJoinBackButton = ViewBindings.findChildViewById(rootView, id);
      if (streamJoinBackButton == null) {
        break missingId;
      }

      id = R.id.streamJoinError;
      TextView streamJoinError = ViewBindings.findChildViewById(rootView, id);
      if (streamJoinError == null) {
        break missingId;
      }

      id = R.id.streamJoiningOverlay;
      LinearLayout streamJoiningOverlay = ViewBindings.findChildViewById(rootView, id);
      if (streamJoiningOverlay == null) {
        break missingId;
      }

      id = R.id.streamJoiningSubtitle;
      TextView streamJoiningSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (streamJoiningSubtitle == null) {
        break missingId;
      }

      id = R.id.streamLeaveButton;
      MaterialButton streamLeaveButton = ViewBindings.findChildViewById(rootView, id);
      if (streamLeaveButton == null) {
        break missingId;
      }

      id = R.id.streamPrivateCallButton;
      MaterialButton streamPrivateCallButton = ViewBindings.findChildViewById(rootView, id);
      if (streamPrivateCallButton == null) {
        break missingId;
      }

      id = R.id.streamRemoteRenderer;
      // The generic result is cast to SurfaceViewRenderer at this assignment. Any other view class
      // at this id fails here with ClassCastException.
      SurfaceViewRenderer streamRemoteRenderer = ViewBindings.findChildViewById(rootView, id);
      if (streamRemoteRenderer == null) {
        break missingId;
      }

      id = R.id.streamReportButton;
      MaterialButton streamReportButton = ViewBindings.findChildViewById(rootView, id);
      if (streamReportButton == null) {
        break missingId;
      }

      id = R.id.streamStageScrim;
      // Assigned to a plain View, so the cast cannot fail. Only the null check can stop bind at
      // this id.
      View streamStageScrim = ViewBindings.findChildViewById(rootView, id);
      if (streamStageScrim == null) {
        break missingId;
      }

      id = R.id.streamStateLabel;
      TextView streamStateLabel = ViewBindings.findChildViewById(rootView, id);
      if (streamStateLabel == null) {
        break missingId;
      }

      id = R.id.streamTipButton;
      MaterialButton streamTipButton = ViewBindings.findChildViewById(rootView, id);
      if (streamTipButton == null) {
        break missingId;
      }

      id = R.id.streamTopRow;
      LinearLayout streamTopRow = ViewBindings.findChildViewById(rootView, id);
      if (streamTopRow == null) {
        break missingId;
      }

      id = R.id.streamViewerCount;
      TextView streamViewerCount = ViewBindings.findChildViewById(rootView, id);
      if (streamViewerCount == null) {
        break missingId;
      }

      id = R.id.streamViewerCountChip;
      LinearLayout streamViewerCountChip = ViewBindings.findChildViewById(rootView, id);
      if (streamViewerCountChip == null) {
        break missingId;
      }

      // Reached only when all 31 lookups succeeded. The cast throws ClassCastException if the root
      // is not a FrameLayout.
      return new ActivityStreamWatchBinding((FrameLayout) rootView, streamBottom,
          streamChatBlockedWarning, streamChatContainer, streamChatInput, streamChatList,
          streamChatSend, streamCoinBalance, streamCoinChip, streamEndedBackButton,
          streamEndedOverlay, streamFollowButton, streamGiftAnimation, streamGoalCelebration,
          streamHeaderAvatar, streamHeaderLiveLabel, streamHeaderName, streamHeaderTapZone,
          streamJoinBackButton, streamJoinError, streamJoiningOverlay, streamJoiningSubtitle,
          streamLeaveButton, streamPrivateCallButton, streamRemoteRenderer, streamReportButton,
          streamStageScrim, streamStateLabel, streamTipButton, streamTopRow, streamViewerCount,
          streamViewerCountChip);
    }
    // id holds the value assigned just before the lookup that failed. getResourceName expands it
    // to a package:type/entry name ending in the view's id entry. It throws
    // Resources.NotFoundException instead if these resources do not define that id.
    String missingId = rootView.getResources().getResourceName(id);
    // Uses the same exception type and message prefix as the other two bindings. A single catch of
    // NullPointerException therefore covers a missing view from any of them.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
