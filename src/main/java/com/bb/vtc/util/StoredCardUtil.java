/*
 * Converts stored payment cards to and from a JSON shape in which the card fields sit in a nested
 * "data" object and the default flag is a top-level "1" or "0" string.
 */
package com.bb.vtc.util;

import com.bb.corelib.payment.util.StoredCard;
import com.bb.corelib.util.JSONUtil;

import org.json.JSONObject;

public class StoredCardUtil extends StoredCard {
  /**
   * Builds a plain StoredCard, not a StoredCardUtil. The default flag is true only for the exact
   * string "1"; every other value, including a missing one, gives false.
   */
  public static StoredCard fromJSONObject(JSONObject json) {
    StoredCard card = new StoredCard();

    JSONObject cardData = JSONUtil.getJSONObject(json, "data");
    card.setType(JSONUtil.getString(cardData, "type"));
    card.setToken(JSONUtil.getString(cardData, "token"));
    card.setNumber(JSONUtil.getString(cardData, "card_number"));
    card.setLast4(JSONUtil.getString(cardData, "last4"));
    card.setExpYear(JSONUtil.getString(cardData, "exp_year"));
    card.setExpMonth(JSONUtil.getString(cardData, "exp_month"));
    card.setPayerId(JSONUtil.getString(cardData, "payer_id"));
    card.setCvc(JSONUtil.getString(cardData, "cvc"));
    card.setDefault("1".equals(JSONUtil.getString(json, "default")));
    return card;
  }

  /**
   * Writes the inverse of fromJSONObject with the same keys, plus a fixed "code" of "credit_card"
   * that fromJSONObject never reads back.
   */
  public static JSONObject toJSONObject(StoredCard card) {
    JSONObject json = new JSONObject();
    JSONUtil.put(json, "code", "credit_card");
    JSONUtil.put(json, "default", card.isDefault() ? "1" : "0");

    JSONObject data = new JSONObject();
    JSONUtil.put(data, "token", card.getToken());
    JSONUtil.put(data, "type", card.getType());
    JSONUtil.put(data, "last4", card.getLast4());
    JSONUtil.put(data, "card_number", card.getNumber());
    JSONUtil.put(data, "exp_month", card.getExpMonth());
    JSONUtil.put(data, "exp_year", card.getExpYear());
    JSONUtil.put(data, "cvc", card.getCvc());
    JSONUtil.put(data, "payer_id", card.getPayerId());

    JSONUtil.put(json, "data", data);
    return json;
  }
}
