/*
 * Shows a saved payment card as read-only, or an editable card form when no card is set, and lets
 * the user delete a saved card from the toolbar. Callers set the card, order and payment type
 * before the fragment is shown. onCreateView binds the views, then onActivityCreated fills them in
 * displayData. The card is read from its "data" object, using the keys that CardFragment writes
 * when it creates a card. Deleting asks for confirmation and makes a network call. On success it
 * clears the stored default card if it was this one, then dismisses.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bb.corelib.handler.IConfirmHandler;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.ResourceUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.observer.CardChangeObservable;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.NetworkService;
import com.bb.vtc.util.DataUtil;
import com.vicmikhailau.maskededittext.MaskedEditText;

import mostafa.ma.saleh.gmail.com.editcredit.EditCredit;

import org.json.JSONObject;

public class CardEditFragment extends com.bb.corelib.fragment.v4.BaseFragment {
  JSONObject card;
  String orderId;
  String paymentTypeId;

  EditCredit edtCardNumber;
  EditText edtCardNumberReadonly;
  View viewCardNumberReadonly;
  EditText edtCardHolderName;
  EditText edtCardName;
  MaskedEditText edtExpiry;
  MaskedEditText edtCvc;
  ImageView imvCard;
  ImageView imvEdit;
  Button btnValidate;

  String cardType;
  String last4;

  String cardNumber;

  /**
   * Sets the base class's shouldRetainInstance flag to false for this fragment.
   */
  public CardEditFragment() {
    this.shouldRetainInstance = false;
  }

  public void setCard(JSONObject card) {
    this.card = card;
  }

  public void setPaymentTypeId(String paymentTypeId) {
    this.paymentTypeId = paymentTypeId;
  }

  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.fragment_card_edit, container, false);

    edtCardHolderName = view.findViewById(R.id.edt_card_holder_name);
    edtCardName = view.findViewById(R.id.edt_card_name);
    edtCardNumber = view.findViewById(R.id.edt_card_number);
    edtExpiry = view.findViewById(R.id.edt_expiry);
    edtCvc = view.findViewById(R.id.edt_cvc);
    edtCardNumberReadonly = view.findViewById(R.id.edt_card_number_readonly);
    viewCardNumberReadonly = view.findViewById(R.id.lay_card_number_readonly);
    imvCard = view.findViewById(R.id.imv_card);

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    displayData();
  }

  private void displayData() {
    // The holder name is first filled from the user profile; for a saved card the name stored on
    // the card overwrites it below.
    JSONObject userProfile = new BundleService(context).loadUserProfile();
    String firstName = JSONUtil.getString(userProfile, "first_name");
    String lastName = JSONUtil.getString(userProfile, "last_name");
    edtCardHolderName.setText(DataUtil.formatName(firstName, lastName));

    // A null or empty card leaves every field editable, which is the add case; a non-empty card
    // disables the text fields and swaps in the read-only number row.
    if (card != null && card.length() > 0) {
      edtCardHolderName.setEnabled(false);
      edtCardName.setEnabled(false);
      edtCvc.setEnabled(false);
      edtExpiry.setEnabled(false);

      viewCardNumberReadonly.setVisibility(View.VISIBLE);
      edtCardNumber.setVisibility(View.GONE);

      JSONObject cardData = JSONUtil.getJSONObject(card, "data");
      last4 = JSONUtil.getString(cardData, "last4");
      // Only the last four digits are known, so the number is shown as dots plus last4; for
      // example last4 "1234" gives "•••• •••• •••• 1234".
      edtCardNumberReadonly.setText("•••• •••• •••• " + last4);

      cardType = JSONUtil.getString(cardData, "card_type");
      // The brand picks a mipmap by name, so card_type "Xyz" looks up "stp_card_xyz".
      String cardImageName = "stp_card_" + cardType.toLowerCase();
      int cardImageResId = ResourceUtil.getMipmapResId(cardImageName, context);
      imvCard.setImageResource(cardImageResId);

      // The CVC box shows three fixed dots, not a stored value.
      edtCvc.setText("•••");

      String expiryYear = JSONUtil.getString(cardData, "expiry_year");
      // A year longer than two characters keeps everything after its first two, so a four-digit
      // year shrinks to its last two digits. The field then reads month, a slash, then year; for
      // example expiry_month "7" gives "7/" followed by those two digits.
      if (expiryYear.length() > 2) {
        expiryYear = expiryYear.substring(2);
      }
      String expiryMonth = JSONUtil.getString(cardData, "expiry_month");
      edtExpiry.setText(expiryMonth + "/" + expiryYear);

      String cardName = JSONUtil.getString(cardData,"card_name");
      edtCardName.setText(cardName);

      String cardHolderName = JSONUtil.getString(cardData, "card_holder_name");
      edtCardHolderName.setText(cardHolderName);

    }
  }




  private void deleteCard() {
    showConfirm(context.getString(R.string.confirm_delete_credit_card), new IConfirmHandler() {
      @Override
      public void onConfirm() {
        showWaitingDialog(getString(R.string.processing_request));

        NetworkService service = new NetworkService(context);
        String cardId = JSONUtil.getString(card, "id");
        service.deleteCreditCard(cardId, new IServiceResultHandler() {
          @Override
          public void onReceiveResult(ServiceResult serviceResult) {
            hideWaitingDialog();

            // A result code of "27" shows the impossible_delete_default_card message; any other
            // error shows the result's own text.
            if (serviceResult.containsError()) {
              if ("27".equals(serviceResult.getCode())) {
                showAlert(getString(R.string.impossible_delete_default_card));
              } else {
                showAlert(serviceResult.toString());
              }

            } else {
              BundleService bundleService = new BundleService(context);
              String defaultCardId = JSONUtil.getString(bundleService.loadDefaultCreditCard(), "id");
              String cardId = JSONUtil.getString(card, "id");
              // If the deleted card was the locally stored default, the stored default is cleared
              // and CardChangeObservable observers are notified.
              if (StringUtil.equal(defaultCardId, cardId)) {
                bundleService.saveDefaultCreditCard(null);

                CardChangeObservable observable = CardChangeObservable.getInstance();
                observable.onCardChange();
              }

              // dismiss(true) runs after every successful delete, whether or not the card was the
              // default.
              dismiss(true);
            }
          }
        });
      }

      @Override
      public void onCancel() {

      }
    });


  }

  private boolean isValidData() {
    boolean result = true;

    return result;
  }

  @Override
  public void updateToolbar() {
    Toolbar toolbar = getToolbar();

    if (toolbar != null) {
      ImageButton rightButton = toolbar.findViewById(R.id.btn_toolbar_right);
      if (rightButton != null) {
        // The trash button is visible only for a non-empty card, but its icon and click listener
        // are set in both cases.
        rightButton.setVisibility(card != null && card.length() > 0 ? View.VISIBLE : View.GONE);
        rightButton.setImageResource(R.mipmap.trash);

        rightButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) { deleteCard(); }
        });
      }
    }
  }
}
