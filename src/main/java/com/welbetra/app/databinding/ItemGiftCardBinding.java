/*
 * Binds the gift-card layout, a MaterialCardView root holding a cost label, an image and a name.
 * inflate produces the detached card and bind resolves the three children by id, building the
 * binding only when all are present and otherwise throwing with the missing id's name.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.welbetra.app.R;

/**
 * Final, with state limited to the root and three child references.
 */
public final class ItemGiftCardBinding implements ViewBinding {

    /** The card surface. Root of this layout. */
    @NonNull
    private final MaterialCardView rootView;

    /** The cost label of the gift. */
    @NonNull
    public final TextView giftCardCost;

    /** The graphic that represents the gift. */
    @NonNull
    public final ImageView giftCardImage;

    /** The gift's display name. */
    @NonNull
    public final TextView giftCardName;

    /**
     * Called only from bind once all three lookups succeed.
     */
    private ItemGiftCardBinding(
            @NonNull MaterialCardView rootView,
            @NonNull TextView giftCardCost,
            @NonNull ImageView giftCardImage,
            @NonNull TextView giftCardName) {
        this.rootView = rootView;
        this.giftCardCost = giftCardCost;
        this.giftCardImage = giftCardImage;
        this.giftCardName = giftCardName;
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
     * Same as the three-argument form with no parent and no attachment.
     */
    @NonNull
    public static ItemGiftCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemGiftCardBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Kept detached so the card itself is returned and passed to bind.
        View root = inflater.inflate(R.layout.item_gift_card, parent, false);
        // Needs a non-null parent when true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemGiftCardBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run cost, image, then name; if cost and image exist but the name does not, the
        // block exits with id set to R.id.giftCardName.
        missingId: {
            id = R.id.giftCardCost;
            TextView giftCardCost = ViewBindings.findChildViewById(rootView, id);
            if (giftCardCost == null) {
                break missingId;
            }
            id = R.id.giftCardImage;
            ImageView giftCardImage = ViewBindings.findChildViewById(rootView, id);
            if (giftCardImage == null) {
                break missingId;
            }
            id = R.id.giftCardName;
            TextView giftCardName = ViewBindings.findChildViewById(rootView, id);
            if (giftCardName == null) {
                break missingId;
            }

            // The root must be a MaterialCardView or this cast fails.
            return new ItemGiftCardBinding((MaterialCardView) rootView, giftCardCost, giftCardImage,
                    giftCardName);
        }
        // The resource name of the failed id makes the exception point at the view absent from the
        // layout.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
