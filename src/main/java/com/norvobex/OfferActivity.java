/*
 * Shows the offer layout in a window with no title bar, with a single close button that plays the
 * magnify animation and finishes the activity.
 */
package com.norvobex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

public class OfferActivity extends Activity {
    Animation magnify;
    ImageButton closeBtn;
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.offer_activity);
        magnify = AnimationUtils.loadAnimation(this, R.anim.magnify);
        closeBtn = (ImageButton)findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(magnify);
                finish();
            }
        });
    }
}
