/*
 * Checks the secondary screens one at a time: the order history with its empty view and
 * newest-first list, the notifications and terms screens, and the share screen with its two share
 * intents. It also checks the offer screen's close button and the numbered placeholder fragment.
 * Most screens are built directly with Robolectric, settle lets their server requests finish, and
 * title reads the text in each custom action bar. Orders are created by posting to /placeOrderV2
 * through placeOrder, so the history shows what the server has recorded.
 */
package com.norvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;



import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreensTest extends TestSupport {

    /**
     * Reads the title_text view inside the activity's custom action-bar view.
     */
    static String title(Activity activity) {
        return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.title_text)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Posts an order made of a time, an order_detail JSON array of food id, quantity and price
     * entries, and a total price.
     */
    void placeOrder(String orderTime, String detail, String total) throws InterruptedException {
        post("/placeOrderV2", "order_time", orderTime, "order_detail", detail, "total_price", total);
    }

    @Test
    public void myOrdersShowsEmptyViewThenOrdersNewestFirst() throws Exception {
        startMain();
        // Built before any order is placed, so the list is empty and noOrders is visible.
        MyOrdersActivity empty = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        settle();
        assertEquals("My Orders", title(empty));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noOrders).getVisibility());

        placeOrder("1796126400", "[{\"food_id\":\"101\",\"quantity\":\"2\",\"price\":\"120\"}]", "240");
        // This order has the larger order_time, so it is listed first; its two lines give 1 × 110
        // + 3 × 40 = 230.
        placeOrder("1796299200", "[{\"food_id\":\"201\",\"quantity\":\"1\",\"price\":\"110\"},"
                + "{\"food_id\":\"301\",\"quantity\":\"3\",\"price\":\"40\"}]", "230");
        MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        settle();
        assertEquals(View.GONE, orders.findViewById(R.id.noOrders).getVisibility());
        ListView list = orders.findViewById(R.id.myOrderList);
        assertEquals(2, list.getCount());
        View newest = list.getChildAt(0);
        assertEquals("3", text(newest, R.id.dateLbl));
        assertEquals("December", text(newest, R.id.monthLbl));
        // Each line reads the quantity, an X and then the food name; trim drops surrounding
        // whitespace such as a final line break.
        assertEquals("1X Rajma Chawal Combo\n3X Gulab Jamun", text(newest, R.id.items).trim());
        assertEquals("\u20B9230", text(newest, R.id.totalPrice));
        // The older order is listed second.
        assertEquals("1", text(list.getChildAt(1), R.id.dateLbl));
    }

    @Test
    public void notificationsScreenBackButtonCloses() {
        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals("Notifications", title(notifications));
        // On this screen the drawer button acts as back and finishes the activity.
        notifications.getActionBar().getCustomView().findViewById(R.id.drawerBtn).performClick();
        assertTrue(notifications.isFinishing());
    }

    @Test
    public void termsComeFromTheServer() throws Exception {
        // The method extra names the server call whose text fills the message, and the progress
        // bar hides once that text has arrived.
        TosActivity terms = Robolectric.buildActivity(TosActivity.class, new Intent().putExtra("method", "getTOS")).setup().get();
        settle();
        assertEquals("Terms of Service", title(terms));
        assertTrue(text(terms.getWindow().getDecorView(), R.id.message).startsWith("Orders placed before 11 am"));
        assertEquals(View.GONE, terms.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void tellAFriendSharesMessageAndImage() throws Exception {
        startMain();
        TellAFriendActivity tell = Robolectric.buildActivity(TellAFriendActivity.class).setup().get();
        assertEquals("Tell a Friend", title(tell));
        // The expected message joins its lines with the platform line separator.
        String separator = System.getProperty("line.separator");
        String message = "Tasty daily meals delivered to your office." + separator + separator + "Try Norvobex today!";
        assertEquals(message, text(tell.getWindow().getDecorView(), R.id.message));
        // The share image loads in the background, so the test polls until the ImageView has a
        // drawable.
        waitFor("the image", () -> ((ImageView) tell.findViewById(R.id.shareImg)).getDrawable() != null);

        // The first share button targets a messaging app's contact picker and carries both the
        // text and an image stream.
        tell.findViewById(R.id.whatsappButton).performClick();
        Intent whatsApp = shadowOf(tell).getNextStartedActivity();
        assertEquals("com.whatsapp.ContactPicker", whatsApp.getComponent().getClassName());
        assertEquals(message, whatsApp.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(whatsApp.getParcelableExtra(Intent.EXTRA_STREAM));

        // The second share button targets another app by package name and must carry the same
        // text.
        tell.findViewById(R.id.fbButton).performClick();
        Intent messenger = shadowOf(tell).getNextStartedActivity();
        assertEquals("com.facebook.orca", messenger.getPackage());
        assertEquals(whatsApp.getStringExtra(Intent.EXTRA_TEXT), messenger.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void offerCloseButtonFinishes() {
        OfferActivity offer = Robolectric.buildActivity(OfferActivity.class).setup().get();
        offer.findViewById(R.id.closeBtn).performClick();
        assertTrue(offer.isFinishing());
    }

    @Test
    public void dummySectionShowsItsNumber() {
        // A plain FragmentActivity hosts the fragment, and executePendingTransactions runs the
        // commit before the fragment's view is read.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DummySectionFragment fragment = DummySectionFragment.newInstance();
        Bundle args = new Bundle();
        // A section number of 3 must appear as "DUMMY 3".
        args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, 3);
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        assertEquals("DUMMY 3", text(fragment.getView(), android.R.id.text1));
    }
}
