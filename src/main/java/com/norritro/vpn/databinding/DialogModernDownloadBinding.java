/*
 * Holds the progress bar and title of the dialog_modern_download layout. inflate creates the tree
 * unattached and passes it to bind. bind confirms the progress bar, hint text and title exist
 * beneath the root. It keeps the progress bar and title, with the root cast to CardView.
 */
package com.norritro.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norritro.vpn.Ids;
import com.norritro.vpn.LayoutRes;

/** View binding wrapper for dialog_modern_download.xml. */
public final class DialogModernDownloadBinding implements ViewBinding {
    public final CardView root;

    /**
     * Cast from the found view, so a different widget at that id fails with ClassCastException
     * inside bind.
     */
    public final ProgressBar progressBar;

    public final TextView titleText;

    public DialogModernDownloadBinding(CardView root, ProgressBar progressBar,
            TextView titleText) {
        this.root = root;
        this.progressBar = progressBar;
        this.titleText = titleText;
    }

    @Override
    public final View getRoot() {
        return root;
    }

    @NonNull
    public static DialogModernDownloadBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is passed, so the root comes back detached.
        return bind(inflater.inflate(LayoutRes.dialog_modern_download, null, false));
    }

    @NonNull
    public static DialogModernDownloadBinding bind(@NonNull View view) {
        // Remembers the id in progress for the exception raised after a failed lookup.
        int id;
        missingId: {
            id = Ids.pbDownload;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
            if (progressBar == null) {
                break missingId;
            }
            // The hint text must exist for bind to succeed, although the binding does not keep it.
            id = Ids.tvDownloadHint;
            TextView hintText = (TextView) ViewBindings.findChildViewById(view, id);
            if (hintText == null) {
                break missingId;
            }
            id = Ids.tvDownloadTitle;
            TextView titleText = (TextView) ViewBindings.findChildViewById(view, id);
            if (titleText == null) {
                break missingId;
            }

            // Throws ClassCastException if the layout root is not a CardView.
            return new DialogModernDownloadBinding((CardView) view, progressBar, titleText
            );
        }
        // Thrown only via a break. The message names the first required id that could not be
        // found.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
