/*
 * Shows the foods of one category from the local database and lets the user change how many of
 * each to order. setValues has to run before onCreate, since prepareCursor reads catName, and it
 * also supplies the callback that the plus and minus buttons call after each change.
 * FoodListCursorAdapter binds each row from the cursor but takes the ordered quantity from
 * AppConfig, so counts changed elsewhere appear on rebind; onResume swaps in a fresh cursor while
 * fragmentBecameVisible only rebinds. Each quantity change updates AppConfig, writes the order
 * through updateOrder and asks the callback to recompute the cost. Share buttons get working
 * listeners only after a row's image has loaded, because sharing needs the bitmap.
 */
package com.norvobex;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.norvobex.App.AppConfig;
import com.norvobex.Interface.UpdateCostInterface;

@SuppressLint("ValidFragment")
public class FoodListFragment extends Fragment {
    static final String LOG_TAG = "FoodListFragment";

    /**
     * context comes from setValues; activityContext is taken from getActivity, which can still be
     * null when setValues runs, so onCreate sets it again.
     */
    Context context, activityContext;
    Animation magnify;
    ListView foodList;
    FoodListCursorAdapter foodListCursorAdapter;

    String catName;
    /**
     * Page index of this fragment, used only in the visibility log.
     */
    int index = 0;

    /**
     * Has to be set before any plus or minus tap, since both buttons call updateCost on it
     * directly.
     */
    UpdateCostInterface updateCostCallback = null;

    @SuppressLint("ValidFragment")
    public void setValues(Context context, int index, String catName, UpdateCostInterface updateCostCallback) {
        this.index = index;
        this.catName = catName;
        this.context = context;
        this.activityContext = getActivity();
        setUpdateCostInterface(updateCostCallback);
    }

    public void setUpdateCostInterface(UpdateCostInterface callback) {
        this.updateCostCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);

        activityContext = getActivity();
        magnify = AnimationUtils.loadAnimation(getActivity(), R.anim.magnify);

