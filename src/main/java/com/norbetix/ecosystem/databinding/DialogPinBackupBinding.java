/*
 * Gives typed access to the views of the dialog_pin_backup layout: a LinearLayout root, two
 * Buttons and three TextViews. The inflate overloads build the tree and always finish in bind.
 * bind resolves all five children by id before the private constructor runs, so every public field
 * is non-null in any instance.
 */
package com.norbetix.ecosystem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norbetix.ecosystem.R;

/**
 * ViewBinding para dialog_pin_backup.xml
 */
public final class DialogPinBackupBinding implements ViewBinding {
    /**
     * Private root returned by getRoot, typed LinearLayout so callers get that type without a
     * cast.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button btnCopyPin;

    @NonNull
    public final Button btnIHaveIt;

    @NonNull
    public final TextView tvBackupInfo;

    @NonNull
    public final TextView tvPin;

    @NonNull
    public final TextView tvPinLabel;

    private DialogPinBackupBinding(@NonNull LinearLayout rootView, @NonNull Button btnCopyPin,
                                   @NonNull Button btnIHaveIt, @NonNull TextView tvBackupInfo,
                                   @NonNull TextView tvPin, @NonNull TextView tvPinLabel) {
        this.rootView = rootView;
        this.btnCopyPin = btnCopyPin;
        this.btnIHaveIt = btnIHaveIt;
        this.tvBackupInfo = tvBackupInfo;
        this.tvPin = tvPin;
        this.tvPinLabel = tvPinLabel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogPinBackupBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root is neither attached nor given layout parameters from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogPinBackupBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false keeps the layout's root as the return value. Attaching
        // happens through addView, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_pin_backup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogPinBackupBinding bind(@NonNull View rootView) {
        // Looks up each required view in turn; the first missing one is reported by its id.
        int id;
        // A null result breaks out with id still set to the id that failed. For example, if both
        // buttons are missing, only btnCopyPin is reported because it is checked first.
        missingId: {
            id = R.id.btnCopyPin;
            Button btnCopyPin = ViewBindings.findChildViewById(rootView, id);
            if (btnCopyPin == null) {
                break missingId;
            }

            id = R.id.btnIHaveIt;
            Button btnIHaveIt = ViewBindings.findChildViewById(rootView, id);
            if (btnIHaveIt == null) {
                break missingId;
            }

            id = R.id.tvBackupInfo;
            TextView tvBackupInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvBackupInfo == null) {
                break missingId;
            }

            id = R.id.tvPin;
            TextView tvPin = ViewBindings.findChildViewById(rootView, id);
            if (tvPin == null) {
                break missingId;
            }

            id = R.id.tvPinLabel;
            TextView tvPinLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvPinLabel == null) {
                break missingId;
            }

            // The cast requires the root to be a LinearLayout; any other root type throws
            // ClassCastException here.
            return new DialogPinBackupBinding((LinearLayout) rootView, btnCopyPin, btnIHaveIt,
                    tvBackupInfo, tvPin, tvPinLabel);
        }
        // The id is turned into its resource name so the message names the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
