/*
 * Text-entry dialog for a comment that rejects blank input and limits the line count to at least
 * one.
 */
package com.bb.vtc.dialog;

import com.bb.corelib.dialog.v4.MessageDialog;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.handler.IEnterTextHandler;

public class CommentDialog extends EnterTextDialog {

    public static CommentDialog newInstance(int textLines, String title, IEnterTextHandler handler) {
        CommentDialog instance = new CommentDialog();
        instance.handler = handler;
        instance.title = title;
        // A value of zero or below is replaced with 1; for example, 0 or -3 both become 1.
        instance.textLines = textLines > 0? textLines: 1;

        return instance;
    }

    @Override
    protected boolean validateText(String text) {
        // Text that is empty or only whitespace is rejected. An error message dialog is shown and
        // false is returned.
        if(StringUtil.isNullOrEmptyAfterTrimmed(text)) {
            MessageDialog dlg = MessageDialog.newInstance(null, getString(R.string.error_comment));
            dlg.show(getFragmentManager(), "");

            return false;
        }

        return true;
    }
}
