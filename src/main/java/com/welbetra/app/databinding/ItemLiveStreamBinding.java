/*
 * Binds the live-stream card, a MaterialCardView root with seven child views for the badge, dot,
 * name, photo, region, start time and tagline. Both inflate overloads hand a detached card to
 * bind, which resolves the children by id in a fixed order and calls the private constructor only
 * when every one exists. The first view that cannot be found ends binding with an exception naming
 * its resource.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.welbetra.app.R;

/**
 * Final; holds nothing but the root and seven view references.
 */
public final class ItemLiveStreamBinding implements ViewBinding {

    /** The Material card surface. Root of this layout. */
    @NonNull
    private final MaterialCardView rootView;

    /** The LIVE badge. */
    @NonNull
    public final LinearLayout streamBadgeLive;

    /** The live indicator dot. */
    @NonNull
    public final View streamLiveDot;

    /** Model display name. */
    @NonNull
    public final TextView streamName;

    /** Photo of the stream. */
    @NonNull
    public final ImageView streamPhoto;

    /** Stream region line. */
    @NonNull
    public final TextView streamRegion;

    /** "Went live" time. */
    @NonNull
    public final TextView streamStartedAt;

    /** Stream tagline. */
    @NonNull
    public final TextView streamTagline;

    /**
     * Only bind calls this, so each argument has already been checked for null.
     */
    private ItemLiveStreamBinding(
            @NonNull MaterialCardView rootView,
            @NonNull LinearLayout streamBadgeLive,
            @NonNull View streamLiveDot,
            @NonNull TextView streamName,
            @NonNull ImageView streamPhoto,
            @NonNull TextView streamRegion,
            @NonNull TextView streamStartedAt,
            @NonNull TextView streamTagline) {
        // streamName, streamRegion, streamStartedAt and streamTagline are all TextViews, so a
        // reordered argument in bind would compile and bind the wrong text field.
        this.rootView = rootView;
        this.streamBadgeLive = streamBadgeLive;
        this.streamLiveDot = streamLiveDot;
        this.streamName = streamName;
        this.streamPhoto = streamPhoto;
        this.streamRegion = streamRegion;
        this.streamStartedAt = streamStartedAt;
        this.streamTagline = streamTagline;
    }

    /**
     * Typed as MaterialCardView to match the cast in bind.
     */
    @NonNull
    @Override
    public MaterialCardView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, leaving the card's layout attributes unresolved against any
     * container.
     */
    @NonNull
    public static ItemLiveStreamBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemLiveStreamBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating detached keeps the card as the returned view; attaching with true would return
        // the parent and break the cast in bind.
        View root = inflater.inflate(R.layout.item_live_stream, parent, false);
        // Requires a non-null parent whenever attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemLiveStreamBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block exits on the first null lookup with id still naming it; if streamPhoto
        // is missing, the message names streamPhoto and the last three lookups are skipped.
        missingId: {
            id = R.id.streamBadgeLive;
            LinearLayout streamBadgeLive = ViewBindings.findChildViewById(rootView, id);
            if (streamBadgeLive == null) {
                break missingId;
            }
            id = R.id.streamLiveDot;
            View streamLiveDot = ViewBindings.findChildViewById(rootView, id);
            if (streamLiveDot == null) {
                break missingId;
            }
            id = R.id.streamName;
            TextView streamName = ViewBindings.findChildViewById(rootView, id);
            if (streamName == null) {
                break missingId;
            }
            id = R.id.streamPhoto;
            ImageView streamPhoto = ViewBindings.findChildViewById(rootView, id);
            if (streamPhoto == null) {
                break missingId;
            }
            id = R.id.streamRegion;
            TextView streamRegion = ViewBindings.findChildViewById(rootView, id);
            if (streamRegion == null) {
                break missingId;
            }
            id = R.id.streamStartedAt;
            TextView streamStartedAt = ViewBindings.findChildViewById(rootView, id);
            if (streamStartedAt == null) {
                break missingId;
            }
            id = R.id.streamTagline;
            TextView streamTagline = ViewBindings.findChildViewById(rootView, id);
            if (streamTagline == null) {
                break missingId;
            }

            // The root must be a MaterialCardView or this cast throws.
            return new ItemLiveStreamBinding((MaterialCardView) rootView, streamBadgeLive,
                    streamLiveDot, streamName, streamPhoto, streamRegion, streamStartedAt,
                    streamTagline);
        }
        // Only a break reaches this throw, so the named id is always one that lookup failed to
        // find.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
