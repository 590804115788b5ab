/*
 * Reads the share message and image URL from the stored defaults through AppConfig. The image is
 * fetched with AQuery. Its bitmap is kept in a field, because the WhatsApp share has to write it
 * to the media store. Both share buttons send the same message through shareIntent. Only the
 * WhatsApp share attaches the image.
 */
package com.norvobex;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.norvobex.App.AppConfig;

/**
 * Shows the "tell a friend" image and message from the settings, with buttons that share them on
 * WhatsApp and Messenger the way the review screen does.
 */
public class TellAFriendActivity extends Activity {
    Animation magnify;
    /**
     * The text after line-break replacement, used both on screen and as EXTRA_TEXT in every share.
     */
    String message;
    /**
     * Null until the image callback runs; the WhatsApp share reads it from here.
     */
    Bitmap bitmap;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.tell_a_friend);
        magnify = AnimationUtils.loadAnimation(this, R.anim.magnify);

        // Each literal backslash-n in the setting becomes a blank line, on screen and in the shares.
        String setting = AppConfig.getInstance().getDefaults(AppConfig.SETTINGS_TELL_A_FRIEND_MSG);
        // A missing setting gives an empty message rather than null.
        message = setting == null ? "" : setting.replace("\\n", System.getProperty("line.separator") + System.getProperty("line.separator"));
        ((TextView) findViewById(R.id.message)).setText(message);
        String imgUrl = AppConfig.getInstance().getDefaults(AppConfig.SETTINGS_TELL_A_FRIEND_IMG);
        // With no URL setting, no image is requested and bitmap stays null.
        if (imgUrl != null) {
            // The two true flags turn on AQuery's memory and file caches for this URL.
            new AQuery(this).id(R.id.shareImg).image(imgUrl, true, true, 0, 0,
                    new BitmapAjaxCallback() {
                        public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                            // A custom callback replaces AQuery's own image setting, so it sets
                            // the view itself as well as keeping the bitmap.
                            iv.setImageBitmap(bm);
                            bitmap = bm;
                        }
                    });
        }

        findViewById(R.id.whatsappButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(magnify);
                try {
                    // The image goes to the media store so it can be shared by content URI.
                    String pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null);
                    Intent intent = shareIntent("image/jpeg");
                    // The explicit component opens that app's contact picker directly; if it is
                    // not installed, startActivity throws and the catch below only logs.
                    intent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker"));
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(pathofBmp));
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("ERROR", "TellAFriend WhatsApp " + e.toString());
                }
            }
        });
        findViewById(R.id.fbButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(magnify);
                Intent intent = shareIntent("text/plain");
                // Limits the chooser to that one package; this share carries text only, no image.
                intent.setPackage("com.facebook.orca");
                startActivity(intent);
            }
        });

        AppConfig.getInstance().setUpBackActionBar(this, "Tell a Friend", magnify);
    }

    /**
     * Both buttons share this base: ACTION_SEND with the message as EXTRA_TEXT and the given MIME
     * type.
     */
    Intent shareIntent(String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }
}
