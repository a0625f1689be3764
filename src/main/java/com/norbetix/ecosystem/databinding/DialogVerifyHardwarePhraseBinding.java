/*
 * Binds a ScrollView-rooted dialog layout with cancel and verify buttons, three word fields and an
 * instructions text. inflate creates the tree and forwards its root to bind. bind searches the
 * root's descendants for each id: the two buttons first, then etWord1 through etWord3, then
 * tvInstructions. The returned binding holds final references to all six children plus the root.
 * If any child is absent, bind throws instead of returning.
 */
package com.norbetix.ecosystem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.norbetix.ecosystem.R;

public final class DialogVerifyHardwarePhraseBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnVerify;

  @NonNull
  public final TextInputEditText etWord1;

  @NonNull
  public final TextInputEditText etWord2;

  @NonNull
  public final TextInputEditText etWord3;

  @NonNull
  public final TextView tvInstructions;

  private DialogVerifyHardwarePhraseBinding(@NonNull ScrollView rootView,
      @NonNull Button btnCancel, @NonNull Button btnVerify, @NonNull TextInputEditText etWord1,
      @NonNull TextInputEditText etWord2, @NonNull TextInputEditText etWord3,
      @NonNull TextView tvInstructions) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnVerify = btnVerify;
    this.etWord1 = etWord1;
    this.etWord2 = etWord2;
    this.etWord3 = etWord3;
    this.tvInstructions = tvInstructions;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVerifyHardwarePhraseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVerifyHardwarePhraseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the inflated root as the return value. The parent
    // only supplies layout params until the explicit addView below.
    View root = inflater.inflate(R.layout.dialog_verify_hardware_phrase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVerifyHardwarePhraseBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.btnCancel;
      // findChildViewById only searches the root's children and their descendants, so an id set on
      // the root view itself is not matched. Its generic result is cast on assignment: a view with
      // this id but a non-Button class throws ClassCastException rather than being reported
      // missing.
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnVerify;
      Button btnVerify = ViewBindings.findChildViewById(rootView, id);
      if (btnVerify == null) {
        break missingId;
      }

      id = R.id.etWord1;
      TextInputEditText etWord1 = ViewBindings.findChildViewById(rootView, id);
      if (etWord1 == null) {
        break missingId;
      }

      id = R.id.etWord2;
      TextInputEditText etWord2 = ViewBindings.findChildViewById(rootView, id);
      if (etWord2 == null) {
        break missingId;
      }

      id = R.id.etWord3;
      TextInputEditText etWord3 = ViewBindings.findChildViewById(rootView, id);
      if (etWord3 == null) {
        break missingId;
      }

      id = R.id.tvInstructions;
      TextView tvInstructions = ViewBindings.findChildViewById(rootView, id);
      if (tvInstructions == null) {
        break missingId;
      }

      // Reached only when all six lookups returned non-null. The root must be a ScrollView for
      // this cast to succeed.
      return new DialogVerifyHardwarePhraseBinding((ScrollView) rootView, btnCancel, btnVerify,
          etWord1, etWord2, etWord3, tvInstructions);
    }
    // Example: if both buttons are found but etWord1 is not, id holds R.id.etWord1, so the message
    // names etWord1. The remaining fields and tvInstructions are not searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
