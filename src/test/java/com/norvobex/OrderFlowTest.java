/*
 * Walks the ordering path from the menu to a placed order. It adds items with each row's plus
 * button and checks that the continue button branches on the first-order flag. It then drives the
 * details form with its validation and building suggestions, followed by the review screen's
 * prices, order placement and back navigation. Screens the app starts are taken with nextStarted
 * and then built with Robolectric so the test can drive them. settle lets each server round trip
 * finish, and server.calls shows what was sent.
 */
package com.norvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.norvobex.App.AppConfig;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class OrderFlowTest extends TestSupport {

    /**
     * Opens the category's tab and clicks the named food's plus button once per count, so times 2
     * adds two of that food and times 0 adds nothing.
     */
    void addToCart(String category, String food, int times) throws InterruptedException {
        View row = foodRow(showTab(category), food);
        for (int i = 0; i < times; i++) {
            row.findViewById(R.id.plusBtn).performClick();
        }
    }

    /**
     * Reads a TextView's text by id; a view of any other type throws ClassCastException.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void continueAsksForDetailsOnFirstOrderOnly() throws Exception {
        startMain();
        nextStarted(AreaListFragment.class);
        addToCart("Meals", "PANEER THALI", 1);
        main.get().findViewById(R.id.continueBtn).performClick();
        // The first order opens EnterUserInfoActivity with goback false. Because the extra
        // defaults to true here, an intent missing the extra fails this check.
        assertFalse(nextStarted(EnterUserInfoActivity.class).getBooleanExtra("goback", true));
        assertNotNull(AppConfig.getInstance().getOrderTime());

        // Once the first-order flag is cleared, continue goes straight to the review screen.
        AppConfig.getInstance().setFirstTimeOrder(false);
        main.get().findViewById(R.id.continueBtn).performClick();
        nextStarted(ReviewOrderActivity.class);
    }

    @Test
    public void firstOrderSavesOfficeAddressThenIsPlaced() throws Exception {
        startMain();
        chooseArea(0);
        addToCart("Meals", "PANEER THALI", 2);
        main.get().findViewById(R.id.continueBtn).performClick();
        EnterUserInfoActivity info = Robolectric.buildActivity(EnterUserInfoActivity.class, nextStarted(EnterUserInfoActivity.class)).setup().get();

        AutoCompleteTextView building = info.findViewById(R.id.officeBuilding);
        building.setText("Tow");
        // Suggestions arrive asynchronously, so the test polls until "Tow" has matched both
        // towers, with Tower B second.
        waitFor("building suggestions", () -> building.getAdapter().getCount() == 2);
        assertEquals("Tower B", building.getAdapter().getItem(1));

        ((EditText) info.findViewById(R.id.userName)).setText("Asha");
        // Saving with a name but no phone must only show a toast and must send nothing to
        // /saveUserAddress.
        info.findViewById(R.id.saveBtn).performClick();
        assertEquals("Please enter your phone", ShadowToast.getTextOfLatestToast());
        assertTrue(server.calls("/saveUserAddress").isEmpty());

        ((EditText) info.findViewById(R.id.userPhone)).setText("5550100999");
        ((EditText) info.findViewById(R.id.officeCompany)).setText("Acme Labs");
        ((EditText) info.findViewById(R.id.officeFloor)).setText("3");
        building.setText("Tower A");
        info.findViewById(R.id.saveBtn).performClick();
        settle();
        // A valid save finishes the form, stores the name in AppConfig and leaves the review
        // screen as the next start.
        assertTrue(info.isFinishing());
        assertEquals("Asha", AppConfig.getInstance().getUserName());

        ReviewOrderActivity review = Robolectric.buildActivity(ReviewOrderActivity.class, nextStarted(ReviewOrderActivity.class)).setup().get();
        settle();
        assertEquals("Acme Labs, 3, Tower A", text(review, R.id.addressTxt));
        assertEquals("RIVERSIDE", text(review, R.id.areaLbl));
        // Two thalis make a subtotal of 240, that is 120 each. Office delivery adds 0, so the
        // total stays 240.
        assertEquals("\u20B9240", text(review, R.id.subTotalCost));
        assertEquals("\u20B90", text(review, R.id.deliveryCost));
        assertEquals("\u20B9240", text(review, R.id.totalCost));

        review.findViewById(R.id.orderNowBtn).performClick();
        settle();
        assertEquals("Order placed", text(review, R.id.orderStatusLbl));
        // After a successful order, the order button hides, the cart in the database drops to
        // quantity 0 and the first-order flag is cleared.
        assertEquals("Your meal arrives between 12:30 and 1:30 pm", text(review, R.id.deliveryTimeLbl));
        assertEquals(View.GONE, review.findViewById(R.id.orderNowBtn).getVisibility());
        // The order must use the current address id, and that id must equal the office address id
        // just saved.
        assertEquals(AppConfig.getInstance().getCurrentAddressID(), server.calls("/placeOrderV2").get(0).get("address_id"));
        assertEquals(AppConfig.getInstance().getOfficeAddressID(), server.calls("/placeOrderV2").get(0).get("address_id"));
        assertEquals(0, AppConfig.getDb().getOrderTotal().getInt("qty"));
        assertFalse(AppConfig.getInstance().isFirstTimeOrder());

        review.onBackPressed();
        Intent back = nextStarted(MainActivity.class);
        // Back from review restarts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so the screens
        // above it are dropped.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void homeDeliveryIsPricedAndARefusedOrderKeepsTheCart() throws Exception {
        startMain();
        chooseArea(0);
        // These settings skip the details form and select home delivery before the cart is filled.
        AppConfig.getInstance().setFirstTimeOrder(false);
        AppConfig.getInstance().setUserName("Asha");
        AppConfig.getInstance().setUserPhone("5550100999");
        AppConfig.getInstance().setCurrentAddressType("home");
        addToCart("Meals", "CHICKEN BIRYANI", 2);
        main.get().findViewById(R.id.continueBtn).performClick();
        ReviewOrderActivity review = Robolectric.buildActivity(ReviewOrderActivity.class, nextStarted(ReviewOrderActivity.class)).setup().get();
        settle();
        assertEquals("\u20B930", text(review, R.id.deliveryCost));
        // Home delivery adds 30: two biryanis make 300 (150 each), and 300 plus 30 gives 330.
        assertEquals("\u20B9330", text(review, R.id.totalCost));
        assertEquals("Home delivery adds 30 to your order", text(review, R.id.discountMesage));
        assertEquals(View.VISIBLE, review.findViewById(R.id.changeAddrsBtn).getVisibility());

        // Posting an order directly first makes the test's own click the second /placeOrderV2
        // call. That call is refused, so the button stays visible and the cart keeps its 2 items.
        post("/placeOrderV2", "order_detail", "[{\"food_id\":\"102\",\"quantity\":\"1\",\"price\":\"150\"}]",
                "total_price", "150");

        review.findViewById(R.id.orderNowBtn).performClick();
        settle();
        assertEquals(2, server.calls("/placeOrderV2").size());
        assertEquals(View.VISIBLE, review.findViewById(R.id.orderNowBtn).getVisibility());
        assertEquals(2, AppConfig.getDb().getOrderTotal().getInt("qty"));
        review.onBackPressed();
        // After a refused order, back only finishes the review screen.
        assertTrue(review.isFinishing());
    }
}
