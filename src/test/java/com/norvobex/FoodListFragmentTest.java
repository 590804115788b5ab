/*
 * Robolectric tests of the menu rows on the main screen. The first test checks sold-out marks,
 * plus and minus buttons held between zero and the remaining stock, and the bottom bar's total
 * cost and quantity. The second test checks that sharing a meal needs the WhatsApp package. Once
 * that package is installed, the share must carry the text and the image. It must still work after
 * the screen pauses and resumes.
 */
package com.norvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvobex.App.AppConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FoodListFragmentTest extends TestSupport {

    /**
     * Reads the text of a TextView inside a row by its id.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void plusAndMinusKeepTheCartWithinStock() throws Exception {
        startMain();
        ListView meals = showTab("Meals");
        // A sold-out meal shows its mark; an available one hides it.
        assertEquals(View.VISIBLE, foodRow(meals, "FISH CURRY RICE").findViewById(R.id.soldout).getVisibility());
        View biryani = foodRow(meals, "CHICKEN BIRYANI");
        assertEquals(View.GONE, biryani.findViewById(R.id.soldout).getVisibility());
        View bottomBar = main.get().findViewById(R.id.bottomLayout);
        // The bar stays hidden while the cart is empty.
        assertEquals(View.GONE, bottomBar.getVisibility());

        biryani.findViewById(R.id.plusBtn).performClick();
        biryani.findViewById(R.id.plusBtn).performClick();
        assertEquals("2", text(biryani, R.id.foodQty));
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        // Two at the shown total means 150 each, which matches the single-item total after one
        // minus below.
        assertEquals("\u20B9300", text(bottomBar, R.id.totalCost));
        assertEquals("2", text(bottomBar, R.id.totalQty));

        biryani.findViewById(R.id.plusBtn).performClick();
        // A third plus goes past the stock of 2: a Toast explains, and the count stays 2 on screen
        // and in AppConfig under item id "102".
        assertEquals("Sorry, only 2 of CHICKEN BIRYANI left today", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(biryani, R.id.foodQty));
        assertEquals(2, AppConfig.getInstance().getQty("102"));

        biryani.findViewById(R.id.minusBtn).performClick();
        assertEquals("\u20B9150", text(bottomBar, R.id.totalCost));
        biryani.findViewById(R.id.minusBtn).performClick();
        // The third minus comes at zero and must not make the count negative.
        biryani.findViewById(R.id.minusBtn).performClick();
        assertEquals("0", text(biryani, R.id.foodQty));
        assertEquals(View.GONE, bottomBar.getVisibility());
    }

    @Test
    public void mealIsSharedToWhatsAppOnlyWhenInstalled() throws Exception {
        startMain();
        nextStarted(AreaListFragment.class);
        View paneer = foodRow(showTab("Meals"), "PANEER THALI");
        // The image has to load before sharing, because the share attaches it.
        waitFor("the food image", () -> ((ImageView) paneer.findViewById(R.id.foodImage)).getDrawable() != null);

        paneer.findViewById(R.id.whatsapp).performClick();
        // Without the package installed, only a Toast appears and no share starts.
        assertEquals("WhatsApp is not installed in your device", ShadowToast.getTextOfLatestToast());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Registers a fake package in the shadow package manager, so the installed check passes.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        paneer.findViewById(R.id.whatsapp).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.whatsapp.ContactPicker", share.getComponent().getClassName());
        String separator = System.getProperty("line.separator");
        // The expected text has a blank line, two line separators, between its two sentences.
        String message = "I just ordered PANEER THALI on Norvobex!" + separator + separator + "Order yours today.";
        assertEquals(message, share.getStringExtra(Intent.EXTRA_TEXT));
        // A stream extra shows the image was attached, not just the text.
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Coming back to the menu rebinds the rows with the picture from AQuery's cache.
        main.pause().resume();
        // The row is looked up again because resuming rebinds the list.
        foodRow(showTab("Meals"), "PANEER THALI").findViewById(R.id.whatsapp).performClick();
        share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("WhatsApp share after the menu came back", share);
        assertEquals(message, share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
