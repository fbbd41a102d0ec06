/*
 * Binds the widgets of the activity_complete_profile layout to typed fields. Either inflate
 * overload builds the view tree from that layout and hands its root to bind. bind looks up eleven
 * required child ids one by one and calls the private constructor only after all are found. The
 * first id that cannot be found stops the lookup and is reported in a NullPointerException.
 * Callers then reach each widget through its final field and the whole tree through getRoot, with
 * no further lookups by id.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welbetra.app.R;

public final class ActivityCompleteProfileBinding implements ViewBinding {
    /**
     * Kept private and returned by getRoot; its type is ScrollView because bind casts the supplied
     * root to that class.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final TextView brandWordmark;

    @NonNull
    public final Button completeButton;

    @NonNull
    public final TextView completeError;

    @NonNull
    public final TextView completeNotice;

    @NonNull
    public final ProgressBar completeProgress;

    @NonNull
    public final TextView completeSubtitle;

    @NonNull
    public final TextView completeTitle;

    @NonNull
    public final TextView countryLabel;

    @NonNull
    public final Spinner countrySpinner;

    @NonNull
    public final TextView dobLabel;

    @NonNull
    public final TextView dobValue;

    /**
     * Private, so an instance exists only once bind has found every view; each argument is stored
     * as is in the field of the same name.
     */
    private ActivityCompleteProfileBinding(@NonNull ScrollView rootView, @NonNull TextView brandWordmark,
            @NonNull Button completeButton, @NonNull TextView completeError, @NonNull TextView completeNotice,
            @NonNull ProgressBar completeProgress, @NonNull TextView completeSubtitle,
            @NonNull TextView completeTitle, @NonNull TextView countryLabel, @NonNull Spinner countrySpinner,
            @NonNull TextView dobLabel, @NonNull TextView dobValue) {
        this.rootView = rootView;
        this.brandWordmark = brandWordmark;
        this.completeButton = completeButton;
        this.completeError = completeError;
        this.completeNotice = completeNotice;
        this.completeProgress = completeProgress;
        this.completeSubtitle = completeSubtitle;
        this.completeTitle = completeTitle;
        this.countryLabel = countryLabel;
        this.countrySpinner = countrySpinner;
        this.dobLabel = dobLabel;
        this.dobValue = dobValue;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityCompleteProfileBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root gets no layout params from a container and is attached
        // nowhere; the caller must add getRoot() to a window or view itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCompleteProfileBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here so that inflate returns the layout's own root rather
        // than the parent; a non-null parent still supplies layout params, and attaching is done
        // by hand below.
        View root = inflater.inflate(R.layout.activity_complete_profile, parent, false);
        // If attachToParent is true the parent must be non-null, or addView throws a
        // NullPointerException before bind runs.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityCompleteProfileBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // id is set before each search, so a break leaves it naming the view that failed. Because
        // checks run in a fixed order, a root holding brandWordmark but lacking completeButton
        // reports completeButton, and the nine later ids are never checked.
        missingId: {
            id = R.id.brandWordmark;
            // findChildViewById searches the root's descendants and returns null when no view
            // carries the id; its generic result is cast on assignment, so a view with this id but
            // another class throws ClassCastException.
            TextView brandWordmark = ViewBindings.findChildViewById(rootView, id);
            if (brandWordmark == null) {
                break missingId;
            }

            id = R.id.completeButton;
            Button completeButton = ViewBindings.findChildViewById(rootView, id);
            if (completeButton == null) {
                break missingId;
            }

            id = R.id.completeError;
            TextView completeError = ViewBindings.findChildViewById(rootView, id);
            if (completeError == null) {
                break missingId;
            }

            id = R.id.completeNotice;
            TextView completeNotice = ViewBindings.findChildViewById(rootView, id);
            if (completeNotice == null) {
                break missingId;
            }

            id = R.id.completeProgress;
            ProgressBar completeProgress = ViewBindings.findChildViewById(rootView, id);
            if (completeProgress == null) {
                break missingId;
            }

            id = R.id.completeSubtitle;
            TextView completeSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (completeSubtitle == null) {
                break missingId;
            }

            id = R.id.completeTitle;
            TextView completeTitle = ViewBindings.findChildViewById(rootView, id);
            if (completeTitle == null) {
                break missingId;
            }

            id = R.id.countryLabel;
            TextView countryLabel = ViewBindings.findChildViewById(rootView, id);
            if (countryLabel == null) {
                break missingId;
            }

            id = R.id.countrySpinner;
            Spinner countrySpinner = ViewBindings.findChildViewById(rootView, id);
            if (countrySpinner == null) {
                break missingId;
            }

            id = R.id.dobLabel;
            TextView dobLabel = ViewBindings.findChildViewById(rootView, id);
            if (dobLabel == null) {
                break missingId;
            }

            id = R.id.dobValue;
            TextView dobValue = ViewBindings.findChildViewById(rootView, id);
            if (dobValue == null) {
                break missingId;
            }

            // Reached only when all eleven lookups returned non-null; the cast throws
            // ClassCastException if the root passed in is not a ScrollView.
            return new ActivityCompleteProfileBinding((ScrollView) rootView, brandWordmark, completeButton,
                    completeError, completeNotice, completeProgress, completeSubtitle, completeTitle, countryLabel,
                    countrySpinner, dobLabel, dobValue);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view is reported as a NullPointerException whose message ends with the
        // resource name from getResourceName, in the package:type/entry form.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
