/*
 * Lists the user's saved cards for a payment type, followed by an empty placeholder entry that
 * opens the add-card screen. onResume reloads the list from the network each time the fragment
 * comes back, so a card added or deleted in a child fragment shows up. Tapping a card either opens
 * it or, in selection mode, stores it as the default, tells the server and passes it to the
 * control panel handler. When no payment type id was set, the stored "credit_card" type's id is
 * used.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.bb.corelib.fragment.v4.BaseListFragment;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.adapter.CardAdapter;
import com.bb.vtc.handler.ICardHandler;
import com.bb.vtc.handler.IControlPanelHandler;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.NetworkService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardListFragment extends BaseListFragment implements ICardHandler {
  NetworkService service;
  JSONObject selectedCard;
  String paymentTypeId;
  String orderId;
  boolean selectCard;

  IControlPanelHandler controlPanelHandler;

  public CardListFragment() {
    this.shouldRetainInstance = false;
    // Starts as an empty list so dataList has a value before the first load finishes.
    this.dataList = new ArrayList<>();
  }

  public void setControlPanelHandler(IControlPanelHandler controlPanelHandler) {
    this.controlPanelHandler = controlPanelHandler;
  }

  public void setPaymentTypeId(String paymentTypeId) {
    this.paymentTypeId = paymentTypeId;
  }

  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }

  public void setSelectCard(boolean selectCard) {
    this.selectCard = selectCard;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.fragment_card_list, container, false);
    listView = view.findViewById(R.id.list_view);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedCard = dataList.get(position);
        // The last entry is the placeholder for adding a new card
        if (position == dataList.size() - 1) {
          onOpenCard(null);

        } else {
          // Selection mode needs at least one real card besides the placeholder. The local default
          // is saved before the server call, and that call's empty handler leaves its outcome
          // unchecked.
          if (selectCard && dataList.size() > 1) {
            new BundleService(context).saveDefaultCreditCard(selectedCard);
            String cardId = JSONUtil.getString(selectedCard, "id");
            service.setDefaultCreditCard(cardId, orderId, new IServiceResultHandler() {
              @Override
              public void onReceiveResult(ServiceResult serviceResult) {}
            });
            onSelectCard(selectedCard);
            dismiss(false);
          } else {
            onOpenCard(selectedCard);
          }
        }
      }
    });

    return view;
  }

  @Override
  public void onOpenCard(JSONObject card) {
    selectedCard = card;
    // When the caller set no payment type, or set an empty one, the id of the stored "credit_card"
    // payment type is used.
    if (StringUtil.isNullOrEmpty(paymentTypeId)) {
      JSONObject paymentType = new BundleService(context).loadPaymentTypeByCode("credit_card");
      paymentTypeId = JSONUtil.getString(paymentType, "id");
    }

    // A null card opens the add form with payment type and order. An existing card is passed on
    // its own to the card screen whose trash deletes it.
    if (selectedCard == null) {
      CardFragment fragment = new CardFragment();
      fragment.setPaymentTypeId(paymentTypeId);
      fragment.setCard(selectedCard);
      fragment.setOrderId(orderId);
      addFragmentOnDialog(fragment);

    } else {
      CardEditFragment fragment = new CardEditFragment();
      fragment.setCard(selectedCard);
      addFragmentOnDialog(fragment);
    }
  }

  @Override
  public void onSelectCard(JSONObject card) {
    if (controlPanelHandler != null) {
      controlPanelHandler.onSelectCard(selectedCard);
      dismiss(false);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    hideSoftKeyboard();
    // The service is created here. onResume, which calls reloadData, runs after this, so service
    // is already set when loadPaymentMeans runs and when items are clicked.
    service = new NetworkService(context);
  }

  @Override
  public void onResume() {
    super.onResume();
    reloadData();
  }

  public void reloadData() {
    if (StringUtil.isNullOrEmpty(paymentTypeId)) {
      JSONObject paymentType = new BundleService(context).loadPaymentTypeByCode("credit_card");
      paymentTypeId = JSONUtil.getString(paymentType, "id");
    }
    showWaitingDialog(context.getString(R.string.wait_loading_data));
    service.loadPaymentMeans(paymentTypeId, new IServiceResultHandler() {
      @Override
      public void onReceiveResult(ServiceResult serviceResult) {
        hideWaitingDialog();

        handleSessionExpired(serviceResult);
        if (serviceResult.containsError()) {
          showAlert(serviceResult.toString());

        } else {
          Object data = serviceResult.getData();
          if (data instanceof JSONArray) {
            JSONArray dataArray = (JSONArray) data;
            // A result that is not an array gives an empty list. Either way one empty JSONObject
            // is appended, so two cards give three entries and position 2 opens the add form.
            dataList = JSONUtil.convertJSONArray(dataArray);

          } else {
            dataList = new ArrayList<>();

          }

          dataList.add(new JSONObject());
          displayData();
        }
      }
    });
  }

  private void displayData() {
    // The result can arrive after the fragment is detached, when getActivity would be null, so the
    // adapter is set only while the fragment is added.
    if (isAdded()) {
      CardAdapter adapter = new CardAdapter(getActivity(), dataList, this);
      listView.setAdapter(adapter);
    }
  }

  @Override
  public void updateToolbar() {
    ImageButton rightButton = activity.findViewById(R.id.btn_toolbar_right);

    if (rightButton != null) {
      // INVISIBLE hides the trash button but keeps its space in the toolbar.
      rightButton.setVisibility(View.INVISIBLE);
    }
  }
}
