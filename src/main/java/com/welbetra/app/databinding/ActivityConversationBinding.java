/*
 * Binds the sixteen required widgets of the activity_conversation layout to typed final fields.
 * inflate builds the tree from that layout and passes its root to bind. bind searches for each id
 * in declaration order and builds the binding through the private constructor only when every
 * search succeeds. The first absent id ends the search and is named in a NullPointerException.
 * Several fields use Material Components and RecyclerView classes, so the layout must declare
 * those exact widget classes for the typed lookups to succeed.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.welbetra.app.R;

public final class ActivityConversationBinding implements ViewBinding {
    /**
     * Private root, exposed through getRoot; bind casts the supplied view to LinearLayout before
     * storing it here.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton conversationAttach;

    @NonNull
    public final ShapeableImageView conversationAvatar;

    @NonNull
    public final TextView conversationBlockedWarning;

    @NonNull
    public final MaterialButton conversationCallButton;

    /**
     * Container fields such as this one are looked up by id like any other view; the binding keeps
     * no record of which views sit inside which container.
     */
    @NonNull
    public final LinearLayout conversationComposer;

    @NonNull
    public final TextView conversationCostBanner;

    @NonNull
    public final LinearLayout conversationEmptyState;

    @NonNull
    public final EditText conversationInput;

    /**
     * The binding only holds the RecyclerView; no adapter or layout manager is set here, so code
     * using it must install them.
     */
    @NonNull
    public final RecyclerView conversationMessages;

    @NonNull
    public final ImageButton conversationSend;

    @NonNull
    public final LinearLayout conversationStagedMedia;

    @NonNull
    public final ImageButton conversationStagedMediaClear;

    @NonNull
    public final TextView conversationStagedMediaLabel;

    @NonNull
    public final ShapeableImageView conversationStagedMediaThumb;

    @NonNull
    public final TextView conversationTitle;

    @NonNull
    public final MaterialToolbar conversationToolbar;

    /**
     * Reached only from bind, which passes sixteen non-null views plus the cast root, in the same
     * order as the fields.
     */
    private ActivityConversationBinding(@NonNull LinearLayout rootView, @NonNull ImageButton conversationAttach,
            @NonNull ShapeableImageView conversationAvatar, @NonNull TextView conversationBlockedWarning,
            @NonNull MaterialButton conversationCallButton, @NonNull LinearLayout conversationComposer,
            @NonNull TextView conversationCostBanner, @NonNull LinearLayout conversationEmptyState,
            @NonNull EditText conversationInput, @NonNull RecyclerView conversationMessages,
            @NonNull ImageButton conversationSend, @NonNull LinearLayout conversationStagedMedia,
            @NonNull ImageButton conversationStagedMediaClear,
            @NonNull TextView conversationStagedMediaLabel,
            @NonNull ShapeableImageView conversationStagedMediaThumb, @NonNull TextView conversationTitle,
            @NonNull MaterialToolbar conversationToolbar) {
        this.rootView = rootView;
        this.conversationAttach = conversationAttach;
        this.conversationAvatar = conversationAvatar;
        this.conversationBlockedWarning = conversationBlockedWarning;
        this.conversationCallButton = conversationCallButton;
        this.conversationComposer = conversationComposer;
        this.conversationCostBanner = conversationCostBanner;
        this.conversationEmptyState = conversationEmptyState;
        this.conversationInput = conversationInput;
        this.conversationMessages = conversationMessages;
        this.conversationSend = conversationSend;
        this.conversationStagedMedia = conversationStagedMedia;
        this.conversationStagedMediaClear = conversationStagedMediaClear;
        this.conversationStagedMediaLabel = conversationStagedMediaLabel;
        this.conversationStagedMediaThumb = conversationStagedMediaThumb;
        this.conversationTitle = conversationTitle;
        this.conversationToolbar = conversationToolbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityConversationBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attaching, leaving the root without container layout
        // params until the caller adds it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityConversationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the return value the layout root; with true and a parent, inflate
        // would return the parent and bind would search from the wrong view.
        View root = inflater.inflate(R.layout.activity_conversation, parent, false);
        // Requires a non-null parent when attachToParent is true, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind is the only path to the constructor, so both inflate overloads share its checks.
        return bind(root);
    }

    @NonNull
    public static ActivityConversationBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // On each failed search, break leaves this block with id still holding the id just tried;
        // the return inside the block is the only exit that skips the exception below.
        missingId: {
            id = R.id.conversationAttach;
            // A match whose class differs from the declared type fails with ClassCastException at
            // this assignment, since findChildViewById returns a generic result that is cast here.
            ImageButton conversationAttach = ViewBindings.findChildViewById(rootView, id);
            if (conversationAttach == null) {
                break missingId;
            }

            id = R.id.conversationAvatar;
            ShapeableImageView conversationAvatar = ViewBindings.findChildViewById(rootView, id);
            if (conversationAvatar == null) {
                break missingId;
            }

            id = R.id.conversationBlockedWarning;
            TextView conversationBlockedWarning = ViewBindings.findChildViewById(rootView, id);
            if (conversationBlockedWarning == null) {
                break missingId;
            }

            id = R.id.conversationCallButton;
            MaterialButton conversationCallButton = ViewBindings.findChildViewById(rootView, id);
            if (conversationCallButton == null) {
                break missingId;
            }

            id = R.id.conversationComposer;
            LinearLayout conversationComposer = ViewBindings.findChildViewById(rootView, id);
            if (conversationComposer == null) {
                break missingId;
            }

            id = R.id.conversationCostBanner;
            TextView conversationCostBanner = ViewBindings.findChildViewById(rootView, id);
            if (conversationCostBanner == null) {
                break missingId;
            }

            id = R.id.conversationEmptyState;
            LinearLayout conversationEmptyState = ViewBindings.findChildViewById(rootView, id);
            if (conversationEmptyState == null) {
                break missingId;
            }

            id = R.id.conversationInput;
            EditText conversationInput = ViewBindings.findChildViewById(rootView, id);
            if (conversationInput == null) {
                break missingId;
            }

            id = R.id.conversationMessages;
            RecyclerView conversationMessages = ViewBindings.findChildViewById(rootView, id);
            if (conversationMessages == null) {
                break missingId;
            }

            id = R.id.conversationSend;
            ImageButton conversationSend = ViewBindings.findChildViewById(rootView, id);
            if (conversationSend == null) {
                break missingId;
            }

            id = R.id.conversationStagedMedia;
            LinearLayout conversationStagedMedia = ViewBindings.findChildViewById(rootView, id);
            if (conversationStagedMedia == null) {
                break missingId;
            }

            id = R.id.conversationStagedMediaClear;
            ImageButton conversationStagedMediaClear = ViewBindings.findChildViewById(rootView, id);
            if (conversationStagedMediaClear == null) {
                break missingId;
            }

            id = R.id.conversationStagedMediaLabel;
            TextView conversationStagedMediaLabel = ViewBindings.findChildViewById(rootView, id);
            if (conversationStagedMediaLabel == null) {
                break missingId;
            }

            id = R.id.conversationStagedMediaThumb;
            ShapeableImageView conversationStagedMediaThumb = ViewBindings.findChildViewById(rootView, id);
            if (conversationStagedMediaThumb == null) {
                break missingId;
            }

            id = R.id.conversationTitle;
            TextView conversationTitle = ViewBindings.findChildViewById(rootView, id);
            if (conversationTitle == null) {
                break missingId;
            }

            id = R.id.conversationToolbar;
            // This is the last lookup; if conversationTitle exists but this toolbar is missing, id
            // holds R.id.conversationToolbar and the exception names it.
            MaterialToolbar conversationToolbar = ViewBindings.findChildViewById(rootView, id);
            if (conversationToolbar == null) {
                break missingId;
            }

            // All sixteen lookups succeeded here; a root that is not a LinearLayout fails this
            // cast with ClassCastException.
            return new ActivityConversationBinding((LinearLayout) rootView, conversationAttach, conversationAvatar,
                    conversationBlockedWarning, conversationCallButton, conversationComposer,
                    conversationCostBanner, conversationEmptyState, conversationInput, conversationMessages,
                    conversationSend, conversationStagedMedia, conversationStagedMediaClear,
                    conversationStagedMediaLabel, conversationStagedMediaThumb, conversationTitle,
                    conversationToolbar);
        }
        // getResourceName converts the numeric id to its full resource name for the message; the
        // search stops at the first absent view, so at most one id is reported.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning a partial binding means every public field is non-null in
        // any instance that exists.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
