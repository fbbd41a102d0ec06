/*
 * Binds the favorites-row layout, a LinearLayout root with eight child views, into final fields.
 * The two inflate overloads create the view and pass it to bind; bind resolves each child by id in
 * a fixed order and builds the object only once every lookup has returned a view. Unlike the
 * discover card, badgeAway and badgeOnline are plain TextViews here while badgeLive stays a
 * LinearLayout.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welbetra.app.R;

/**
 * ViewBinding for {@link R.layout#item_favorite_model}.
 */
public final class ItemFavoriteModelBinding implements ViewBinding {

    /** Root LinearLayout. */
    @NonNull
    private final LinearLayout rootView;

    /** The "Away" status indicator text. */
    @NonNull
    public final TextView badgeAway;

    /** The LIVE badge. */
    @NonNull
    public final LinearLayout badgeLive;

    /** The "Online" status indicator text. */
    @NonNull
    public final TextView badgeOnline;

    /** The live indicator dot. */
    @NonNull
    public final View liveDot;

    /** Country flag rendered beside the model's name. */
    @NonNull
    public final TextView modelFlag;

    /** Model display name. */
    @NonNull
    public final TextView modelName;

    /** Profile photo. */
    @NonNull
    public final ImageView modelPhoto;

    /** Button that unfollows this model. */
    @NonNull
    public final ImageButton unfollowButton;

    /**
     * Reachable only from bind, after every view below was found.
     */
    private ItemFavoriteModelBinding(
            @NonNull LinearLayout rootView,
            @NonNull TextView badgeAway,
            @NonNull LinearLayout badgeLive,
            @NonNull TextView badgeOnline,
            @NonNull View liveDot,
            @NonNull TextView modelFlag,
            @NonNull TextView modelName,
            @NonNull ImageView modelPhoto,
            @NonNull ImageButton unfollowButton) {
        // The three TextView parameters, badgeAway, badgeOnline and modelFlag, sit close together;
        // the order must match the call in bind or their fields get crossed.
        this.rootView = rootView;
        this.badgeAway = badgeAway;
        this.badgeLive = badgeLive;
        this.badgeOnline = badgeOnline;
        this.liveDot = liveDot;
        this.modelFlag = modelFlag;
        this.modelName = modelName;
        this.modelPhoto = modelPhoto;
        this.unfollowButton = unfollowButton;
    }

    /**
     * Returns the LinearLayout that bind cast the passed root to.
     */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Delegates with no parent and no attachment.
     */
    @NonNull
    public static ItemFavoriteModelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemFavoriteModelBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated detached so the returned view is the layout's own root; attaching happens
        // separately below, and only when asked.
        View root = inflater.inflate(R.layout.item_favorite_model, parent, false);
        // Requires a non-null parent when true, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemFavoriteModelBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets any failed lookup jump straight to the throw; id keeps the value
        // of the lookup that failed, so if modelName is missing the message names modelName and
        // the remaining two lookups never run.
        missingId: {
            id = R.id.badgeAway;
            TextView badgeAway = ViewBindings.findChildViewById(rootView, id);
            if (badgeAway == null) {
                break missingId;
            }
            id = R.id.badgeLive;
            LinearLayout badgeLive = ViewBindings.findChildViewById(rootView, id);
            if (badgeLive == null) {
                break missingId;
            }
            id = R.id.badgeOnline;
            TextView badgeOnline = ViewBindings.findChildViewById(rootView, id);
            if (badgeOnline == null) {
                break missingId;
            }
            id = R.id.liveDot;
            View liveDot = ViewBindings.findChildViewById(rootView, id);
            if (liveDot == null) {
                break missingId;
            }
            id = R.id.modelFlag;
            TextView modelFlag = ViewBindings.findChildViewById(rootView, id);
            if (modelFlag == null) {
                break missingId;
            }
            id = R.id.modelName;
            TextView modelName = ViewBindings.findChildViewById(rootView, id);
            if (modelName == null) {
                break missingId;
            }
            id = R.id.modelPhoto;
            ImageView modelPhoto = ViewBindings.findChildViewById(rootView, id);
            if (modelPhoto == null) {
                break missingId;
            }
            id = R.id.unfollowButton;
            ImageButton unfollowButton = ViewBindings.findChildViewById(rootView, id);
            if (unfollowButton == null) {
                break missingId;
            }

            // The cast requires the layout root to be a LinearLayout.
            return new ItemFavoriteModelBinding((LinearLayout) rootView, badgeAway, badgeLive,
                    badgeOnline, liveDot, modelFlag, modelName, modelPhoto, unfollowButton);
        }
        // getResourceName converts the numeric id into its readable resource name for the message.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
