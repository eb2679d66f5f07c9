/*
 * Drives the client's booking panel on the map screen under Robolectric against a test backend,
 * and checks what the panel shows against the draft order saved through BundleService and against
 * answers from the backend API. Private helpers find views across fragments and dialogs, tap list
 * rows and dialog buttons, and idle the main looper after each tap so the app's listeners run
 * before the next check. Most tests launch the activity, place the addresses through setAddresses,
 * then compare formatted prices, draft fields or stored cards. Tests that change backend config or
 * the approveCards flag put them back in finally blocks so later tests do not inherit the change.
 */
package com.bb.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bb.corelib.util.DateUtil;
import com.bb.vtc.activity.SideActivity;
import com.bb.vtc.adapter.CardAdapter;
import com.bb.vtc.fragment.MapClientFragment;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.util.DataUtil;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.stripe.android.Stripe;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The client's booking panel on the new-order map: time, options, payment, price, promo code, return. */
public class BookingPanelTest extends AppRunner {

    /**
     * A new BundleService is built on each call, so each call reads whatever the app last saved.
     */
    private static JSONObject draft(SideActivity a) {
        return new BundleService(a).loadOrder();
    }

    /**
     * Casts the found view to TextView, so the id must name a TextView (or subclass) inside
     * parent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View panel(SideActivity a, int id) {
        return waitForView(a, id);
    }

    /** The ListView (in any fragment or dialog) whose rows hold the place with this id. */
    private static ListView listWith(FragmentManager manager, String placeId) {
        // Depth-first over every fragment; the first matching list wins. A shown DialogFragment is
        // searched through its window's decor view, because its content does not hang under
        // f.getView().
        for (Fragment f : manager.getFragments()) {
            Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
            ListView list = listWith(dialog != null ? dialog.getWindow().getDecorView() : f.getView(), placeId);
            // Child fragments are searched only when this fragment's own views held no match, and
            // only for added fragments.
            if (list == null && f.isAdded()) {
                list = listWith(f.getChildFragmentManager(), placeId);
            }
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * A ListView with an adapter matches when any item's string form contains "id":"<placeId>".
     * For placeId 102, an item whose JSON text has "id":"102" matches. This relies on
     * JSONObject.toString writing no spaces. A ListView with an adapter but no match returns null
     * without searching its children; one with no adapter falls to the ViewGroup branch.
     */
    private static ListView listWith(View view, String placeId) {
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (String.valueOf(list.getAdapter().getItem(i)).contains("\"id\":\"" + placeId + "\"")) {
                    return list;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = listWith(((ViewGroup) view).getChildAt(i), placeId);
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** Taps the row of a predefined place in the address search screen. */
    private static void pickPlace(SideActivity a, String placeId) {
        // Waits for a list holding the place, then scans it again with the same substring test to
        // find the row position to click.
        ListView list = waitFor(() -> listWith(a.getSupportFragmentManager(), placeId));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).contains("\"id\":\"" + placeId + "\"")) {
                // The row view is passed as null; only the position and id matter to the item
                // click listener.
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    private static void tapRow(SideActivity a, int position) {
        // Waits until list_view has more than position rows, e.g. position 2 needs at least 3.
        ListView list = waitFor(() -> {
            ListView l = find(a, R.id.list_view);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() > position ? l : null;
        });
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Validate departure, then the destination Gare du Nord and the departure Gare de Lyon. */
    private static void setAddresses(SideActivity a) {
        // Waits for the map fragment in the container first, so that btn_validate is the map's
        // button and not one from an earlier screen.
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MapClientFragment);
        click(a, R.id.btn_validate);
        pickPlace(a, "102");
        pickPlace(a, "101");
    }

    /** The backend's total for the draft order, as the panel formats it. */
    private static String backendPrice(JSONObject order, String promoCode) throws Exception {
        // Rebuilds the panel's price query from the draft's own vehicle_type_id, distance and
        // duration; the promo_code parameter is added only when promoCode is non-null.
        String query = "/order/price?vehicle_type_id=" + order.getString("vehicle_type_id")
                + "&distance=" + order.getString("distance") + "&duration=" + order.getString("duration")
                + (promoCode == null ? "" : "&promo_code=" + promoCode);
        String total = api("GET", query, null, null).getJSONObject("data").getJSONObject("price").getString("total");
        // Formatted with the same DataUtil call and euro sign so the result compares directly with
        // the panel's text.
        return DataUtil.formatPrice(total, "€");
    }

    private static long priceRequests() {
        // Counts price requests in the backend log; tests read it before and after an action to
        // see whether the action asked for a new price.
        return backend.log().stream().filter(line -> line.contains("GET /api/order/price")).count();
    }

    private static void press(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The newest dialog may be a support or a framework AlertDialog; any other dialog type
        // fails the cast. which is one of the DialogInterface.BUTTON_* constants.
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view with this id in the newest open dialog (the map has views with the same ids). */
    private static void clickInDialog(SideActivity a, int id) {
        View view = waitFor(() -> {
            java.util.List<Fragment> fragments = a.getSupportFragmentManager().getFragments();
            // Scans from the last fragment back, so the most recently added DialogFragment with a
            // live dialog is searched; the lookup yields null until such a dialog exists.
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment f = fragments.get(i);
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                    return ((DialogFragment) f).getDialog().findViewById(id);
                }
            }
            return null;
        });
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void logInClient(SideActivity a) {
        logIn(a, "client@example.com", "client123");
        // Login is taken as done once the menu lists id 24.
        waitFor(() -> menuIds(a).contains(24));
    }

    @Test
    public void priceShowsAndFollowsAReservationWithinTheConfiguredTimes() throws Exception {
        SideActivity a = launch();
        setAddresses(a);
        View price = panel(a, R.id.view_price);
        // The price arrives after the addresses are set, so the draft is read only once it holds
        // one.
        waitFor(() -> draft(a).has("price"));
        JSONObject order = draft(a);
        assertEquals(backendPrice(order, null), text(price, R.id.txv_price));
        assertEquals(DataUtil.formatDistance(order.getString("distance"), "km"), text(price, R.id.txv_distance));
        assertEquals(order.getString("duration") + " min", text(price, R.id.txv_duration));

        // Request count before the order type changes; the final wait needs it to grow, which
        // shows the reservation led to a new price request.
        long requests = priceRequests();
        click(a, R.id.view_order_type_main);
        click(a, R.id.btn_reservation);
        // The required-time text is built from 60 and 43200, the bounds in minutes used below:
        // 43200 × 60000 ms is 2,592,000,000 ms, 30 days.
        assertEquals(String.format(a.getString(R.string.reservation_time_required),
                DataUtil.getCalendarString(60, a), DataUtil.getCalendarString(43200, a)),
                ((TextView) find(a, R.id.txv_reservation_time_required)).getText().toString());
        SingleDateAndTimePicker picker = waitForView(a, R.id.picker_reservation);
        // The first child of the picker is its day column.
        NumberPicker days = (NumberPicker) picker.getChildAt(0);
        days.setValue(days.getMaxValue());
        // NumberPicker.setValue does not notify the listener, so the listener is called by hand
        // through the shadow to make the picker react.
        shadowOf(days).getOnValueChangeListener().onValueChange(days, 0, days.getMaxValue());
        // At the last day, the chosen time must not lie more than 43200 minutes past now.
        assertFalse(picker.getDate().getTime() > System.currentTimeMillis() + 43200 * 60000L);
        days.setValue(0);
        shadowOf(days).getOnValueChangeListener().onValueChange(days, days.getMaxValue(), 0);
        Date chosen = picker.getDate();
        // At day 0 the time must be at least an hour ahead; 59 minutes leaves one minute for the
        // clock moving on between the picker reading now and this check.
        assertFalse(chosen.getTime() < System.currentTimeMillis() + 59 * 60000L);
        clickInDialog(a, R.id.btn_validate);

        assertEquals(DateUtil.formatDate(chosen, a.getString(R.string.format_date_time)),
                text(panel(a, R.id.view_order_type), R.id.txv_pick_time));
        // Order type "1" is what a reservation stores; pick_time is saved in yyyy-MM-dd HH:mm:ss.
        assertEquals("1", draft(a).getString("order_type"));
        assertEquals(DateUtil.formatDate(chosen, "yyyy-MM-dd HH:mm:ss"), draft(a).getString("pick_time"));
        waitFor(() -> priceRequests() > requests);
    }

    @Test
    public void noPaymentTypeIsRefused() throws Exception {
        // The current value is kept so finally can restore it whatever the test outcome.
        Object paymentTypes = backend.store().config().get("payment_types");
        backend.store().setConfig("payment_types", new JSONArray());
        try {
            SideActivity a = launch();
            setAddresses(a);
            assertEquals(a.getString(R.string.empty_payment_type), waitForAlert(null));
            // With no payment type the draft never gets a price.
            assertFalse(draft(a).has("price"));
        } finally {
            backend.store().setConfig("payment_types", paymentTypes);
        }
    }

    @Test
    public void orderOptionsAreKeptInTheDraftOrder() throws Exception {
        SideActivity a = launch();
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MapClientFragment);
        click(a, R.id.lay_order_options);
        ViewGroup passengers = waitForView(a, R.id.npk_passenger);
        // Child 2 of the picker is tapped twice and the draft then holds "3", so passengers start
        // at 1; the one tap on luggage gives "1" from 0.
        passengers.getChildAt(2).performClick();
        passengers.getChildAt(2).performClick();
        ((ViewGroup) find(a, R.id.npk_luggage)).getChildAt(2).performClick();
        type(a, R.id.edt_note, "Two suitcases");
        type(a, R.id.edt_first_name, "Paul");
        type(a, R.id.edt_last_name, "Durand");
        type(a, R.id.edt_mobile, "33600000001");
        clickInDialog(a, R.id.btn_validate);

        // any later reload of the draft (here: the order type chosen again) keeps the choice
        click(a, R.id.view_order_type_main);
        clickInDialog(a, R.id.btn_validate);
        JSONObject order = draft(a);
        assertEquals("3", order.getString("passengers"));
        assertEquals("1", order.getString("luggages"));
        assertEquals("Two suitcases", order.getJSONObject("extra").getString("note"));
        JSONObject passenger = order.getJSONObject("passenger");
        assertEquals("Paul Durand 33600000001", passenger.getString("first_name") + " "
                + passenger.getString("last_name") + " " + passenger.getString("phone"));
    }

    @Test
    public void vehicleTypeAndPaymentTypeShowTheirServedIcons() throws Exception {
        SideActivity a = launch();
        ImageView vehicleType = panel(a, R.id.view_vehicle_type).findViewById(R.id.imv_icon);
        ImageView paymentType = panel(a, R.id.view_payment_type).findViewById(R.id.imv_icon);
        // The icons appear only after loading, so the test waits for both drawables rather than
        // asserting at once.
        waitFor(() -> vehicleType.getDrawable() != null && paymentType.getDrawable() != null);
    }

    @Test
    public void guestPaysCashOrOnAccountAndMustLogInToPayByCard() throws Exception {
        SideActivity a = launch();
        View payment = panel(a, R.id.view_payment_type);
        // Rows of the payment list: 0 Cash, 1 On account (payment_type_id "2"), 2 card payment.
        assertEquals("Cash", text(payment, R.id.txv_name));
        click(a, R.id.lay_payment_type);
        tapRow(a, 1);
        assertEquals("On account", text(payment, R.id.txv_name));
        assertEquals("2", draft(a).getString("payment_type_id"));

        click(a, R.id.lay_payment_type);
        // A guest tapping the card row is sent to sign in, and the previous choice stays on the
        // panel.
        tapRow(a, 2);
        waitForView(a, R.id.btn_signin);
        assertEquals("On account", text(payment, R.id.txv_name));
    }

    @Test
    public void clientAddsACardAndPicksItAsDefault() throws Exception {
        SideActivity a = launch();
        logInClient(a);
        String session = session("client@example.com", "client123");
        // Cards on the server before the test; the list shows these plus the add row, so before +
        // 1 rows.
        int before = cards(session).length();
        click(a, R.id.lay_payment_type);
        tapRow(a, 2);
        waitFor(() -> cardList(a, before + 1));
        // Row index before is the last row, the add row.
        tapRow(a, before);

        // Saving with an empty card widget gives the invalid_card alert.
        click(a, R.id.btn_save);
        assertEquals(a.getString(R.string.invalid_card), waitForAlert(null));
        press(DialogInterface.BUTTON_POSITIVE);
        ViewGroup widget = waitForView(a, R.id.ciw_card);
        ((TextView) widget.getChildAt(0)).setText("4000056655665556");
        ((TextView) widget.getChildAt(1)).setText("12/30");
        ((TextView) widget.getChildAt(2)).setText("123");
        click(a, R.id.btn_save);
        // Without approveCards the card is declined.
        assertEquals("Your card was declined.", waitForAlert(a.getString(R.string.invalid_card)));
        press(DialogInterface.BUTTON_POSITIVE);

        // Set only around the successful save and cleared in finally so no other test sees
        // approved cards.
        Stripe.approveCards = true;
        try {
            click(a, R.id.btn_save);
            assertEquals(a.getString(R.string.add_card_success), waitForAlert("Your card was declined."));
        } finally {
            Stripe.approveCards = false;
        }
        JSONArray stored = cards(session);
        assertEquals(before + 1, stored.length());
        // The newly added card is the last one the server lists; its last4 comes from the number
        // typed above.
        JSONObject added = stored.getJSONObject(stored.length() - 1);
        assertEquals("5556", added.getJSONObject("data").getString("last4"));
        press(DialogInterface.BUTTON_POSITIVE);

        // One more card means before + 2 rows; row before is now the new card, placed just ahead
        // of the add row.
        waitFor(() -> cardList(a, before + 2));
        tapRow(a, before);
        assertEquals("•••• 5556", text(panel(a, R.id.view_payment_type), R.id.txv_name));
        // Payment type id "3" is the card payment stored in the draft.
        assertEquals("3", draft(a).getString("payment_type_id"));
        // Picking the card also makes it the default on the server, which may land after the tap,
        // hence the wait.
        waitFor(() -> {
            JSONArray now = cards(session);
            return "1".equals(now.optJSONObject(now.length() - 1).optString("is_default"));
        });
    }

    @Test
    public void cardTrashDeletesACardButNotTheDefaultOne() throws Exception {
        String session = session("client@example.com", "client123");
        // An extra card is created through the API before launch so it is in the list when it
        // opens.
        JSONObject data = new JSONObject().put("last4", "1111").put("card_type", "Visa");
        String extraId = api("POST", "/auth/payment/card", session,
                new JSONObject().put("payment_type_id", "3").put("data", data)).getJSONObject("data").getString("id");

        SideActivity a = launch();
        logInClient(a);
        click(a, R.id.lay_payment_type);
        tapRow(a, 2);
        // count includes the extra card; the list shows count + 1 rows with the add row.
        int count = cards(session).length();
        ListView cards = waitFor(() -> cardList(a, count + 1));
        String standingId = null;
        // The last row is the add row and is left out of the scan; the card marked is_default "1"
        // is the one whose deletion must be refused.
        for (int i = 0; i < cards.getAdapter().getCount() - 1; i++) {
            JSONObject card = (JSONObject) cards.getAdapter().getItem(i);
            if ("1".equals(card.getString("is_default"))) {
                standingId = card.getString("id");
            }
        }
        openCard(a, extraId);
        // The toolbar's right button deletes the open card after the confirm.
        click(a, R.id.btn_toolbar_right);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !hasCard(session, extraId));

        // After the delete the list has count rows: count - 1 cards plus the add row.
        waitFor(() -> cardList(a, count));
        openCard(a, standingId);
        click(a, R.id.btn_toolbar_right);
        press(DialogInterface.BUTTON_POSITIVE);
        // Deleting the default card is refused with an alert, and the card stays on the server.
        assertEquals(a.getString(R.string.impossible_delete_default_card),
                waitForAlert(a.getString(R.string.confirm_delete_credit_card)));
        assertTrue(hasCard(session, standingId));
    }

    private static boolean hasCard(String session, String cardId) {
        // Linear scan of the server's cards by id.
        JSONArray cards = cards(session);
        for (int i = 0; i < cards.length(); i++) {
            if (cardId.equals(cards.optJSONObject(i).optString("id"))) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray cards(String session) {
        // The checked exception is wrapped in AssertionError so this can be called inside waitFor
        // lambdas.
        try {
            return api("GET", "/auth/payments", session, null).getJSONArray("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The shown card list once it has this many rows (cards plus the add row). */
    private static ListView cardList(SideActivity a, int rows) {
        ListView l = find(a, R.id.list_view);
        // Matches only a list backed by CardAdapter with exactly rows rows, so the payment type
        // list under the same id does not count.
        return l != null && l.getAdapter() instanceof CardAdapter && l.getAdapter().getCount() == rows ? l : null;
    }

    /** Taps the edit icon of the card with this id. */
    private static void openCard(SideActivity a, String cardId) {
        ListView list = find(a, R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (cardId.equals(((JSONObject) list.getAdapter().getItem(i)).optString("id"))) {
                // A fresh row view is built from the adapter and its edit icon clicked; this works
                // because the adapter wires the click on each view it builds.
                list.getAdapter().getView(i, null, list).findViewById(R.id.imv_edit).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when no row carries the card id.
        throw new AssertionError("no card " + cardId);
    }

    /** Searches the promo codes for "wel" and chooses the one found. */
    private static void chooseWelcomeCode(SideActivity a) {
        // lay_main opens the promo code screen; the search waits for exactly one result before
        // choosing it.
        click(a, R.id.lay_main);
        SearchView search = waitForView(a, R.id.search_view);
        search.setQuery("wel", false);
        ListView codes = waitFor(() -> {
            ListView l = find(a, R.id.list_view);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() == 1 ? l : null;
        });
        codes.getAdapter().getView(0, null, codes).findViewById(R.id.btn_choose).performClick();
    }

    @Test
    public void promoCodeIsSearchedChosenAndRemoved() throws Exception {
        SideActivity a = launch();
        logInClient(a);
        setAddresses(a);
        View price = panel(a, R.id.view_price);
        waitFor(() -> draft(a).has("price"));
        // Both totals come from the backend; they must differ, or the price checks below could not
        // tell the code was applied.
        String full = backendPrice(draft(a), null);
        String discounted = backendPrice(draft(a), "WELCOME10");
        assertNotEquals(full, discounted);
        assertEquals(full, text(price, R.id.txv_price));

        chooseWelcomeCode(a);
        waitFor(() -> discounted.equals(text(price, R.id.txv_price)));
        assertEquals("WELCOME10", text(panel(a, R.id.view_promo_code), R.id.txv_promo_code));
        assertEquals("WELCOME10", draft(a).getString("promo_code"));

        click(a, R.id.lay_main);
        // Deleting the code puts back the full price, the "- - -" placeholder and a draft without
        // promo_code.
        click(a, R.id.btn_delete);
        waitFor(() -> full.equals(text(price, R.id.txv_price)));
        assertEquals("- - -", text(panel(a, R.id.view_promo_code), R.id.txv_promo_code));
        assertFalse(draft(a).has("promo_code"));
    }

    @Test
    public void returnTripAddressIsShownAndKeptInTheDraftUntilReset() throws Exception {
        // Return trips at booking are switched on only for this test and switched off again in
        // finally.
        backend.store().setConfig("enable_create_return_when_make_order", "1");
        try {
            SideActivity a = launch();
            logInClient(a);
            setAddresses(a);
            click(a, R.id.chk_return);
            View address = panel(a, R.id.view_address);
            assertEquals("Place Louis-Armand, 75012 Paris, France", text(address, R.id.txv_address_return));
            // Ticking return sets trip_type "1" in the draft.
            assertEquals("1", draft(a).getString("trip_type"));

            click(a, R.id.view_return);
            pickPlace(a, "103");
            waitFor(() -> text(address, R.id.txv_address_return).startsWith("17 Boulevard de Vaugirard"));
            assertEquals("103", draft(a).getJSONObject("return_loc").getString("id"));
            assertEquals("1", draft(a).getString("trip_type"));

            // with a promo code too, reset leaves neither to the next booking (the departure stays)
            View price = panel(a, R.id.view_price);
            // Waits for a priced draft, then takes the full backend total for it.
            String full = backendPrice(waitFor(() -> draft(a).has("price") ? draft(a) : null), null);
            chooseWelcomeCode(a);
            waitFor(() -> !full.equals(text(price, R.id.txv_price)));
            // After reset the departure is validated again and the destination picked anew; the
            // price returns to full, with no promo code and trip_type "0".
            click(a, R.id.btn_reset);
            click(a, R.id.btn_validate);
            pickPlace(a, "102");
            waitFor(() -> full.equals(text(price, R.id.txv_price)));
            assertFalse(draft(a).has("promo_code"));
            assertEquals("0", draft(a).getString("trip_type"));
        } finally {
            backend.store().setConfig("enable_create_return_when_make_order", "0");
        }
    }
}
