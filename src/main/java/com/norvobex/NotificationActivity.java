/*
 * Shows the notification list under a red action bar whose custom view replaces the default home
 * icon and title. The title reads Notifications, the logo is hidden, and the drawer button shows a
 * back arrow. Both bar buttons play the shared magnify animation: back closes the activity, and
 * the call button asks AppConfig to place a call.
 */
package com.norvobex;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvobex.App.AppConfig;

public class NotificationActivity extends Activity{

    /**
     * Loaded once in onCreate and shared by the back and call listeners.
     */
    Animation magnify;
    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        setContentView(R.layout.notification_list_layout);
        magnify = AnimationUtils.loadAnimation(this, R.anim.magnify);
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.themeRed)));
        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.title_text);
        mTitleTextView.setText("Notifications");
        mTitleTextView.setVisibility(View.VISIBLE);
        ImageView navLogo = (ImageView) mCustomView.findViewById(R.id.navbarLogo);
        navLogo.setVisibility(View.GONE);
        ImageButton drawerBtn = (ImageButton)mCustomView.findViewById(R.id.drawerBtn);
        // The drawable is looked up by name at runtime, and getIdentifier returns 0 when no
        // resource of that name exists.
        int backBtnImg = getResources().getIdentifier(this.getPackageName()
                + ":drawable/ic_go_back", null, null);
        drawerBtn.setImageResource(backBtnImg);
        ImageButton callBtn = (ImageButton)mCustomView.findViewById(R.id.callBtn);
        drawerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(magnify);
                finish();
            }
        });
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppConfig.getInstance().callPhone(NotificationActivity.this);
                view.startAnimation(magnify);
            }
        });
        // The custom view is only drawn once custom display is enabled on the next line; home and
        // title were turned off above so they do not show beside it.
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
    }
}
