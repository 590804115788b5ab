/*
 * Hosts the menu as swipeable category tabs: a ViewPager fed from AppConfig's daily menu, with a
 * SlidingTabLayout strip above it. Each page is a FoodListFragment given its index, category name
 * and an UpdateCostInterface callback. That callback re-reads the order total from the local
 * database and shows the bottom bar only while quantity is above zero. onResume shows a
 * closed-shop banner when AppConfig reports the shop closed. The continue button routes a first
 * order to user-detail entry and any later order to order review.
 */
package com.norvobex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvobex.App.AppConfig;
import com.norvobex.Interface.TabClickCallback;
import com.norvobex.Interface.UpdateCostInterface;
import com.norvobex.view.SlidingTabLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class TabFragment extends Fragment {

    ViewPager mViewPager;
    SlidingTabLayout mSlidingTabLayout;
    Animation magnify;
    static final String LOG_TAG = "TabFragment";
    RelativeLayout bottomLayout, messageLayout;
    Button continueBtn;
    MyFragmentsPagerAdapter myFragmentsPagerAdapter;
    TextView costTxt, qtyTxt, messageTitle, messageSubTitle;
        /**
         * Replaced on each prepareCallback call; a page keeps whichever instance was current when
         * getItem built it.
         */
        public UpdateCostInterface updateCostInterface = null;
    /**
     * Before the fragment is attached, getActivity returns null, so this starts null until
     * onViewCreated assigns it.
     */
    Context context = this.getActivity();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Not attached to the container, because the fragment manager adds the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_tabbed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        magnify = AnimationUtils.loadAnimation(getActivity(), R.anim.magnify);
        context = getActivity();
        // Uses the child manager because the pages are fragments nested inside this one.
        myFragmentsPagerAdapter = new MyFragmentsPagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        mViewPager.setAdapter(myFragmentsPagerAdapter);
        mViewPager.setOnPageChangeListener(
                new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // instantiateItem hands back the fragment the pager already holds for the page.
                        FoodListFragment fragment = (FoodListFragment) myFragmentsPagerAdapter.instantiateItem(mViewPager, position);
                        // The cast holds because getItem only ever builds FoodListFragment pages.
                        if (fragment != null) {
                            fragment.fragmentBecameVisible();
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        // Called after setAdapter, so the strip is built against a pager that already has its
        // pages.
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setTabsBackgroundColor(getResources().getColor(R.color.themeWhite));
        mSlidingTabLayout.setTabClickCallback(new TabClickCallback() {
            @Override
            public void tabClicked(int tabIndex) {
                Log.d("Clicked", "JOLLY--" + tabIndex);
                myFragmentsPagerAdapter.getItem(tabIndex);
            }
        });
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {


                // The same red indicator and white divider are used for every tab position.
                return getResources().getColor(R.color.themeRed);

            }

            @Override
            public int getDividerColor(int position) {
                return getResources().getColor(R.color.themeWhite);
            }
        });
        bottomLayout = (RelativeLayout) view.findViewById(R.id.bottomLayout);
        // Both the bottom bar and the banner stay hidden until updateBottomCost or
        // updateMessageLayout decides otherwise.
        bottomLayout.setVisibility(View.GONE);
        messageLayout = (RelativeLayout)view.findViewById(R.id.messageLayout);
        messageLayout.setVisibility(View.GONE);
        messageTitle = (TextView)view.findViewById(R.id.messageTitle);
        messageSubTitle = (TextView)view.findViewById(R.id.messageSubTitle);
        continueBtn = (Button) view.findViewById(R.id.continueBtn);
        continueBtn.setOnClickListener(new ContinueBtnClickedListener());
        // Creates the callback handed to each page that getItem builds.
        prepareCallback();
        // updateBottomCost checks only bottomLayout, so these two must also be set before any
        // callback can fire.
        costTxt = (TextView) view.findViewById(R.id.totalCost);
        qtyTxt = (TextView) view.findViewById(R.id.totalQty);

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(LOG_TAG, "OnResume");
        AppConfig.getDb().showAllTables();
        // Checked on every resume, so the banner follows the shop's current open or closed state.
        if(AppConfig.getInstance().isShopClosed()){
            updateMessageLayout(true, "We are closed now.", AppConfig.getInstance().getShopClosedMessage());
        }else{
            updateMessageLayout(false, null, null);
        }

    }

    /**
     * Rebuilds the cost callback and bottom bar, then sets the adapter again so the pager drops
     * its pages and asks getItem for new ones carrying the new callback.
     */
    public void refreshFragments(){
        prepareCallback();
        updateBottomCost();
        // Null until onViewCreated has run, in which case only the callback and cost are
        // refreshed.
        if(myFragmentsPagerAdapter!=null){
            myFragmentsPagerAdapter.notifyDataSetChanged();
            mSlidingTabLayout.setViewPager(mViewPager);
            mViewPager.setAdapter(myFragmentsPagerAdapter);
        }
    }

    public void prepareCallback(){
        updateCostInterface = new UpdateCostInterface() {
            @Override
            public void updateCost() {
                updateBottomCost();
            }
        };
    }

    /**
     * Page count and titles are read live from AppConfig's menu response, so a changed menu shows
     * after notifyDataSetChanged. getItem builds a new page on every call.
     */
    public class MyFragmentsPagerAdapter extends FragmentStatePagerAdapter {

        public MyFragmentsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // For example, position 2 takes the category name of the third daily menu entry.
            String catName = AppConfig.getInstance().getMenuResponse().getDailyMenuAtIndex(position).getCatName();
            FoodListFragment f = new FoodListFragment();
            f.setValues(context,position,catName, updateCostInterface);
            return f;
        }

        @Override
        public int getCount() {
            return AppConfig.getInstance().getMenuResponse().getDailyMenu().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return AppConfig.getInstance().getMenuResponse().getDailyMenuAtIndex(position).getCatName();
        }
    }

    /**
     * Reads qty and total from the database order total. For example, qty 3 and total 450 shows
     * the bar with the currency symbol, 450 and 3. With qty 0 the bar is hidden, but the texts are
     * still written. A missing key throws JSONException, which is printed and leaves the texts
     * unchanged.
     */
    public void updateBottomCost(){
        if(bottomLayout!=null) {
            JSONObject costAndQty = AppConfig.getDb().getOrderTotal();
            try {
                int qty = costAndQty.getInt("qty");
                int cost = costAndQty.getInt("total");
                if (qty > 0) {
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }

                // The cost is an int, so it is shown with no decimal part.
                costTxt.setText(AppConfig.getInstance().getINRSymbol() + cost);
                qtyTxt.setText("" + qty);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void updateMessageLayout(boolean show, String title, String subTitle){
        if(messageLayout!=null) {
            if (show) {
                messageLayout.setVisibility(View.VISIBLE);
                messageTitle.setText(title);
                messageSubTitle.setText(subTitle);
            } else {
                messageLayout.setVisibility(View.GONE);
            }
        }else{
            onCreate(null);
        }
    }



    class ContinueBtnClickedListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            Log.d("FIRST TIME", "FIRST TIME ="+ ((AppConfig.getInstance().isFirstTimeOrder()) ? "YES" : "NO"));
            // The order time is recorded before branching, so both destinations start with it set.
            AppConfig.getInstance().setOrderTime();
                    /* Check if it is user's first time or later*/
            if(AppConfig.getInstance().isFirstTimeOrder()){
                /* First order: ask for the user's details */
                Intent intent = new Intent(getActivity(), EnterUserInfoActivity.class);
                intent.putExtra("goback", false);
                startActivity(intent);
            }else{
                /* Returning user: go straight to the order review */
                Intent intent = new Intent(getActivity(), ReviewOrderActivity.class);
                startActivity(intent);
            }
        }
    }
}
