package com.norritro.vpn;

/**
 * R.id constants under the holder name PasswordDialogClickListener uses, beside StringRes and
 * LayoutRes; the fields are those of Ids.
 */
public abstract class IdRes extends Ids {
}
