// Stand-in for the Stripe SDK's CardInputWidget: a row of number, expiry (MM/YY) and CVC fields.
// getCard() returns the card typed into it, or null while it is incomplete or invalid.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.CardUtils;
import com.stripe.android.model.Card;

import java.util.Calendar;

/**
 * Three plain EditTexts with no formatting or brand icon, unlike the Stripe widget. getCard
 * returns null unless it gets 12 to 19 digits passing the Luhn check, an MM/YY expiry (year
 * 2000+YY) no earlier than this month, and a 4-digit CVC for American Express or 3 digits
 * otherwise.
 */
public class CardInputWidget extends LinearLayout {

    private EditText numberField;
    private EditText expiryField;
    private EditText cvcField;

    public CardInputWidget(Context context) {
        super(context);
        init(context);
    }

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CardInputWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        numberField = addField(context, "Card number", 3f);
        expiryField = addField(context, "MM/YY", 1.5f);
        expiryField.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        cvcField = addField(context, "CVC", 1f);
    }

    private EditText addField(Context context, String hint, float weight) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setSingleLine(true);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return field;
    }

    public Card getCard() {
        String number = numberField.getText().toString().replaceAll("[\\s-]", "");
        if (!number.matches("\\d{12,19}") || !passesLuhn(number)) {
            return null;
        }

        String expiry = expiryField.getText().toString().replaceAll("\\s", "");
        if (!expiry.matches("\\d{2}/?\\d{2}")) {
            return null;
        }
        int month = Integer.parseInt(expiry.substring(0, 2));
        int year = 2000 + Integer.parseInt(expiry.substring(expiry.length() - 2));
        Calendar now = Calendar.getInstance();
        int thisMonth = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        if (month < 1 || month > 12 || year * 12 + month < thisMonth) {
            return null;
        }

        String cvc = cvcField.getText().toString().trim();
        int cvcLength = Card.AMERICAN_EXPRESS.equals(CardUtils.getPossibleCardType(number)) ? 4 : 3;
        if (!cvc.matches("\\d{" + cvcLength + "}")) {
            return null;
        }
        return new Card(number, month, year, cvc);
    }

    private static boolean passesLuhn(String number) {
        int sum = 0;
        boolean doubleIt = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubleIt) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }
}
