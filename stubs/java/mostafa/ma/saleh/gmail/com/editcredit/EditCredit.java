// Stand-in for EditCredit (mostafa.ma.saleh.gmail.com.editcredit): a plain edit field (no card
// number formatting); the app only shows or hides it.
package mostafa.ma.saleh.gmail.com.editcredit;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class EditCredit extends AppCompatEditText {

    public EditCredit(Context context) {
        super(context);
    }

    public EditCredit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditCredit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