        prepareCursor();
    }

    /**
     * Queries the foods of catName and builds the adapter only when there is at least one row;
     * fname is mapped to the foodName view for the default binding. With no rows the cursor is
     * closed and the adapter stays null, which the later lifecycle methods check for.
     */
    public void prepareCursor() {
        Cursor cursor = AppConfig.getDb().getAllFoodsByCategory(catName);

        if (cursor.getCount() > 0) {
            String[] from = new String[] { "fname" };
            int[] to = new int[] { R.id.foodName };
            foodListCursorAdapter = new FoodListCursorAdapter(getActivity(), R.layout.food_list_item, cursor, from, to);
        } else {
            cursor.close();
            Log.e("FUCKED", "cursor count zero");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_foodlist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        foodList = (ListView) view.findViewById(R.id.foodListView);
        // The adapter is null for an empty category, and the list then shows no rows.
        foodList.setAdapter(foodListCursorAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-queries the category, so rows reflect database changes made while the
        // fragment was paused.
        if (foodListCursorAdapter != null) {
            foodListCursorAdapter.updateUI();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (foodListCursorAdapter != null) {
            // changeCursor(null) closes the current cursor and detaches it from the adapter as the
            // fragment goes away.
            foodListCursorAdapter.changeCursor(null);
        }
    }

    /**
     * Called when this page becomes the visible one. notifyDataSetChanged rebinds the rows from
     * the existing cursor, and because bindView reads quantities from AppConfig, counts changed on
     * another page show without a new query.
     */
    public void fragmentBecameVisible() {
        Log.e("FRAGMENT", "fragment " + index + " is visible now");
        if (foodListCursorAdapter != null) {
            foodListCursorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the click listener on the given button with one that sends the food's bitmap and
     * share message to the app whose package is checked below, through its contact picker. Both
     * the app and a stored share message must be present; otherwise a toast is shown.
     */
    private void setWhatsappShareListener(View view, final Bitmap bitmap, final String url, final String foodName) {
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = AppConfig.getInstance().getDefaults(AppConfig.SETTINGS_MEAL_SHARE_MSG);
                if (AppConfig.getInstance().checkAppInstalledOrNot("com.whatsapp") && msg != null) {
                    // "norvobex_food_name" is replaced by the food name. Each literal backslash-n
                    // in the stored text becomes two line separators. For example, "Try X\nOrder
                    // now" comes out with a blank line between the two parts.
                    String actualMsg = msg.replace(AppConfig.REPLACE_FOOD_NAME_KEY, foodName);
                    actualMsg = actualMsg.replace("\\n", System.getProperty("line.separator") + System.getProperty("line.separator"));
                    ComponentName name = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
                    try {
                        // The bitmap is written to the media store to get a URI another app can
                        // read; insertImage returns it as a string. Any failure in this block is
                        // logged and nothing is sent.
                        String pathofBmp = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),
                                bitmap, "title", null);
                        Uri bmpUri = Uri.parse(pathofBmp);
                        if (bmpUri != null) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setComponent(name);
                            // The intent names its component explicitly; the JPEG type and the
                            // EXTRA_TEXT and EXTRA_STREAM extras carry the message and image URI.
                            intent.setType("image/jpeg");
                            intent.setAction(android.content.Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, actualMsg);
                            intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                            getActivity().startActivity(intent);
                        }
                    } catch (Exception e) {
                        Log.e("ERROR", "setWhatsappShareListener = " + e.toString());
                    }
                } else {
                    Toast.makeText(getActivity(), "WhatsApp is not installed in your device", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Works like the listener above but sends the message as plain text only, with no image, and
     * targets the other app's package through setPackage.
     */
    private void setFBShareListener(View view, final Bitmap bitmap, final String url, final String foodName) {
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = AppConfig.getInstance().getDefaults(AppConfig.SETTINGS_MEAL_SHARE_MSG);
                if (AppConfig.getInstance().checkAppInstalledOrNot("com.facebook.orca") && msg != null) {
                    // Same placeholder and line-break substitution as in the other share listener.
                    String actualMsg = msg.replace(AppConfig.REPLACE_FOOD_NAME_KEY, foodName);
                    actualMsg = actualMsg.replace("\\n", System.getProperty("line.separator") + System.getProperty("line.separator"));
                    ComponentName name = new ComponentName("com.facebook", "com.facebook.orca");
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setPackage("com.facebook.orca");
                    intent.setType("text/plain");
                    intent.setAction(android.content.Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, actualMsg);
                    getActivity().startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "Facebook Messenger is not installed in your device", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Forwards the food's new quantity and the increment flag to the database, together with this
     * fragment's category.
     */
    public void updateOrder(int foodId, int qty, Boolean increment) {
        AppConfig.getDb().updateOrder(foodId, qty, increment, catName);
    }

    /**
     * Binds food rows from the category cursor; width is the target image width and height the
     * largest image height, both converted from dp once at construction.
     */
    class FoodListCursorAdapter extends SimpleCursorAdapter {

        LayoutInflater mInflater = null;
        Context mContext = null;
        int layout;
        AQuery mAquery = null;

        int width = 0;
        int height = 0;

        public FoodListCursorAdapter(Context context,
                                     int layout, Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to);
            mInflater = LayoutInflater.from(context);
            mContext = context;
            this.layout = layout;
            mAquery = new AQuery(context);

            // 330 dp wide and at most 350 dp tall, turned into pixels for this screen by
            // AppConfig.
            width = AppConfig.getPixelsFromDps(mContext, 330);
            height = AppConfig.getPixelsFromDps(mContext, 350);

        }

        /**
         * changeCursor closes the previous cursor, so each call swaps in a fresh query without
         * leaving the old one open.
         */
        public void updateUI() {
            changeCursor(AppConfig.getDb().getAllFoodsByCategory(catName));
            notifyDataSetChanged();
        }

        /**
         * Each inflated row gets its ViewHolder once; bindView reuses it from the tag for every
         * food that row later shows.
         */
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View myView = mInflater.inflate(R.layout.food_list_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(myView);
            myView.setTag(viewHolder);
            return myView;
        }

        public void bindView(View view, Context context, final Cursor cursor) {
            // The default binding fills foodName from fname; the lines below overwrite it in upper
            // case and fill the remaining fields.
            super.bindView(view, context, cursor);


            final ViewHolder viewHolder = (ViewHolder) view.getTag();
            final int foodId = cursor.getInt(cursor.getColumnIndex("fid"));
            viewHolder.foodName.setText(cursor.getString(cursor.getColumnIndex("fname")).toString().toUpperCase());
            viewHolder.foodDesc.setText(cursor.getString(cursor.getColumnIndex("fdesc")).toString());
            viewHolder.foodPrice.setText("₹" + cursor.getString(cursor.getColumnIndex("funitprice")).toString());

            int veg = cursor.getInt(cursor.getColumnIndex("fveg"));
            int vegImageId = getResources().getIdentifier(getActivity().getPackageName() + ":drawable/ic_veg", null, null);
            int nonVegImageId = getResources().getIdentifier(getActivity().getPackageName() + ":drawable/ic_non_veg", null, null);

            viewHolder.foodType.setImageResource(vegImageId);
            if (veg == 1) {
                viewHolder.foodType.setImageResource(vegImageId);
            } else {
                viewHolder.foodType.setImageResource(nonVegImageId);
            }

            // The ordered quantity is read from AppConfig under the food ID as a string, not from
            // the cursor; the fquantity column is the stock that caps it.
            final int qty = AppConfig.getInstance().getQty("" + foodId);
            final int totalQty = cursor.getInt(cursor.getColumnIndex("fquantity"));

            viewHolder.foodQty.setText("" + qty);

            // While the shop is closed the plus and minus buttons are hidden, so quantities cannot
            // be changed from this row.
            if (AppConfig.getInstance().isShopClosed()) {
                viewHolder.plusMinusContainer.setVisibility(View.GONE);
            } else {
                viewHolder.plusMinusContainer.setVisibility(View.VISIBLE);
            }

            final int overlayColor = getActivity().getResources().getColor(R.color.redOverlayColor);
            final int blackTransparent = getActivity().getResources().getColor(R.color.blackTransparent);

            // The overlay takes the red overlay colour when the food has a non-zero quantity and
            // transparent black at zero; both buttons repeat this after each change.
            if (qty != 0) {
                viewHolder.overlayView.setBackgroundColor(overlayColor);
            } else {
                viewHolder.overlayView.setBackgroundColor(blackTransparent);
            }

            if (totalQty == 0) {
                viewHolder.soldoutImg.setVisibility(View.VISIBLE);
            } else {
                viewHolder.soldoutImg.setVisibility(View.GONE);
            }

            // Both share buttons are reset to do nothing on every bind, so a recycled row never
            // shares the food it showed before. The image callback installs the real listeners
            // once the new bitmap arrives, and a failed load leaves them inert.
            viewHolder.fbBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            viewHolder.whatsappBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            final String imageUrl = cursor.getString(cursor.getColumnIndex("fpic")).toString();
            // Loads the fpic URL with memory and file caching; the callback runs when the bitmap
            // is ready or the load has failed.
            mAquery.id(viewHolder.foodImage).image(imageUrl, true, true, 0, 0, new BitmapAjaxCallback() {
                @Override
                public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    // The image failed to load
                    if (bm == null) {
                        return;
                    }

                    float bmHeight = bm.getHeight();
                    float bmWidth = bm.getWidth();
                    float ratio = bmHeight / bmWidth;
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
                    // Worked example: with width 660 px and height 700 px, an image 800 wide by
                    // 600 tall gives ratio 0.75 and 495 px, which is used; one 600 wide by 800
                    // tall gives 880 px, which is capped to 700.
                    float newHeight = width * ratio;

                    int newHeightInt = Math.round(newHeight);

                    // Scale the image to the card width, capped at the maximum height
                    if (height > newHeightInt) {
                        lp.height = newHeightInt;
                    } else {
                        lp.height = height;
                    }
                    iv.setImageBitmap(bm);
                    // The share listeners receive the bitmap just loaded and the upper-case name
                    // already shown in the row.
                    setWhatsappShareListener(viewHolder.whatsappBtn, bm, imageUrl, viewHolder.foodName.getText().toString());
                    setFBShareListener(viewHolder.fbBtn, bm, imageUrl, viewHolder.foodName.getText().toString());
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            viewHolder.plusBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(magnify);
                    // The quantity returned by setQty with true is compared with the stock in
                    // totalQty. Above it, setQty with false steps the count back and a limit toast
                    // is shown; otherwise the overlay, the order, the shown count and the total
                    // cost are updated. Example: with stock 3 and 3 ordered, a tap returns 4,
                    // which is stepped back to 3.
                    int qty = AppConfig.getInstance().setQty("" + foodId, true);
                    if (qty <= totalQty) {
                        if (qty != 0) {
                            viewHolder.overlayView.setBackgroundColor(overlayColor);
                        } else {
                            viewHolder.overlayView.setBackgroundColor(blackTransparent);
                        }
                        // The database receives the resulting quantity, and both buttons pass
                        // false as the increment flag.
                        FoodListFragment.this.updateOrder(foodId, qty, false);
                        viewHolder.foodQty.setText("" + qty);
                        FoodListFragment.this.updateCostCallback.updateCost();
                    } else {
                        AppConfig.getInstance().setQty("" + foodId, false);
                        String msg = AppConfig.getInstance().getDefaults(AppConfig.SETTINGS_QTY_LIMIT_MSG);
                        // The limit message's placeholders are filled with the food name and the
                        // stock count.
                        msg = msg.replace(AppConfig.REPLACE_FOOD_NAME_KEY, viewHolder.foodName.getText());
                        msg = msg.replace(AppConfig.REPLACE_FOOD_QTY_KEY, "" + totalQty);
                        Toast.makeText(FoodListFragment.this.getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            viewHolder.minusBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(magnify);
                    // Lowering skips the stock check; the returned quantity updates the overlay,
                    // the order, the shown count and the cost just as for plus.
                    int qty = AppConfig.getInstance().setQty("" + foodId, false);
                    if (qty != 0) {
                        viewHolder.overlayView.setBackgroundColor(overlayColor);
                    } else {
                        viewHolder.overlayView.setBackgroundColor(blackTransparent);
                    }
                    FoodListFragment.this.updateOrder(foodId, qty, false);
                    viewHolder.foodQty.setText("" + qty);
                    FoodListFragment.this.updateCostCallback.updateCost();
                }
            });
        }

        /**
         * Holds a row's views, looked up once when the row is inflated.
         */
        private class ViewHolder {
            public TextView foodName, foodQty, foodDesc, foodPrice;
            public ImageView foodImage, foodType, soldoutImg;
            public Button minusBtn, plusBtn;
            public TextView overlayView;
            public ImageButton fbBtn, whatsappBtn;
            public RelativeLayout plusMinusContainer;

            ViewHolder(View view) {
                foodName = (TextView) view.findViewById(R.id.foodName);
                foodQty = (TextView) view.findViewById(R.id.foodQty);
                foodDesc = (TextView) view.findViewById(R.id.description);
                foodPrice = (TextView) view.findViewById(R.id.unitPrice);
                foodImage = (ImageView) view.findViewById(R.id.foodImage);
                foodType = (ImageView) view.findViewById(R.id.foodType);
                soldoutImg = (ImageView) view.findViewById(R.id.soldout);
                minusBtn = (Button) view.findViewById(R.id.minusBtn);
                plusBtn = (Button) view.findViewById(R.id.plusBtn);
                overlayView = (TextView) view.findViewById(R.id.overlayView);
                fbBtn = (ImageButton) view.findViewById(R.id.fb);
                whatsappBtn = (ImageButton) view.findViewById(R.id.whatsapp);
                plusMinusContainer = (RelativeLayout) view.findViewById(R.id.plusMinusContainer);
            }
        }
    }
}
