/*
 * Binds the report dialog layout to typed references: four reason radio buttons, their radio
 * group, a note field with its TextInputLayout, and an error text, all of them required. inflate
 * builds the tree and hands the root to bind. bind checks every id, then either builds the binding
 * or throws naming the first one missing. Every field is final and set only through the private
 * constructor, so a binding never holds a null view.
 */
package com.welbetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.welbetra.app.R;

public final class DialogReportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton reasonHarassment;

  @NonNull
  public final RadioButton reasonOther;

  @NonNull
  public final RadioButton reasonSpam;

  @NonNull
  public final RadioButton reasonUnderage;

  @NonNull
  public final TextView reportErrorText;

  @NonNull
  public final TextInputEditText reportNote;

  @NonNull
  public final TextInputLayout reportNoteLayout;

  @NonNull
  public final RadioGroup reportReasonGroup;

  private DialogReportBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton reasonHarassment, @NonNull RadioButton reasonOther,
      @NonNull RadioButton reasonSpam, @NonNull RadioButton reasonUnderage,
      @NonNull TextView reportErrorText, @NonNull TextInputEditText reportNote,
      @NonNull TextInputLayout reportNoteLayout, @NonNull RadioGroup reportReasonGroup) {
    this.rootView = rootView;
    this.reasonHarassment = reasonHarassment;
    this.reasonOther = reasonOther;
    this.reasonSpam = reasonSpam;
    this.reasonUnderage = reasonUnderage;
    this.reportErrorText = reportErrorText;
    this.reportNote = reportNote;
    this.reportNoteLayout = reportNoteLayout;
    this.reportReasonGroup = reportReasonGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogReportBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build layout params from, so the root's layout_
    // attributes are not applied and the caller places the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_report, parent, false);
    if (attachToParent) {
      // Attaching after inflation keeps one path for both cases: the root is built the same way,
      // and bind always receives the new root, never the parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReportBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Ids are checked in alphabetical order, so if reasonSpam and reportNote are both missing,
    // only reasonSpam is named in the error.
    missingId: {
      id = R.id.reasonHarassment;
      // Each radio button is found by its own id from the root, not through reportReasonGroup, so
      // all four ids must exist in the layout for bind to succeed.
      RadioButton reasonHarassment = ViewBindings.findChildViewById(rootView, id);
      if (reasonHarassment == null) {
        break missingId;
      }

      id = R.id.reasonOther;
      RadioButton reasonOther = ViewBindings.findChildViewById(rootView, id);
      if (reasonOther == null) {
        break missingId;
      }

      id = R.id.reasonSpam;
      RadioButton reasonSpam = ViewBindings.findChildViewById(rootView, id);
      if (reasonSpam == null) {
        break missingId;
      }

      id = R.id.reasonUnderage;
      RadioButton reasonUnderage = ViewBindings.findChildViewById(rootView, id);
      if (reasonUnderage == null) {
        break missingId;
      }

      id = R.id.reportErrorText;
      TextView reportErrorText = ViewBindings.findChildViewById(rootView, id);
      if (reportErrorText == null) {
        break missingId;
      }

      id = R.id.reportNote;
      // The edit text and its wrapping TextInputLayout are separate required views, so dropping
      // either id from the layout makes bind throw.
      TextInputEditText reportNote = ViewBindings.findChildViewById(rootView, id);
      if (reportNote == null) {
        break missingId;
      }

      id = R.id.reportNoteLayout;
      TextInputLayout reportNoteLayout = ViewBindings.findChildViewById(rootView, id);
      if (reportNoteLayout == null) {
        break missingId;
      }

      id = R.id.reportReasonGroup;
      RadioGroup reportReasonGroup = ViewBindings.findChildViewById(rootView, id);
      if (reportReasonGroup == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a LinearLayout.
      return new DialogReportBinding((LinearLayout) rootView, reasonHarassment, reasonOther,
          reasonSpam, reasonUnderage, reportErrorText, reportNote, reportNoteLayout,
          reportReasonGroup);
    }
    // getResourceName turns the int back into package:id/entry text, so a missing note field gives
    // a message ending in id/reportNote.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
