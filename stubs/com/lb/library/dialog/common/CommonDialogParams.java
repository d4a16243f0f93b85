// Stand-in for com.lb.library.dialog.common.CommonDialogParams from the maker's utility library
// (not available): the params of the library's common (title, message, buttons) dialog.
package com.lb.library.dialog.common;

import android.content.Context;

/** DialogParams for the common dialog; every DialogParams field applies. */
public class CommonDialogParams extends DialogParams {

    public static CommonDialogParams create(Context context) {
        return new CommonDialogParams();
    }
}
