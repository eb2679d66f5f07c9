/*
 * Text-entry dialog for a discount code, opened with the previous code filled in, that accepts any
 * text.
 */
package com.bb.vtc.dialog;

import com.bb.vtc.handler.IEnterTextHandler;

public class DiscountCodeDialog extends EnterTextDialog {

    public static DiscountCodeDialog newInstance(int numberOfLines, String title, String oldDiscountCode, IEnterTextHandler handler) {
        DiscountCodeDialog instance = new DiscountCodeDialog();
        instance.handler = handler;
        instance.title = title;
        // Prefills the field with the previous code so the user can edit or replace it.
        instance.text = oldDiscountCode;
        instance.textLines = numberOfLines > 0 ? numberOfLines : 1;
        return instance;
    }

    @Override
    protected boolean validateText(String text) {
        return true;
    }
}
