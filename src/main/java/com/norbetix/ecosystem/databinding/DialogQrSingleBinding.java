/*
 * Gives typed access to the views of the dialog_qr_single layout: a LinearLayout root, two
 * Buttons, an ImageView and four TextViews. The inflate overloads build the tree and always hand
 * it to bind. bind finds all seven children by id in the order they are declared and only then
 * runs the private constructor, so each public field is non-null.
 */
package com.norbetix.ecosystem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norbetix.ecosystem.R;

/**
 * ViewBinding para dialog_qr_single.xml
 */
public final class DialogQrSingleBinding implements ViewBinding {
    /**
     * Private root; getRoot returns it as a LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button btnDone;

    @NonNull
    public final Button btnShare;

    @NonNull
    public final ImageView ivQRCode;

    @NonNull
    public final TextView tvIdentityInfo;

    @NonNull
    public final TextView tvInstructions;

    @NonNull
    public final TextView tvStatus;

    @NonNull
    public final TextView tvTitle;

    /**
     * Four of the parameters are TextViews, so passing them in a different order would still
     * compile; the call in bind must keep the order declared here.
     */
    private DialogQrSingleBinding(@NonNull LinearLayout rootView, @NonNull Button btnDone,
                                  @NonNull Button btnShare, @NonNull ImageView ivQRCode,
                                  @NonNull TextView tvIdentityInfo, @NonNull TextView tvInstructions,
                                  @NonNull TextView tvStatus, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.btnDone = btnDone;
        this.btnShare = btnShare;
        this.ivQRCode = ivQRCode;
        this.tvIdentityInfo = tvIdentityInfo;
        this.tvInstructions = tvInstructions;
        this.tvStatus = tvStatus;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogQrSingleBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing no parent leaves the root unattached and without container layout parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogQrSingleBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so inflate returns the layout's root itself. addView then
        // attaches it, which requires parent to be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_qr_single, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after attachment, so if a view is missing, the exception is thrown with the
        // root already inside parent.
        return bind(root);
    }

    @NonNull
    public static DialogQrSingleBinding bind(@NonNull View rootView) {
        // Looks up each required view in turn; the first missing one is reported by its id.
        int id;
        // Each null lookup breaks out with id set to the failed id. With seven checks in sequence,
        // only the first missing view in declaration order is reported.
        missingId: {
            id = R.id.btnDone;
            Button btnDone = ViewBindings.findChildViewById(rootView, id);
            if (btnDone == null) {
                break missingId;
            }

            id = R.id.btnShare;
            Button btnShare = ViewBindings.findChildViewById(rootView, id);
            if (btnShare == null) {
                break missingId;
            }

            id = R.id.ivQRCode;
            ImageView ivQRCode = ViewBindings.findChildViewById(rootView, id);
            if (ivQRCode == null) {
                break missingId;
            }

            id = R.id.tvIdentityInfo;
            TextView tvIdentityInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvIdentityInfo == null) {
                break missingId;
            }

            id = R.id.tvInstructions;
            TextView tvInstructions = ViewBindings.findChildViewById(rootView, id);
            if (tvInstructions == null) {
                break missingId;
            }

            id = R.id.tvStatus;
            TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvStatus == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // All seven lookups succeeded; the cast requires a LinearLayout root, or it throws
            // ClassCastException.
            return new DialogQrSingleBinding((LinearLayout) rootView, btnDone, btnShare, ivQRCode,
                    tvIdentityInfo, tvInstructions, tvStatus, tvTitle);
        }
        // Converts the numeric id into its resource name so the message names the view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
