/*
 * Inflates or wraps the discover-card layout and resolves its card root plus twelve child views
 * into final fields, so list code can fill in text, photos and badges without repeated lookups.
 * Both inflate overloads end in bind, which looks each child up by id and calls the private
 * constructor only after every lookup succeeds. A missing view stops binding with an exception
 * naming that id, so a binding object never holds a null field.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
 * ViewBinding for {@link R.layout#item_discover_model}.
 */
public final class ItemDiscoverModelBinding implements ViewBinding {

    /** The Material card surface. Root of this layout. */
    @NonNull
    private final MaterialCardView rootView;

    /** The "Away" status badge. */
    @NonNull
    public final LinearLayout badgeAway;

    /** The LIVE badge. */
    @NonNull
    public final LinearLayout badgeLive;

    /** The "Online" badge. */
    @NonNull
    public final LinearLayout badgeOnline;

    /** Container holding the status badges. */
    @NonNull
    public final FrameLayout badgeRow;

    /** Heart toggle used to favorite/unfavorite a model from the card. */
    @NonNull
    public final ImageButton cardFavoriteToggle;

    /** The live indicator dot. */
    @NonNull
    public final View liveDot;

    /** Model age. */
    @NonNull
    public final TextView modelAge;

    /** Country flag in the name row. */
    @NonNull
    public final TextView modelFlag;

    /** Model display name. */
    @NonNull
    public final TextView modelName;

    /** Model photo. */
    @NonNull
    public final ImageView modelPhoto;

    /** Model rate label. */
    @NonNull
    public final TextView modelRate;

    /** Scrim drawn over the photo. */
    @NonNull
    public final View photoScrim;

    private ItemDiscoverModelBinding(
            @NonNull MaterialCardView rootView,
            @NonNull LinearLayout badgeAway,
            @NonNull LinearLayout badgeLive,
            @NonNull LinearLayout badgeOnline,
            @NonNull FrameLayout badgeRow,
            @NonNull ImageButton cardFavoriteToggle,
            @NonNull View liveDot,
            @NonNull TextView modelAge,
            @NonNull TextView modelFlag,
            @NonNull TextView modelName,
            @NonNull ImageView modelPhoto,
            @NonNull TextView modelRate,
            @NonNull View photoScrim) {
        // Arguments arrive in the order bind passes them; swapping two of the same type, such as
        // modelAge and modelName, would compile but bind the wrong view.
        this.rootView = rootView;
        this.badgeAway = badgeAway;
        this.badgeLive = badgeLive;
        this.badgeOnline = badgeOnline;
        this.badgeRow = badgeRow;
        this.cardFavoriteToggle = cardFavoriteToggle;
        this.liveDot = liveDot;
        this.modelAge = modelAge;
        this.modelFlag = modelFlag;
        this.modelName = modelName;
        this.modelPhoto = modelPhoto;
        this.modelRate = modelRate;
        this.photoScrim = photoScrim;
    }

    /**
     * Narrows the ViewBinding return type to MaterialCardView, the type bind cast the root to, so
     * callers need no cast of their own.
     */
    @NonNull
    @Override
    public MaterialCardView getRoot() {
        return rootView;
    }

    /**
     * With a null parent the root's layout attributes are not resolved against any container; use
     * the three-argument form when a parent is known.
     */
    @NonNull
    public static ItemDiscoverModelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemDiscoverModelBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build LayoutParams suited to
        // that parent while keeping the view detached; inflating with true would return the parent
        // instead of the card, and bind would then cast the wrong view.
        View root = inflater.inflate(R.layout.item_discover_model, parent, false);
        // A true attachToParent needs a non-null parent, because addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDiscoverModelBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its id before searching and breaks out of this labeled block on null,
        // skipping the return and reaching the throw. Lookups run in the listed order, so only the
        // first absent view is reported: if badgeAway is found but badgeLive is not, id still
        // holds R.id.badgeLive and nothing after it is searched.
        missingId: {
            id = R.id.badgeAway;
            // findChildViewById searches below rootView, not rootView itself, so every id here
            // must sit on a descendant of the card.
            LinearLayout badgeAway = ViewBindings.findChildViewById(rootView, id);
            if (badgeAway == null) {
                break missingId;
            }
            id = R.id.badgeLive;
            LinearLayout badgeLive = ViewBindings.findChildViewById(rootView, id);
            if (badgeLive == null) {
                break missingId;
            }
            id = R.id.badgeOnline;
            LinearLayout badgeOnline = ViewBindings.findChildViewById(rootView, id);
            if (badgeOnline == null) {
                break missingId;
            }
            id = R.id.badgeRow;
            FrameLayout badgeRow = ViewBindings.findChildViewById(rootView, id);
            if (badgeRow == null) {
                break missingId;
            }
            id = R.id.cardFavoriteToggle;
            ImageButton cardFavoriteToggle = ViewBindings.findChildViewById(rootView, id);
            if (cardFavoriteToggle == null) {
                break missingId;
            }
            id = R.id.liveDot;
            View liveDot = ViewBindings.findChildViewById(rootView, id);
            if (liveDot == null) {
                break missingId;
            }
            id = R.id.modelAge;
            TextView modelAge = ViewBindings.findChildViewById(rootView, id);
            if (modelAge == null) {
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
            id = R.id.modelRate;
            TextView modelRate = ViewBindings.findChildViewById(rootView, id);
            if (modelRate == null) {
                break missingId;
            }
            id = R.id.photoScrim;
            View photoScrim = ViewBindings.findChildViewById(rootView, id);
            if (photoScrim == null) {
                break missingId;
            }

            // Assumes the layout's root element is a MaterialCardView; any other root type fails
            // here with a ClassCastException even when all twelve children were found.
            return new ItemDiscoverModelBinding((MaterialCardView) rootView, badgeAway, badgeLive,
                    badgeOnline, badgeRow, cardFavoriteToggle, liveDot, modelAge, modelFlag, modelName,
                    modelPhoto, modelRate, photoScrim);
        }
        // Reached only through a break; getResourceName turns the stored id into its full resource
        // name, ending in id/photoScrim when the last lookup failed.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
