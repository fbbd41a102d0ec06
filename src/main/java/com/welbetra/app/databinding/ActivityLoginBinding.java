/*
 * Gives typed access to the login screen: its branding texts, the email and password fields with
 * their input layouts, the login and Google buttons, the error text, the progress spinner, and the
 * forgot-password and signup links. The inflate overloads build the tree from activity_login and
 * pass its root to bind. bind looks up the fifteen ids one after another and creates an instance
 * only if all of them are present. Instances hold final references and no other state, so the code
 * holding the binding does any enabling, hiding or validating of these views.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.welbetra.app.R;

/**
 * Holds the fifteen views of the login layout under its ScrollView root. Every field is set once
 * and is never null, because only bind creates instances and it does so only after every lookup
 * has succeeded.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The public fields, the constructor parameters and the lookups in bind correspond one for one
   * and in the same order. Adding a view to the layout means adding it in all three places.
   */
  @NonNull
  public final TextView brandTagline;

  @NonNull
  public final TextView brandWordmark;

  /**
   * Both the text field and its TextInputLayout are bound, so callers can reach either one without
   * a cast or a second lookup.
   */
  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final TextView forgotPasswordLink;

  /**
   * This field is typed as the platform Button, while loginButton is a MaterialButton, so
   * Material-specific calls on googleButton need a cast.
   */
  @NonNull
  public final Button googleButton;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final TextView loginError;

  @NonNull
  public final ProgressBar loginProgress;

  @NonNull
  public final LinearLayout loginSection;

  @NonNull
  public final TextView orDivider;

  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final TextView signupLink;

  @NonNull
  public final TextView signupPrompt;

  /**
   * The constructor takes one parameter per field, in the same order as bind's lookups, and the
   * arguments are matched by position only.
   */
  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull TextView brandTagline,
      @NonNull TextView brandWordmark, @NonNull TextInputEditText emailInput,
      @NonNull TextInputLayout emailLayout, @NonNull TextView forgotPasswordLink,
      @NonNull Button googleButton, @NonNull MaterialButton loginButton,
      @NonNull TextView loginError, @NonNull ProgressBar loginProgress,
      @NonNull LinearLayout loginSection, @NonNull TextView orDivider,
      @NonNull TextInputEditText passwordInput, @NonNull TextInputLayout passwordLayout,
      @NonNull TextView signupLink, @NonNull TextView signupPrompt) {
    this.rootView = rootView;
    this.brandTagline = brandTagline;
    this.brandWordmark = brandWordmark;
    this.emailInput = emailInput;
    this.emailLayout = emailLayout;
    this.forgotPasswordLink = forgotPasswordLink;
    this.googleButton = googleButton;
    this.loginButton = loginButton;
    this.loginError = loginError;
    this.loginProgress = loginProgress;
    this.loginSection = loginSection;
    this.orDivider = orDivider;
    this.passwordInput = passwordInput;
    this.passwordLayout = passwordLayout;
    this.signupLink = signupLink;
    this.signupPrompt = signupPrompt;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same object bind was given, cast to ScrollView. No view is created here.
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_ attributes on the root ScrollView are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so that inflate returns the inflated root rather than parent, which bind
    // needs. parent is still used to build the root's layout parameters, and attaching happens
    // separately below.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView. A layout missing a required view therefore throws with root already
    // attached to parent, and a caller that catches the exception finds it still attached.
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The labelled block gives every failed lookup one shared exit to the throw below. The locals
    // declared inside are out of scope there, which is why only id survives the break.
    missingId: {
      // Lookups run in alphabetical order of id, not layout order. If several views are missing,
      // only the first in that order is reported.
      id = R.id.brandTagline;
      // findChildViewById searches the children of rootView and their descendants, never rootView
      // itself. It returns null if rootView is not a ViewGroup, so such a root fails here as a
      // missing brandTagline rather than at the ScrollView cast.
      TextView brandTagline = ViewBindings.findChildViewById(rootView, id);
      if (brandTagline == null) {
        break missingId;
      }

      id = R.id.brandWordmark;
      TextView brandWordmark = ViewBindings.findChildViewById(rootView, id);
      if (brandWordmark == null) {
        break missingId;
      }

      id = R.id.emailInput;
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.emailLayout;
      TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.forgotPasswordLink;
      TextView forgotPasswordLink = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordLink == null) {
        break missingId;
      }

      id = R.id.googleButton;
      // The assignment casts the found view. If this id sits on a view that is not a Button, the
      // result is ClassCastException, not the missing-view exception.
      Button googleButton = ViewBindings.findChildViewById(rootView, id);
      if (googleButton == null) {
        break missingId;
      }

      id = R.id.loginButton;
      MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.loginError;
      TextView loginError = ViewBindings.findChildViewById(rootView, id);
      if (loginError == null) {
        break missingId;
      }

      id = R.id.loginProgress;
      ProgressBar loginProgress = ViewBindings.findChildViewById(rootView, id);
      if (loginProgress == null) {
        break missingId;
      }

      id = R.id.loginSection;
      LinearLayout loginSection = ViewBindings.findChildViewById(rootView, id);
      if (loginSection == null) {
        break missingId;
      }

      id = R.id.orDivider;
      TextView orDivider = ViewBindings.findChildViewById(rootView, id);
      if (orDivider == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      // Duplicate ids under rootView are not reported. The lookup returns the first match it
      // reaches, checking the children in order.
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.passwordLayout;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.signupLink;
      TextView signupLink = ViewBindings.findChildViewById(rootView, id);
      if (signupLink == null) {
        break missingId;
      }

      id = R.id.signupPrompt;
      TextView signupPrompt = ViewBindings.findChildViewById(rootView, id);
      if (signupPrompt == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ScrollView. It is reached only
      // after all fifteen lookups succeed.
      return new ActivityLoginBinding((ScrollView) rootView, brandTagline, brandWordmark,
          emailInput, emailLayout, forgotPasswordLink, googleButton, loginButton, loginError,
          loginProgress, loginSection, orDivider, passwordInput, passwordLayout, signupLink,
          signupPrompt);
    }
    // Reached only through a break, so id holds the lookup that failed. The message carries its
    // full resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id in lookup order is named, so fixing it and running again may
    // expose the next missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
