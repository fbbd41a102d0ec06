/*
 * Holds typed references to every view with an id that the call screen layout needs, so callers
 * reach them as fields instead of searching the view tree. Both inflate overloads turn the
 * activity_call layout into a view tree and hand its root to bind. bind looks up each id in a
 * fixed order and either builds the binding or throws, naming the first id it could not find. Once
 * built, the binding does not change: each field is final and points at a view inside the tree
 * returned by getRoot.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

import io.livekit.android.renderer.SurfaceViewRenderer;

/**
 * Instances are created only through bind, so a caller never holds one with an absent view; the
 * private constructor only stores what bind found.
 */
public final class ActivityCallBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView callBackButton;

  @NonNull
  public final ImageView callCameraFlipButton;

  @NonNull
  public final ImageView callChatButton;

  @NonNull
  public final EditText callChatInput;

  @NonNull
  public final RecyclerView callChatMessages;

  @NonNull
  public final LinearLayout callChatOverlay;

  @NonNull
  public final ImageView callChatSend;

  @NonNull
  public final TextView callCoinBalance;

  @NonNull
  public final LinearLayout callCoinChip;

  @NonNull
  public final LinearLayout callControlBar;

  @NonNull
  public final TextView callDurationLabel;

  @NonNull
  public final LinearLayout callEndButton;

  @NonNull
  public final GiftAnimationOverlay callGiftAnimation;

  @NonNull
  public final ImageView callGiftButton;

  @NonNull
  public final LinearLayout callGiftLine;

  @NonNull
  public final TextView callGiftLineText;

  /**
   * callLiveDot and callScrim are typed as plain View, so a view of any class under those ids
   * satisfies bind.
   */
  @NonNull
  public final View callLiveDot;

  @NonNull
  public final FrameLayout callLocalPip;

  /**
   * The local and remote renderers are SurfaceViewRenderer instances from the LiveKit Android
   * library; this binding only exposes them and does no renderer setup itself.
   */
  @NonNull
  public final SurfaceViewRenderer callLocalRenderer;

  @NonNull
  public final ImageView callMicButton;

  @NonNull
  public final TextView callModelName;

  @NonNull
  public final LinearLayout callNameCluster;

  @NonNull
  public final ShapeableImageView callPendingAvatar;

  @NonNull
  public final TextView callPendingAvatarInitial;

  @NonNull
  public final FrameLayout callPendingAvatarWrap;

  @NonNull
  public final MaterialButton callPendingCancel;

  @NonNull
  public final TextView callPendingName;

  @NonNull
  public final LinearLayout callPendingOverlay;

  @NonNull
  public final TextView callPendingSubtitle;

  @NonNull
  public final TextView callPendingTitle;

  @NonNull
  public final TextView callRateLabel;

  @NonNull
  public final SurfaceViewRenderer callRemoteRenderer;

  @NonNull
  public final View callScrim;

  @NonNull
  public final TextView callStateLabel;

  @NonNull
  public final LinearLayout callStatusChip;

  @NonNull
  public final LinearLayout callTopBar;

  /**
   * Arguments arrive in the same alphabetical order in which bind looks up the ids, and each one
   * is stored unchanged.
   */
  private ActivityCallBinding(@NonNull FrameLayout rootView, @NonNull ImageView callBackButton,
      @NonNull ImageView callCameraFlipButton, @NonNull ImageView callChatButton,
      @NonNull EditText callChatInput, @NonNull RecyclerView callChatMessages,
      @NonNull LinearLayout callChatOverlay, @NonNull ImageView callChatSend,
      @NonNull TextView callCoinBalance, @NonNull LinearLayout callCoinChip,
      @NonNull LinearLayout callControlBar, @NonNull TextView callDurationLabel,
      @NonNull LinearLayout callEndButton, @NonNull GiftAnimationOverlay callGiftAnimation,
      @NonNull ImageView callGiftButton, @NonNull LinearLayout callGiftLine,
      @NonNull TextView callGiftLineText, @NonNull View callLiveDot,
      @NonNull FrameLayout callLocalPip, @NonNull SurfaceViewRenderer callLocalRenderer,
      @NonNull ImageView callMicButton, @NonNull TextView callModelName,
      @NonNull LinearLayout callNameCluster, @NonNull ShapeableImageView callPendingAvatar,
      @NonNull TextView callPendingAvatarInitial, @NonNull FrameLayout callPendingAvatarWrap,
      @NonNull MaterialButton callPendingCancel, @NonNull TextView callPendingName,
      @NonNull LinearLayout callPendingOverlay, @NonNull TextView callPendingSubtitle,
      @NonNull TextView callPendingTitle, @NonNull TextView callRateLabel,
      @NonNull SurfaceViewRenderer callRemoteRenderer, @NonNull View callScrim,
      @NonNull TextView callStateLabel, @NonNull LinearLayout callStatusChip,
      @NonNull LinearLayout callTopBar) {
    this.rootView = rootView;
    this.callBackButton = callBackButton;
    this.callCameraFlipButton = callCameraFlipButton;
    this.callChatButton = callChatButton;
    this.callChatInput = callChatInput;
    this.callChatMessages = callChatMessages;
    this.callChatOverlay = callChatOverlay;
    this.callChatSend = callChatSend;
    this.callCoinBalance = callCoinBalance;
    this.callCoinChip = callCoinChip;
    this.callControlBar = callControlBar;
    this.callDurationLabel = callDurationLabel;
    this.callEndButton = callEndButton;
    this.callGiftAnimation = callGiftAnimation;
    this.callGiftButton = callGiftButton;
    this.callGiftLine = callGiftLine;
    this.callGiftLineText = callGiftLineText;
    this.callLiveDot = callLiveDot;
    this.callLocalPip = callLocalPip;
    this.callLocalRenderer = callLocalRenderer;
    this.callMicButton = callMicButton;
    this.callModelName = callModelName;
    this.callNameCluster = callNameCluster;
    this.callPendingAvatar = callPendingAvatar;
    this.callPendingAvatarInitial = callPendingAvatarInitial;
    this.callPendingAvatarWrap = callPendingAvatarWrap;
    this.callPendingCancel = callPendingCancel;
    this.callPendingName = callPendingName;
    this.callPendingOverlay = callPendingOverlay;
    this.callPendingSubtitle = callPendingSubtitle;
    this.callPendingTitle = callPendingTitle;
    this.callRateLabel = callRateLabel;
    this.callRemoteRenderer = callRemoteRenderer;
    this.callScrim = callScrim;
    this.callStateLabel = callStateLabel;
    this.callStatusChip = callStatusChip;
    this.callTopBar = callTopBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the FrameLayout that bind received and passed to the constructor, so repeated calls
    // give the same object.
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout params from a parent and
   * placing it is left to the caller, for example through setContentView.
   */
  @NonNull
  public static ActivityCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater only so the root gets layout params that suit it.
    // attachToRoot is the literal false here and attaching is done on the next lines, so the tree
    // is added at most once whatever the flag says.
    View root = inflater.inflate(R.layout.activity_call, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if a view is missing the exception is thrown with the root
    // already added to the parent.
    return bind(root);
  }

  /**
   * bind works on any view that is already inflated, not only on trees from inflate. It searches
   * the children of rootView by id, and rootView itself must be a FrameLayout.
   */
  @NonNull
  public static ActivityCallBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // A single break from any of the 36 checks skips the remaining lookups and the return, and
    // lands on the error path with id still set to the view that failed. If every check passes,
    // the return inside the block ends the method and the error path is not reached.
    missingId: {
      id = R.id.callBackButton;
      // findChildViewById returns a generic type, so a view of the wrong class under this id fails
      // with ClassCastException at the assignment instead of giving null.
      ImageView callBackButton = ViewBindings.findChildViewById(rootView, id);
      if (callBackButton == null) {
        break missingId;
      }

      id = R.id.callCameraFlipButton;
      ImageView callCameraFlipButton = ViewBindings.findChildViewById(rootView, id);
      if (callCameraFlipButton == null) {
        break missingId;
      }

      id = R.id.callChatButton;
      ImageView callChatButton = ViewBindings.findChildViewById(rootView, id);
      if (callChatButton == null) {
        break missingId;
      }

      id = R.id.callChatInput;
      EditText callChatInput = ViewBindings.findChildViewById(rootView, id);
      if (callChatInput == null) {
        break missingId;
      }

      id = R.id.callChatMessages;
      RecyclerView callChatMessages = ViewBindings.findChildViewById(rootView, id);
      if (callChatMessages == null) {
        break missingId;
      }

      id = R.id.callChatOverlay;
      LinearLayout callChatOverlay = ViewBindings.findChildViewById(rootView, id);
      if (callChatOverlay == null) {
        break missingId;
      }

      id = R.id.callChatSend;
      ImageView callChatSend = ViewBindings.findChildViewById(rootView, id);
      if (callChatSend == null) {
        break missingId;
      }

      id = R.id.callCoinBalance;
      TextView callCoinBalance = ViewBindings.findChildViewById(rootView, id);
      if (callCoinBalance == null) {
        break missingId;
      }

      id = R.id.callCoinChip;
      LinearLayout callCoinChip = ViewBindings.findChildViewById(rootView, id);
      if (callCoinChip == null) {
        break missingId;
      }

      id = R.id.callControlBar;
      LinearLayout callControlBar = ViewBindings.findChildViewById(rootView, id);
      if (callControlBar == null) {
        break missingId;
      }

      id = R.id.callDurationLabel;
      TextView callDurationLabel = ViewBindings.findChildViewById(rootView, id);
      if (callDurationLabel == null) {
        break missingId;
      }

      id = R.id.callEndButton;
      LinearLayout callEndButton = ViewBindings.findChildViewById(rootView, id);
      if (callEndButton == null) {
        break missingId;
      }

      id = R.id.callGiftAnimation;
      GiftAnimationOverlay callGiftAnimation = ViewBindings.findChildViewById(rootView, id);
      if (callGiftAnimation == null) {
        break missingId;
      }

      id = R.id.callGiftButton;
      ImageView callGiftButton = ViewBindings.findChildViewById(rootView, id);
      if (callGiftButton == null) {
        break missingId;
      }

      id = R.id.callGiftLine;
      LinearLayout callGiftLine = ViewBindings.findChildViewById(rootView, id);
      if (callGiftLine == null) {
        break missingId;
      }

      id = R.id.callGiftLineText;
      TextView callGiftLineText = ViewBindings.findChildViewById(rootView, id);
      if (callGiftLineText == null) {
        break missingId;
      }

      id = R.id.callLiveDot;
      View callLiveDot = ViewBindings.findChildViewById(rootView, id);
      if (callLiveDot == null) {
        break missingId;
      }

      id = R.id.callLocalPip;
      FrameLayout callLocalPip = ViewBindings.findChildViewById(rootView, id);
      if (callLocalPip == null) {
        break missingId;
      }

      id = R.id.callLocalRenderer;
      SurfaceViewRenderer callLocalRenderer = ViewBindings.findChildViewById(rootView, id);
      if (callLocalRenderer == null) {
        break missingId;
      }

      id = R.id.callMicButton;
      ImageView callMicButton = ViewBindings.findChildViewById(rootView, id);
      if (callMicButton == null) {
        break missingId;
      }

      id = R.id.callModelName;
      TextView callModelName = ViewBindings.findChildViewById(rootView, id);
      if (callModelName == null) {
        break missingId;
      }

      id = R.id.callNameCluster;
      LinearLayout callNameCluster = ViewBindings.findChildViewById(rootView, id);
      if (callNameCluster == null) {
        break missingId;
      }

      id = R.id.callPendingAvatar;
      ShapeableImageView callPendingAvatar = ViewBindings.findChildViewById(rootView, id);
      if (callPendingAvatar == null) {
        break missingId;
      }

      id = R.id.callPendingAvatarInitial;
      TextView callPendingAvatarInitial = ViewBindings.findChildViewById(rootView, id);
      if (callPendingAvatarInitial == null) {
        break missingId;
      }

      id = R.id.callPendingAvatarWrap;
      FrameLayout callPendingAvatarWrap = ViewBindings.findChildViewById(rootView, id);
      if (callPendingAvatarWrap == null) {
        break missingId;
      }

      id = R.id.callPendingCancel;
      MaterialButton callPendingCancel = ViewBindings.findChildViewById(rootView, id);
      if (callPendingCancel == null) {
        break missingId;
      }

      id = R.id.callPendingName;
      TextView callPendingName = ViewBindings.findChildViewById(rootView, id);
      if (callPendingName == null) {
        break missingId;
      }

      id = R.id.callPendingOverlay;
      LinearLayout callPendingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (callPendingOverlay == null) {
        break missingId;
      }

      id = R.id.callPendingSubtitle;
      TextView callPendingSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (callPendingSubtitle == null) {
        break missingId;
      }

      id = R.id.callPendingTitle;
      TextView callPendingTitle = ViewBindings.findChildViewById(rootView, id);
      if (callPendingTitle == null) {
        break missingId;
      }

      id = R.id.callRateLabel;
      TextView callRateLabel = ViewBindings.findChildViewById(rootView, id);
      if (callRateLabel == null) {
        break missingId;
      }

      id = R.id.callRemoteRenderer;
      SurfaceViewRenderer callRemoteRenderer = ViewBindings.findChildViewById(rootView, id);
      if (callRemoteRenderer == null) {
        break missingId;
      }

      id = R.id.callScrim;
      View callScrim = ViewBindings.findChildViewById(rootView, id);
      if (callScrim == null) {
        break missingId;
      }

      id = R.id.callStateLabel;
      TextView callStateLabel = ViewBindings.findChildViewById(rootView, id);
      if (callStateLabel == null) {
        break missingId;
      }

      id = R.id.callStatusChip;
      LinearLayout callStatusChip = ViewBindings.findChildViewById(rootView, id);
      if (callStatusChip == null) {
        break missingId;
      }

      // This is the last check. Checks run in alphabetical order of the field names, which decides
      // which id is reported when several views are absent: if both callChatInput and callTopBar
      // were gone, only callChatInput would be named.
      id = R.id.callTopBar;
      LinearLayout callTopBar = ViewBindings.findChildViewById(rootView, id);
      if (callTopBar == null) {
        break missingId;
      }

      // The root is cast only here, after all lookups succeed, so a layout whose root is not a
      // FrameLayout fails with ClassCastException rather than with the missing-view error.
      return new ActivityCallBinding((FrameLayout) rootView, callBackButton, callCameraFlipButton,
          callChatButton, callChatInput, callChatMessages, callChatOverlay, callChatSend,
          callCoinBalance, callCoinChip, callControlBar, callDurationLabel, callEndButton,
          callGiftAnimation, callGiftButton, callGiftLine, callGiftLineText, callLiveDot,
          callLocalPip, callLocalRenderer, callMicButton, callModelName, callNameCluster,
          callPendingAvatar, callPendingAvatarInitial, callPendingAvatarWrap, callPendingCancel,
          callPendingName, callPendingOverlay, callPendingSubtitle, callPendingTitle, callRateLabel,
          callRemoteRenderer, callScrim, callStateLabel, callStatusChip, callTopBar);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so a missing
    // callMicButton gives a message ending in id/callMicButton. It throws
    // Resources.NotFoundException if the root's resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing is returned on this path, so bind either yields a complete binding or throws; no
    // partly filled binding ever exists.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
