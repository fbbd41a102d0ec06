/*
 * Binds the seven required widgets of the activity_favorites layout to final typed fields. inflate
 * builds the layout and passes its root to bind, which searches for each id in turn. bind
 * constructs the binding only when all seven are present; otherwise it throws a
 * NullPointerException naming the first missing id. The binding holds references only, and showing
 * or hiding these views is left to its callers.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welbetra.app.R;

public final class ActivityFavoritesBinding implements ViewBinding {
    /**
     * Returned by getRoot; typed ConstraintLayout because bind casts the given root to that class.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout favoritesAppBar;

    @NonNull
    public final ImageButton favoritesBack;

    @NonNull
    public final LinearLayout favoritesEmptyView;

    @NonNull
    public final TextView favoritesErrorView;

    @NonNull
    public final RecyclerView favoritesList;

    @NonNull
    public final ProgressBar favoritesLoading;

    /**
     * Held as a plain reference; no refresh listener is set by this class.
     */
    @NonNull
    public final SwipeRefreshLayout favoritesRefresh;

    private ActivityFavoritesBinding(@NonNull ConstraintLayout rootView,
            @NonNull FrameLayout favoritesAppBar, @NonNull ImageButton favoritesBack,
            @NonNull LinearLayout favoritesEmptyView, @NonNull TextView favoritesErrorView,
            @NonNull RecyclerView favoritesList, @NonNull ProgressBar favoritesLoading,
            @NonNull SwipeRefreshLayout favoritesRefresh) {
        this.rootView = rootView;
        this.favoritesAppBar = favoritesAppBar;
        this.favoritesBack = favoritesBack;
        this.favoritesEmptyView = favoritesEmptyView;
        this.favoritesErrorView = favoritesErrorView;
        this.favoritesList = favoritesList;
        this.favoritesLoading = favoritesLoading;
        this.favoritesRefresh = favoritesRefresh;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFavoritesBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflating with a null parent and attachToParent false.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityFavoritesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false means the returned view is the layout root even when a
        // parent is given; the parent only supplies layout params.
        View root = inflater.inflate(R.layout.activity_favorites, parent, false);
        // parent must be non-null on this branch, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityFavoritesBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // id is assigned before every search so that, after a break, the code below knows which
        // view was absent. For example, a missing favoritesList stops here with id equal to
        // R.id.favoritesList, leaving favoritesLoading and favoritesRefresh unchecked.
        missingId: {
            id = R.id.favoritesAppBar;
            FrameLayout favoritesAppBar = ViewBindings.findChildViewById(rootView, id);
            if (favoritesAppBar == null) {
                break missingId;
            }

            id = R.id.favoritesBack;
            ImageButton favoritesBack = ViewBindings.findChildViewById(rootView, id);
            if (favoritesBack == null) {
                break missingId;
            }

            id = R.id.favoritesEmptyView;
            LinearLayout favoritesEmptyView = ViewBindings.findChildViewById(rootView, id);
            if (favoritesEmptyView == null) {
                break missingId;
            }

            id = R.id.favoritesErrorView;
            TextView favoritesErrorView = ViewBindings.findChildViewById(rootView, id);
            if (favoritesErrorView == null) {
                break missingId;
            }

            id = R.id.favoritesList;
            RecyclerView favoritesList = ViewBindings.findChildViewById(rootView, id);
            if (favoritesList == null) {
                break missingId;
            }

            id = R.id.favoritesLoading;
            ProgressBar favoritesLoading = ViewBindings.findChildViewById(rootView, id);
            if (favoritesLoading == null) {
                break missingId;
            }

            id = R.id.favoritesRefresh;
            SwipeRefreshLayout favoritesRefresh = ViewBindings.findChildViewById(rootView, id);
            if (favoritesRefresh == null) {
                break missingId;
            }

            // Reached only when all seven views were found; the cast throws ClassCastException if
            // the root is not a ConstraintLayout.
            return new ActivityFavoritesBinding((ConstraintLayout) rootView, favoritesAppBar,
                    favoritesBack, favoritesEmptyView, favoritesErrorView, favoritesList,
                    favoritesLoading, favoritesRefresh);
        }
        // getResourceName yields the id's full package:type/entry name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
