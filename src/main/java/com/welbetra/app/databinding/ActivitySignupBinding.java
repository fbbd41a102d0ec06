/*
 * Gives typed, non-null access to the twenty views of the activity_signup layout: a ScrollView
 * root plus nineteen children. Both inflate overloads inflate that layout and pass its root to
 * bind. bind can also be called directly on a view tree that already exists. It looks up each
 * child id in a fixed alphabetical order and calls the private constructor only after every lookup
 * has succeeded, so any instance holds a complete set. Otherwise it throws, naming the first id it
 * could not find.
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.welbetra.app.R;

/**
 * Every field is final and set once in the private constructor, so an instance's view references
 * never change after bind returns, whatever later happens to the view tree.
 */
public final class ActivitySignupBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. getRoot narrows the ViewBinding return type to
   * ScrollView, so callers need no cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView brandWordmark;

  @NonNull
  public final TextView countryLabel;

  @NonNull
  public final Spinner countrySpinner;

  @NonNull
  public final TextView dobLabel;

  @NonNull
  public final TextView dobValue;

  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final Button googleButton;

  @NonNull
  public final TextView haveAccountLink;

  @NonNull
  public final TextView haveAccountPrompt;

  @NonNull
  public final TextView orDivider;

  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final Button signupButton;

  @NonNull
  public final TextView signupError;

  @NonNull
  public final ProgressBar signupProgress;

  @NonNull
  public final TextView signupSubtitle;

  @NonNull
  public final TextView signupTitle;

  @NonNull
  public final TextView termsLine;

  /**
   * Private, so bind is the only way to build an instance. The arguments arrive already checked
   * non-null, in the same alphabetical order bind looks them up. Several parameters share the
   * TextView type, so two of them swapped at the call would still compile.
   */
  private ActivitySignupBinding(@NonNull ScrollView rootView, @NonNull TextView brandWordmark,
      @NonNull TextView countryLabel, @NonNull Spinner countrySpinner, @NonNull TextView dobLabel,
      @NonNull TextView dobValue, @NonNull TextInputEditText emailInput,
      @NonNull TextInputLayout emailLayout, @NonNull Button googleButton,
      @NonNull TextView haveAccountLink, @NonNull TextView haveAccountPrompt,
      @NonNull TextView orDivider, @NonNull TextInputEditText passwordInput,
      @NonNull TextInputLayout passwordLayout, @NonNull Button signupButton,
      @NonNull TextView signupError, @NonNull ProgressBar signupProgress,
      @NonNull TextView signupSubtitle, @NonNull TextView signupTitle,
      @NonNull TextView termsLine) {
    this.rootView = rootView;
    this.brandWordmark = brandWordmark;
    this.countryLabel = countryLabel;
    this.countrySpinner = countrySpinner;
    this.dobLabel = dobLabel;
    this.dobValue = dobValue;
    this.emailInput = emailInput;
    this.emailLayout = emailLayout;
    this.googleButton = googleButton;
    this.haveAccountLink = haveAccountLink;
    this.haveAccountPrompt = haveAccountPrompt;
    this.orDivider = orDivider;
    this.passwordInput = passwordInput;
    this.passwordLayout = passwordLayout;
    this.signupButton = signupButton;
    this.signupError = signupError;
    this.signupProgress = signupProgress;
    this.signupSubtitle = signupSubtitle;
    this.signupTitle = signupTitle;
    this.termsLine = termsLine;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySignupBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent. The inflater therefore has no container from which to build
    // layout params for the root, and the root comes back unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySignupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout root itself rather than the
    // parent, and that root is what bind needs. The parent is still passed so the inflater can
    // build layout params from it. Attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_signup, parent, false);
    // When attachToParent is true, the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView. A layout missing a view therefore throws only after its root has
    // already been added to the parent.
    return bind(root);
  }

  @NonNull
  public static ActivitySignupBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Lookups stop at the first failure. For example, if dobLabel and termsLine were both absent,
    // the block exits at dobLabel, the fourth lookup, and the report names dobLabel. termsLine is
    // never checked.
    missingId: {
      id = R.id.brandWordmark;
      // findChildViewById returns a generic type, so assigning its result to a TextView local
      // casts it. A view with this id but an incompatible class throws ClassCastException here,
      // not the missing-view error below.
      TextView brandWordmark = ViewBindings.findChildViewById(rootView, id);
      if (brandWordmark == null) {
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

      id = R.id.googleButton;
      Button googleButton = ViewBindings.findChildViewById(rootView, id);
      if (googleButton == null) {
        break missingId;
      }

      id = R.id.haveAccountLink;
      TextView haveAccountLink = ViewBindings.findChildViewById(rootView, id);
      if (haveAccountLink == null) {
        break missingId;
      }

      id = R.id.haveAccountPrompt;
      TextView haveAccountPrompt = ViewBindings.findChildViewById(rootView, id);
      if (haveAccountPrompt == null) {
        break missingId;
      }

      id = R.id.orDivider;
      TextView orDivider = ViewBindings.findChildViewById(rootView, id);
      if (orDivider == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.passwordLayout;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.signupButton;
      Button signupButton = ViewBindings.findChildViewById(rootView, id);
      if (signupButton == null) {
        break missingId;
      }

      id = R.id.signupError;
      TextView signupError = ViewBindings.findChildViewById(rootView, id);
      if (signupError == null) {
        break missingId;
      }

      id = R.id.signupProgress;
      ProgressBar signupProgress = ViewBindings.findChildViewById(rootView, id);
      if (signupProgress == null) {
        break missingId;
      }

      id = R.id.signupSubtitle;
      TextView signupSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (signupSubtitle == null) {
        break missingId;
      }

      id = R.id.signupTitle;
      TextView signupTitle = ViewBindings.findChildViewById(rootView, id);
      if (signupTitle == null) {
        break missingId;
      }

      id = R.id.termsLine;
      TextView termsLine = ViewBindings.findChildViewById(rootView, id);
      if (termsLine == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups found a view. The cast throws ClassCastException if
      // bind was handed a tree whose root is not a ScrollView.
      return new ActivitySignupBinding((ScrollView) rootView, brandWordmark, countryLabel,
          countrySpinner, dobLabel, dobValue, emailInput, emailLayout, googleButton,
          haveAccountLink, haveAccountPrompt, orDivider, passwordInput, passwordLayout,
          signupButton, signupError, signupProgress, signupSubtitle, signupTitle, termsLine);
    }
    // id still holds the value assigned just before the lookup that failed. getResourceName turns
    // it into a package:type/entry string, for instance one ending in id/dobValue. If the id is
    // not known to these resources, getResourceName throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Any missing view surfaces as a NullPointerException whose message starts with the same fixed
    // prefix. Code that wants to handle a missing view must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
