/*
 * Binds the activity_cross_backup layout, a ScrollView root with ten required children: three
 * MaterialButtons, a recovery PIN text input, a progress bar and five TextViews. inflate creates
 * the views detached, attaches them only on request, then calls bind, which finds each child by id
 * and constructs the holder only when all ten are present. The first absent id makes bind throw a
 * NullPointerException carrying that id's resource name, so callers never receive a holder with
 * empty fields.
 */
package com.norbetix.ecosystem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.norbetix.ecosystem.R;

public final class ActivityCrossBackupBinding implements ViewBinding {
  /**
   * Root kept private and exposed through getRoot; bind casts it to ScrollView, so the layout root
   * must be that type.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * The three buttons are typed as MaterialButton, so the layout must declare that class or a
   * subclass at these ids, or the lookup's result fails its cast.
   */
  @NonNull
  public final MaterialButton btnGenerateBackup;

  @NonNull
  public final MaterialButton btnRestore;

  @NonNull
  public final MaterialButton btnSelectFile;

  @NonNull
  public final TextInputEditText etRecoveryPin;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvBackupInfo;

  @NonNull
  public final TextView tvLastBackupFile;

  @NonNull
  public final TextView tvRestoreInfo;

  @NonNull
  public final TextView tvSelectedFile;

  @NonNull
  public final TextView tvStatus;

  private ActivityCrossBackupBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnGenerateBackup, @NonNull MaterialButton btnRestore,
      @NonNull MaterialButton btnSelectFile, @NonNull TextInputEditText etRecoveryPin,
      @NonNull ProgressBar progressBar, @NonNull TextView tvBackupInfo,
      @NonNull TextView tvLastBackupFile, @NonNull TextView tvRestoreInfo,
      @NonNull TextView tvSelectedFile, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnGenerateBackup = btnGenerateBackup;
    this.btnRestore = btnRestore;
    this.btnSelectFile = btnSelectFile;
    this.etRecoveryPin = etRecoveryPin;
    this.progressBar = progressBar;
    this.tvBackupInfo = tvBackupInfo;
    this.tvLastBackupFile = tvLastBackupFile;
    this.tvRestoreInfo = tvRestoreInfo;
    this.tvSelectedFile = tvSelectedFile;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCrossBackupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCrossBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag stops the inflater from adding the view itself; parent is used only to build
    // layout params, and the explicit addView below does the attaching.
    View root = inflater.inflate(R.layout.activity_cross_backup, parent, false);
    // Requires a non-null parent whenever attachToParent is true; otherwise addView is called on
    // null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCrossBackupBinding bind(@NonNull View rootView) {
    int id;
    // id is written before each search so that a break carries the failing id to the error path;
    // successful binding returns inside the block and never reaches it.
    missingId: {
      id = R.id.btnGenerateBackup;
      MaterialButton btnGenerateBackup = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerateBackup == null) {
        break missingId;
      }

      id = R.id.btnRestore;
      MaterialButton btnRestore = ViewBindings.findChildViewById(rootView, id);
      if (btnRestore == null) {
        break missingId;
      }

      id = R.id.btnSelectFile;
      MaterialButton btnSelectFile = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectFile == null) {
        break missingId;
      }

      // Order matters only for reporting: with both etRecoveryPin and tvStatus missing, the break
      // happens here and etRecoveryPin is the id named.
      id = R.id.etRecoveryPin;
      TextInputEditText etRecoveryPin = ViewBindings.findChildViewById(rootView, id);
      if (etRecoveryPin == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvBackupInfo;
      TextView tvBackupInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvBackupInfo == null) {
        break missingId;
      }

      id = R.id.tvLastBackupFile;
      TextView tvLastBackupFile = ViewBindings.findChildViewById(rootView, id);
      if (tvLastBackupFile == null) {
        break missingId;
      }

      id = R.id.tvRestoreInfo;
      TextView tvRestoreInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvRestoreInfo == null) {
        break missingId;
      }

      id = R.id.tvSelectedFile;
      TextView tvSelectedFile = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedFile == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      return new ActivityCrossBackupBinding((ScrollView) rootView, btnGenerateBackup, btnRestore,
          btnSelectFile, etRecoveryPin, progressBar, tvBackupInfo, tvLastBackupFile, tvRestoreInfo,
          tvSelectedFile, tvStatus);
    }
    // getResourceName expands the stored id into its package:type/name form; the message is built
    // only on this failure path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
