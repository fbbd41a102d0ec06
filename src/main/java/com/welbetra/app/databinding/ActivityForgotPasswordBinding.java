/*
 * Binds ten required widgets of the activity_forgot_password layout to typed final fields. inflate
 * builds the tree and passes its root to bind, which finds each id in order. bind calls the
 * private constructor only when every id is present, and names the first absent one in a
 * NullPointerException. The TextInputEditText and the TextInputLayout are held as separate fields.
 * The binding sets no listeners or text, leaving all behaviour to its callers.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.welbetra.app.R;

public final class ActivityForgotPasswordBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind casts the supplied view to ScrollView before it is stored here.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final ImageButton forgotBack;

    @NonNull
    public final TextView forgotBackToLogin;

    /**
     * bind requires forgotConfirmation and forgotForm alike, so a layout lacking either cannot be
     * bound.
     */
    @NonNull
    public final LinearLayout forgotConfirmation;

    @NonNull
    public final TextInputEditText forgotEmailInput;

    @NonNull
    public final TextInputLayout forgotEmailLayout;

    @NonNull
    public final TextView forgotError;

    @NonNull
    public final LinearLayout forgotForm;

    @NonNull
    public final Button forgotSubmit;

    @NonNull
    public final TextView forgotSubtitle;

    @NonNull
    public final TextView forgotTitle;

    /**
     * Only bind calls this, after every view has been found, so no field of an instance is ever
     * null.
     */
    private ActivityForgotPasswordBinding(@NonNull ScrollView rootView, @NonNull ImageButton forgotBack,
            @NonNull TextView forgotBackToLogin, @NonNull LinearLayout forgotConfirmation,
            @NonNull TextInputEditText forgotEmailInput, @NonNull TextInputLayout forgotEmailLayout,
            @NonNull TextView forgotError, @NonNull LinearLayout forgotForm, @NonNull Button forgotSubmit,
            @NonNull TextView forgotSubtitle, @NonNull TextView forgotTitle) {
        this.rootView = rootView;
        this.forgotBack = forgotBack;
        this.forgotBackToLogin = forgotBackToLogin;
        this.forgotConfirmation = forgotConfirmation;
        this.forgotEmailInput = forgotEmailInput;
        this.forgotEmailLayout = forgotEmailLayout;
        this.forgotError = forgotError;
        this.forgotForm = forgotForm;
        this.forgotSubmit = forgotSubmit;
        this.forgotSubtitle = forgotSubtitle;
        this.forgotTitle = forgotTitle;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and does not attach, so the caller must add getRoot() to a view
        // hierarchy.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the returned view is the layout root that bind expects; any
        // parent only provides layout params here.
        View root = inflater.inflate(R.layout.activity_forgot_password, parent, false);
        // A true attachToParent with a null parent throws a NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityForgotPasswordBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // Each search first stores its id, so a break leaves id on the missing view. With
        // forgotBack and forgotBackToLogin present but forgotConfirmation absent, the message
        // names forgotConfirmation and the seven ids after it go unchecked.
        missingId: {
            id = R.id.forgotBack;
            ImageButton forgotBack = ViewBindings.findChildViewById(rootView, id);
            if (forgotBack == null) {
                break missingId;
            }

            id = R.id.forgotBackToLogin;
            TextView forgotBackToLogin = ViewBindings.findChildViewById(rootView, id);
            if (forgotBackToLogin == null) {
                break missingId;
            }

            id = R.id.forgotConfirmation;
            LinearLayout forgotConfirmation = ViewBindings.findChildViewById(rootView, id);
            if (forgotConfirmation == null) {
                break missingId;
            }

            id = R.id.forgotEmailInput;
            // findChildViewById's generic return is cast on assignment, so a view with this id
            // that is not a TextInputEditText throws ClassCastException.
            TextInputEditText forgotEmailInput = ViewBindings.findChildViewById(rootView, id);
            if (forgotEmailInput == null) {
                break missingId;
            }

            id = R.id.forgotEmailLayout;
            TextInputLayout forgotEmailLayout = ViewBindings.findChildViewById(rootView, id);
            if (forgotEmailLayout == null) {
                break missingId;
            }

            id = R.id.forgotError;
            TextView forgotError = ViewBindings.findChildViewById(rootView, id);
            if (forgotError == null) {
                break missingId;
            }

            id = R.id.forgotForm;
            LinearLayout forgotForm = ViewBindings.findChildViewById(rootView, id);
            if (forgotForm == null) {
                break missingId;
            }

            id = R.id.forgotSubmit;
            Button forgotSubmit = ViewBindings.findChildViewById(rootView, id);
            if (forgotSubmit == null) {
                break missingId;
            }

            id = R.id.forgotSubtitle;
            TextView forgotSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (forgotSubtitle == null) {
                break missingId;
            }

            id = R.id.forgotTitle;
            TextView forgotTitle = ViewBindings.findChildViewById(rootView, id);
            if (forgotTitle == null) {
                break missingId;
            }

            // All ten lookups succeeded; the cast throws ClassCastException if the root is not a
            // ScrollView.
            return new ActivityForgotPasswordBinding((ScrollView) rootView, forgotBack, forgotBackToLogin,
                    forgotConfirmation, forgotEmailInput, forgotEmailLayout, forgotError, forgotForm,
                    forgotSubmit, forgotSubtitle, forgotTitle);
        }
        // The numeric id is turned into its full resource name so the exception says which view is
        // missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
