/*
 * Wraps the password-setting dialog layout, whose root is a LinearLayout, and keeps direct
 * references to its two password fields and its hint text. The inflate overloads build the view
 * tree and pass its root to bind. bind looks up each required child by id and returns a binding
 * that holds all of them, or throws with the first id it could not find. Callers show getRoot()
 * and use the public fields, which are final, so a binding keeps the views found at bind time for
 * its whole life.
 */
package com.norbetix.ecosystem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.norbetix.ecosystem.R;

public final class DialogSetPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText etConfirmPassword;

  @NonNull
  public final TextInputEditText etPassword;

  @NonNull
  public final TextView tvPasswordHint;

  private DialogSetPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText etConfirmPassword, @NonNull TextInputEditText etPassword,
      @NonNull TextView tvPasswordHint) {
    this.rootView = rootView;
    this.etConfirmPassword = etConfirmPassword;
    this.etPassword = etPassword;
    this.tvPasswordHint = tvPasswordHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here because LayoutInflater would otherwise return the parent
    // instead of the layout's root. The parent still supplies layout params, and the root is added
    // by hand below, so bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.dialog_set_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSetPasswordBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.etConfirmPassword;
      TextInputEditText etConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (etConfirmPassword == null) {
        break missingId;
      }

      id = R.id.etPassword;
      TextInputEditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.tvPasswordHint;
      TextView tvPasswordHint = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordHint == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so bind requires a LinearLayout root. Any other
      // root type throws ClassCastException here, after every child was already found.
      return new DialogSetPasswordBinding((LinearLayout) rootView, etConfirmPassword, etPassword,
          tvPasswordHint);
    }
    // id is reassigned before each lookup, so it names the first view missing in lookup order. For
    // example, with etConfirmPassword present and etPassword absent, the message ends in
    // id/etPassword and tvPasswordHint is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
