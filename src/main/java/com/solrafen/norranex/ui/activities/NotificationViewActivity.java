package com.solrafen.norranex.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norranex_corp.my_pdf_forms_manager.R;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Shows a regular push opened from its notification: the source app's name, the message, the
 * image (when the push has one) and the link (when it has one).
 */
public class NotificationViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_view);
        // A missing extras bundle becomes an empty one, so each read below gets its default
        // instead of throwing.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // RegularPush puts "app_id" as a long.
        Timber.d("Notification " + extras.getString("notificationId") + " of app " + extras.getLong("app_id"));

        ((TextView) findViewById(R.id.notification_app_name)).setText(extras.getString("app_name", ""));
        ((TextView) findViewById(R.id.notification_message)).setText(extras.getString("message", ""));

        String imageUrl = extras.getString("image_url", "");
        // The image view is made visible and loaded only for a non-blank URL. Glide loads the
        // image into it asynchronously.
        if (StringUtils.isNotBlank(imageUrl)) {
            ImageView imageView = findViewById(R.id.notification_image);
            imageView.setVisibility(View.VISIBLE);
            Glide.with(this).load(imageUrl).into(imageView);
        }
        String webLink = extras.getString("web_link", "");
        // The link is shown, as plain text, only when it is non-blank.
        if (StringUtils.isNotBlank(webLink)) {
            TextView linkView = findViewById(R.id.notification_link);
            linkView.setVisibility(View.VISIBLE);
            linkView.setText(webLink);
        }
    }
}
