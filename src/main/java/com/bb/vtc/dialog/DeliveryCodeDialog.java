/*
 * Text-entry dialog for a delivery code that accepts any entered text.
 */
package com.bb.vtc.dialog;

import com.bb.vtc.handler.IEnterTextHandler;

public class DeliveryCodeDialog extends EnterTextDialog {

    public static DeliveryCodeDialog newInstance(int numberOfLines, String title, IEnterTextHandler handler) {
        DeliveryCodeDialog instance = new DeliveryCodeDialog();
        instance.handler = handler;
        instance.title = title;
        // A line count of zero or below is raised to 1; for example, -2 gives a single line.
        instance.textLines = numberOfLines > 0 ? numberOfLines : 1;
        return instance;
    }

    @Override
    protected boolean validateText(String text) {
        return true;
    }
}
