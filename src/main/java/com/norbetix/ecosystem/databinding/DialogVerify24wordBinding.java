/*
 * Binds a dialog layout rooted at a ScrollView that holds four word input fields and an
 * instructions text. inflate creates the tree from the layout resource, then bind resolves each
 * child by id in a fixed order: etWord1 through etWord4, then tvInstructions. All five must be
 * present. The binding is constructed only after the last lookup succeeds, so a caller never
 * receives one with some fields unset.
 */
package com.norbetix.ecosystem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.norbetix.ecosystem.R;

public final class DialogVerify24wordBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextInputEditText etWord1;

  @NonNull
  public final TextInputEditText etWord2;

  @NonNull
  public final TextInputEditText etWord3;

  @NonNull
  public final TextInputEditText etWord4;

  @NonNull
  public final TextView tvInstructions;

  private DialogVerify24wordBinding(@NonNull ScrollView rootView,
      @NonNull TextInputEditText etWord1, @NonNull TextInputEditText etWord2,
      @NonNull TextInputEditText etWord3, @NonNull TextInputEditText etWord4,
      @NonNull TextView tvInstructions) {
    this.rootView = rootView;
    this.etWord1 = etWord1;
    this.etWord2 = etWord2;
    this.etWord3 = etWord3;
    this.etWord4 = etWord4;
    this.tvInstructions = tvInstructions;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVerify24wordBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent there is no container to turn the root's layout_ attributes into
    // LayoutParams, so those attributes are not applied to the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVerify24wordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used only to create the root's layout params. Attaching is done
    // separately so that the view handed to bind is the layout root.
    View root = inflater.inflate(R.layout.dialog_verify_24word, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVerify24wordBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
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

      id = R.id.etWord4;
      TextInputEditText etWord4 = ViewBindings.findChildViewById(rootView, id);
      if (etWord4 == null) {
        break missingId;
      }

      id = R.id.tvInstructions;
      TextView tvInstructions = ViewBindings.findChildViewById(rootView, id);
      if (tvInstructions == null) {
        break missingId;
      }

      // The root itself is cast to ScrollView, not searched for. A layout whose root is another
      // type fails here with ClassCastException.
      return new DialogVerify24wordBinding((ScrollView) rootView, etWord1, etWord2, etWord3,
          etWord4, tvInstructions);
    }
    // Example: if etWord1 and etWord2 are found but etWord3 is not, id was last set to
    // R.id.etWord3. The message therefore names etWord3, and etWord4 and tvInstructions are never
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
