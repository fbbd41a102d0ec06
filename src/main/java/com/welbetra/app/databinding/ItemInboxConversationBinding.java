/*
 * Binds the inbox conversation row, a ConstraintLayout root with nine child views for avatar,
 * name, preview, time and unread count. The inflate overloads create the row and pass it to bind,
 * which resolves every child by id, including the four views nested inside inboxAvatarWrap, and
 * only then constructs the binding. A view missing from the layout makes bind throw with its
 * resource name, so a created binding always has every reference set.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.welbetra.app.R;

/**
 * ViewBinding for {@link R.layout#item_inbox_conversation}.
 */
public final class ItemInboxConversationBinding implements ViewBinding {

    /** Root ConstraintLayout. */
    @NonNull
    private final ConstraintLayout rootView;

    /** Model's profile photo. */
    @NonNull
    public final ShapeableImageView inboxAvatar;

    /** Initial of the model's name shown in the avatar. */
    @NonNull
    public final TextView inboxAvatarInitial;

    /** Ring drawn around the avatar. */
    @NonNull
    public final View inboxAvatarRing;

    /**
     * Wraps {@link #inboxAvatar}/{@link #inboxAvatarRing}/{@link #inboxAvatarInitial}
     * and {@link #inboxOnlineDot}.
     */
    @NonNull
    public final FrameLayout inboxAvatarWrap;

    /** Model's display name. */
    @NonNull
    public final TextView inboxName;

    /** Online indicator dot on the avatar. */
    @NonNull
    public final View inboxOnlineDot;

    /** Last message preview. */
    @NonNull
    public final TextView inboxPreview;

    /** Time of the last message. */
    @NonNull
    public final TextView inboxTime;

    /** Unread count badge. */
    @NonNull
    public final TextView inboxUnreadBadge;

    /**
     * Private; its only caller is bind, after all nine lookups returned views.
     */
    private ItemInboxConversationBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ShapeableImageView inboxAvatar,
            @NonNull TextView inboxAvatarInitial,
            @NonNull View inboxAvatarRing,
            @NonNull FrameLayout inboxAvatarWrap,
            @NonNull TextView inboxName,
            @NonNull View inboxOnlineDot,
            @NonNull TextView inboxPreview,
            @NonNull TextView inboxTime,
            @NonNull TextView inboxUnreadBadge) {
        // Six of the parameters are TextViews or plain Views with similar roles, such as
        // inboxAvatarRing and inboxOnlineDot, so the argument order in bind must match this list
        // exactly.
        this.rootView = rootView;
        this.inboxAvatar = inboxAvatar;
        this.inboxAvatarInitial = inboxAvatarInitial;
        this.inboxAvatarRing = inboxAvatarRing;
        this.inboxAvatarWrap = inboxAvatarWrap;
        this.inboxName = inboxName;
        this.inboxOnlineDot = inboxOnlineDot;
        this.inboxPreview = inboxPreview;
        this.inboxTime = inboxTime;
        this.inboxUnreadBadge = inboxUnreadBadge;
    }

    /**
     * Narrowed to ConstraintLayout, matching the cast in bind.
     */
    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * No parent is given, so the root's layout attributes are not applied against a container.
     */
    @NonNull
    public static ItemInboxConversationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemInboxConversationBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so the inflater returns the row itself rather than the parent;
        // parent only shapes the LayoutParams.
        View root = inflater.inflate(R.layout.item_inbox_conversation, parent, false);
        // When true, parent must be non-null since it receives addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemInboxConversationBinding bind(@NonNull View rootView) {
        int id;
        // Each id is stored before its lookup, so a break leaves id naming the first absent view;
        // if inboxPreview is missing, inboxTime and inboxUnreadBadge are never searched and the
        // message names inboxPreview.
        missingId: {
            id = R.id.inboxAvatar;
            // The avatar lookups work even though these views sit inside inboxAvatarWrap, since
            // each child of the root is searched through its whole subtree.
            ShapeableImageView inboxAvatar = ViewBindings.findChildViewById(rootView, id);
            if (inboxAvatar == null) {
                break missingId;
            }
            id = R.id.inboxAvatarInitial;
            TextView inboxAvatarInitial = ViewBindings.findChildViewById(rootView, id);
            if (inboxAvatarInitial == null) {
                break missingId;
            }
            id = R.id.inboxAvatarRing;
            View inboxAvatarRing = ViewBindings.findChildViewById(rootView, id);
            if (inboxAvatarRing == null) {
                break missingId;
            }
            id = R.id.inboxAvatarWrap;
            FrameLayout inboxAvatarWrap = ViewBindings.findChildViewById(rootView, id);
            if (inboxAvatarWrap == null) {
                break missingId;
            }
            id = R.id.inboxName;
            TextView inboxName = ViewBindings.findChildViewById(rootView, id);
            if (inboxName == null) {
                break missingId;
            }
            id = R.id.inboxOnlineDot;
            View inboxOnlineDot = ViewBindings.findChildViewById(rootView, id);
            if (inboxOnlineDot == null) {
                break missingId;
            }
            id = R.id.inboxPreview;
            TextView inboxPreview = ViewBindings.findChildViewById(rootView, id);
            if (inboxPreview == null) {
                break missingId;
            }
            id = R.id.inboxTime;
            TextView inboxTime = ViewBindings.findChildViewById(rootView, id);
            if (inboxTime == null) {
                break missingId;
            }
            id = R.id.inboxUnreadBadge;
            TextView inboxUnreadBadge = ViewBindings.findChildViewById(rootView, id);
            if (inboxUnreadBadge == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout fails this cast after all lookups succeed.
            return new ItemInboxConversationBinding((ConstraintLayout) rootView, inboxAvatar,
                    inboxAvatarInitial, inboxAvatarRing, inboxAvatarWrap, inboxName, inboxOnlineDot,
                    inboxPreview, inboxTime, inboxUnreadBadge);
        }
        // Only reachable via break, with id set to the failed lookup.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
