/*
 * Binds the activity_create_identity layout, a ScrollView root holding two buttons, a text input
 * and a progress bar, to final fields. Both inflate overloads pass through bind, which fails with
 * a NullPointerException naming the first missing id instead of returning a partial holder.
 */
package com.norbetix.ecosystem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.norbetix.ecosystem.R;

public final class ActivityCreateIdentityBinding implements ViewBinding {
  /**
   * bind casts the given view to ScrollView, so a layout with any other root type throws
   * ClassCastException before the constructor runs.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnGenerate;

  @NonNull
  public final TextInputEditText etName;

  @NonNull
  public final ProgressBar progressBar;

  private ActivityCreateIdentityBinding(@NonNull ScrollView rootView, @NonNull Button btnCancel,
      @NonNull Button btnGenerate, @NonNull TextInputEditText etName,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnGenerate = btnGenerate;
    this.etName = etName;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreateIdentityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateIdentityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false leaves attachment to the check below; parent, if non-null, only shapes the
    // layout params.
    View root = inflater.inflate(R.layout.activity_create_identity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreateIdentityBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run btnCancel, btnGenerate, etName, progressBar; the first null breaks out with id
    // still holding that view's id, so only that one is reported.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnGenerate;
      Button btnGenerate = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerate == null) {
        break missingId;
      }

      id = R.id.etName;
      // etName is typed as the Material TextInputEditText, so an id bound to a plain EditText in
      // the layout would fail the assignment's cast.
      TextInputEditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new ActivityCreateIdentityBinding((ScrollView) rootView, btnCancel, btnGenerate, etName,
          progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
