/*
 * Binds the feed-post layout, a ConstraintLayout root with seven child views covering author,
 * image, caption and likes. Both inflate methods inflate the layout detached and route it to bind,
 * which resolves each view by id and constructs the binding only when all seven exist. The result
 * is a set of direct view references with no other state, meant to be reused for one inflated
 * post.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.welbetra.app.R;

/**
 * ViewBinding for {@link R.layout#item_feed_post}.
 */
public final class ItemFeedPostBinding implements ViewBinding {

    /** Root ConstraintLayout of item_feed_post.xml. */
    @NonNull
    private final ConstraintLayout rootView;

    /** The post caption text. */
    @NonNull
    public final TextView caption;

    /** Like button. */
    @NonNull
    public final ImageButton likeButton;

    /** Current like count. */
    @NonNull
    public final TextView likeCount;

    /** Author avatar. */
    @NonNull
    public final ShapeableImageView modelAvatar;

    /** Secondary meta line under the author name. */
    @NonNull
    public final TextView modelMeta;

    /** Model display name (the post author). */
    @NonNull
    public final TextView modelName;

    /** Primary post photo. */
    @NonNull
    public final ShapeableImageView postImage;

    /**
     * Private; bind supplies every argument after confirming each view exists.
     */
    private ItemFeedPostBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull TextView caption,
            @NonNull ImageButton likeButton,
            @NonNull TextView likeCount,
            @NonNull ShapeableImageView modelAvatar,
            @NonNull TextView modelMeta,
            @NonNull TextView modelName,
            @NonNull ShapeableImageView postImage) {
        // modelAvatar and postImage share the ShapeableImageView type, and caption, likeCount,
        // modelMeta and modelName share TextView, so argument order alone keeps them apart.
        this.rootView = rootView;
        this.caption = caption;
        this.likeButton = likeButton;
        this.likeCount = likeCount;
        this.modelAvatar = modelAvatar;
        this.modelMeta = modelMeta;
        this.modelName = modelName;
        this.postImage = postImage;
    }

    /**
     * The return type is narrowed to ConstraintLayout to match the cast in bind.
     */
    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so no LayoutParams from a container are applied to the root.
     */
    @NonNull
    public static ItemFeedPostBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemFeedPostBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed only so LayoutParams fit it; attachToRoot stays false so inflate
        // returns the post root, which bind needs.
        View root = inflater.inflate(R.layout.item_feed_post, parent, false);
        // A null parent with attachToParent true fails at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemFeedPostBinding bind(@NonNull View rootView) {
        int id;
        // On the first null lookup the block exits with id naming that view; for example, if
        // likeButton is absent, id equals R.id.likeButton, and likeCount and later views are never
        // searched.
        missingId: {
            id = R.id.caption;
            TextView caption = ViewBindings.findChildViewById(rootView, id);
            if (caption == null) {
                break missingId;
            }
            id = R.id.likeButton;
            ImageButton likeButton = ViewBindings.findChildViewById(rootView, id);
            if (likeButton == null) {
                break missingId;
            }
            id = R.id.likeCount;
            TextView likeCount = ViewBindings.findChildViewById(rootView, id);
            if (likeCount == null) {
                break missingId;
            }
            id = R.id.modelAvatar;
            ShapeableImageView modelAvatar = ViewBindings.findChildViewById(rootView, id);
            if (modelAvatar == null) {
                break missingId;
            }
            id = R.id.modelMeta;
            TextView modelMeta = ViewBindings.findChildViewById(rootView, id);
            if (modelMeta == null) {
                break missingId;
            }
            id = R.id.modelName;
            TextView modelName = ViewBindings.findChildViewById(rootView, id);
            if (modelName == null) {
                break missingId;
            }
            id = R.id.postImage;
            ShapeableImageView postImage = ViewBindings.findChildViewById(rootView, id);
            if (postImage == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout fails this cast.
            return new ItemFeedPostBinding((ConstraintLayout) rootView, caption, likeButton, likeCount,
                    modelAvatar, modelMeta, modelName, postImage);
        }
        // Only a break reaches this line, so id always holds the id of a lookup that returned
        // null.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
