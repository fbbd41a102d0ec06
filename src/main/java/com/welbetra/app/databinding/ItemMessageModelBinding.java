/*
 * Binds the model-message layout, a LinearLayout root with a body text, a media image and a
 * metadata line, into final fields. inflate creates the row detached and passes it to bind, which
 * finds the three children by id and builds the binding only when all exist. Otherwise it throws,
 * naming the first missing id.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.welbetra.app.R;

/**
 * ViewBinding for {@code item_message_model.xml}.
 */
public final class ItemMessageModelBinding implements ViewBinding {

    /**
     * The layout root, cast from the view given to bind; getRoot returns it.
     */
    @NonNull
    private final LinearLayout rootView;

    /** The model's message body. */
    @NonNull
    public final TextView messageBody;

    /** Media image preview. */
    @NonNull
    public final ShapeableImageView messageMediaImage;

    /** The message metadata row. */
    @NonNull
    public final TextView messageMeta;

    /**
     * Private; bind calls it only after all three lookups succeed.
     */
    private ItemMessageModelBinding(
            @NonNull LinearLayout rootView,
            @NonNull TextView messageBody,
            @NonNull ShapeableImageView messageMediaImage,
            @NonNull TextView messageMeta) {
        this.rootView = rootView;
        this.messageBody = messageBody;
        this.messageMediaImage = messageMediaImage;
        this.messageMeta = messageMeta;
    }

    /**
     * Narrowed to LinearLayout to match the cast in bind.
     */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * No parent and no attachment.
     */
    @NonNull
    public static ItemMessageModelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMessageModelBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Detached inflation keeps the returned view as the row's own root for bind.
        View root = inflater.inflate(R.layout.item_message_model, parent, false);
        // A true attachToParent needs a non-null parent for addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMessageModelBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run body, image, then meta; if the body is found but the image is not, the block
        // exits with id at R.id.messageMediaImage and meta is never searched.
        missingId: {
            id = R.id.messageBody;
            TextView messageBody = ViewBindings.findChildViewById(rootView, id);
            if (messageBody == null) {
                break missingId;
            }
            id = R.id.messageMediaImage;
            ShapeableImageView messageMediaImage = ViewBindings.findChildViewById(rootView, id);
            if (messageMediaImage == null) {
                break missingId;
            }
            id = R.id.messageMeta;
            TextView messageMeta = ViewBindings.findChildViewById(rootView, id);
            if (messageMeta == null) {
                break missingId;
            }
            // The root must be a LinearLayout or this cast fails.
            return new ItemMessageModelBinding((LinearLayout) rootView, messageBody, messageMediaImage, messageMeta);
        }
        // The failed id's resource name identifies which view the layout lacks.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
