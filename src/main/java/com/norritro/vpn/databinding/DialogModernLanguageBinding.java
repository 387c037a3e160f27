/*
 * Binds the dialog_modern_language layout to fields for its OK button, two radio buttons and their
 * radio group. inflate builds the tree with no parent and passes the root to bind. bind looks up
 * each view beneath that root in a fixed order and throws at the first one that is absent. On
 * success it returns a binding around the root cast to CardView.
 */
package com.norritro.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norritro.vpn.Ids;
import com.norritro.vpn.LayoutRes;

/** View binding wrapper for dialog_modern_language.xml. */
public final class DialogModernLanguageBinding implements ViewBinding {
    public final CardView root;

    public final TextView okButton;

    /**
     * Found by its own id beneath the root, independently of languageGroup.
     */
    public final RadioButton chineseRadio;

    public final RadioButton englishRadio;

    public final RadioGroup languageGroup;

    public DialogModernLanguageBinding(CardView root, TextView okButton, RadioButton chineseRadio,
            RadioButton englishRadio, RadioGroup languageGroup) {
        this.root = root;
        this.okButton = okButton;
        this.chineseRadio = chineseRadio;
        this.englishRadio = englishRadio;
        this.languageGroup = languageGroup;
    }

    @Override
    public final View getRoot() {
        return root;
    }

    @NonNull
    public static DialogModernLanguageBinding inflate(@NonNull LayoutInflater inflater) {
        // The root is returned unattached, because no parent is given and attachToRoot is false.
        return bind(inflater.inflate(LayoutRes.dialog_modern_language, null, false));
    }

    @NonNull
    public static DialogModernLanguageBinding bind(@NonNull View view) {
        // Updated before each lookup so the exception can report which id failed.
        int id;
        missingId: {
            id = Ids.btnLanguageOk;
            TextView okButton = (TextView) ViewBindings.findChildViewById(view, id);
            if (okButton == null) {
                break missingId;
            }
            id = Ids.rbChinese;
            RadioButton chineseRadio = (RadioButton) ViewBindings.findChildViewById(view, id);
            if (chineseRadio == null) {
                break missingId;
            }
            id = Ids.rbEnglish;
            RadioButton englishRadio = (RadioButton) ViewBindings.findChildViewById(view, id);
            if (englishRadio == null) {
                break missingId;
            }
            // Looked up after both radio buttons, so a missing button is reported ahead of a
            // missing group.
            id = Ids.rgLanguage;
            RadioGroup languageGroup = (RadioGroup) ViewBindings.findChildViewById(view, id);
            if (languageGroup == null) {
                break missingId;
            }

            // Throws ClassCastException if the layout's root element is not a CardView.
            return new DialogModernLanguageBinding((CardView) view, okButton, chineseRadio,
                    englishRadio, languageGroup
            );
        }
        // Reached only by a break. Only the first missing view appears in the message.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
