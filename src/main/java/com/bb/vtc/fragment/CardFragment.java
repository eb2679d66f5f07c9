/*
 * Adds a new payment card. The Stripe CardInputWidget collects the card, Stripe turns it into a
 * token, and the token's card details are posted to the backend with the order and payment type.
 * ButterKnife binds the widget and save button in onCreateView and releases them in onDestroyView.
 * The save button is made unclickable during the request and made clickable again on each error
 * path, so a second tap cannot send a second card. On success an alert is shown, and closing it
 * pops this fragment off the back stack.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bb.corelib.handler.IAlertHandler;
import com.bb.corelib.handler.IConfirmHandler;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.service.NetworkService;
import com.bb.vtc.util.Configuration;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardInputWidget;

import org.json.JSONObject;

public class CardFragment extends com.bb.corelib.fragment.v4.BaseFragment {
  JSONObject card;
  String orderId;
  String paymentTypeId;
  /**
   * Returned by ButterKnife.bind and kept until onDestroyView, where it releases the bound views.
   */
  Unbinder unbinder;

  @BindView(R.id.ciw_card) CardInputWidget ciwCard;
  @BindView(R.id.btn_save) Button btnSave;

  public void setCard(JSONObject card) {
    this.card = card;
  }

  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }

  public void setPaymentTypeId(String paymentTypeId) {
    this.paymentTypeId = paymentTypeId;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.fragment_card, container, false);
    unbinder = ButterKnife.bind(this, view);

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    unbinder.unbind();
  }

  /**
   * Builds the "data" object that CardEditFragment later reads: the id, the token id, the brand as
   * card_type, the expiry month and year, and last4. Month and year are stored as plain decimal
   * strings, so month 7 becomes "7", not "07".
   */
  private JSONObject convertCardTokenToJSON(Token token) {
    String id = token.getCard().getId();
    String tokenId = token.getId();
    String last4 = token.getCard().getLast4();
    String cardType = token.getCard().getBrand();
    int expMonth = token.getCard().getExpMonth();
    int expYear = token.getCard().getExpYear();
    JSONObject cardData = new JSONObject();
    JSONUtil.put(cardData, "id", id);
    JSONUtil.put(cardData, "token_id", tokenId);
    JSONUtil.put(cardData, "card_type", cardType);
    JSONUtil.put(cardData, "expiry_month", String.valueOf(expMonth));
    JSONUtil.put(cardData, "expiry_year", String.valueOf(expYear));
    JSONUtil.put(cardData, "last4", last4);

    return cardData;
  }

  public void onDeleteClicked() {
    showConfirm(context.getString(R.string.confirm_delete_credit_card), context.getString(R.string.yes),
            context.getString(R.string.no), new IConfirmHandler() {
              @Override
              public void onConfirm() {
              }

              @Override
              public void onCancel() {
              }
            });
  }

  @OnClick(R.id.btn_save)
  public void onSaveClicked() {
    btnSave.setClickable(false);

    Card savedCard = ciwCard.getCard();
    // getCard gives null when the widget does not hold a complete, valid card. In that case the
    // button is made clickable again and an alert is shown without calling Stripe.
    if (savedCard == null) {
      btnSave.setClickable(true);
      showAlert(context.getString(R.string.invalid_card));

    } else {
      // The publishable key comes from Configuration. The waiting dialog stays up until either the
      // token step fails or the backend call returns.
      Stripe stripe = new Stripe(context, Configuration.getInstance(context).getStripeKey());
      showWaitingDialog(context.getString(R.string.processing_request));
      stripe.createToken(
              savedCard,
              new TokenCallback() {
                public void onSuccess(Token token) {
                  JSONObject cardData = convertCardTokenToJSON(token);
                  // A fresh card object replaces any card set earlier. It holds the token data and
                  // the payment type, while the order id is passed separately to createCreditCard.
                  card = new JSONObject();
                  JSONUtil.put(card, "data", cardData);
                  JSONUtil.put(card, "payment_type_id", paymentTypeId);

                  NetworkService service = new NetworkService(context);
                  service.createCreditCard(card, orderId, new IServiceResultHandler() {
                    @Override
                    public void onReceiveResult(ServiceResult serviceResult) {
                      hideWaitingDialog();

                      // When handleSessionExpired takes the result, nothing more happens here and
                      // the button stays unclickable.
                      if (handleSessionExpired(serviceResult)) {

                      } else if (serviceResult.containsError()) {
                        btnSave.setClickable(true);
                        showAlert(serviceResult.toString());

                      } else {
                        showAlert(context.getString(R.string.add_card_success), new IAlertHandler() {
                          @Override
                          public void onClose() {
                            getFragmentManager().popBackStackImmediate();
                          }
                        });
                      }
                    }
                  });

                }

                public void onError(Exception error) {
                  hideWaitingDialog();
                  btnSave.setClickable(true);
                  showAlert(error.getLocalizedMessage());
                }
              }
      );
    }
  }

  @Override
  public void updateToolbar() {
    Toolbar toolbar = getToolbar();

    if (toolbar != null) {
      ImageButton rightButton = toolbar.findViewById(R.id.btn_toolbar_right);

      // The trash button is shown only when a card was set; CardListFragment's add path passes
      // null, so it stays hidden there.
      if (rightButton != null && card != null) {
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.mipmap.trash);

        rightButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) { onDeleteClicked(); }
        });
      }
    }
  }
}
