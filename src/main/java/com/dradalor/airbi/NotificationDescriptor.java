package com.dradalor.airbi;

import android.content.Intent;

/**
 * What the service shows in its ongoing notification and what a tap on it opens.
 */
public class NotificationDescriptor {

    private Intent intent;
    private String title;
    private String text;
    private int imageResourceId;

    public NotificationDescriptor(Intent intent, String title, String text, int imageResourceId) {
        this.intent = intent;
        this.title = title;
        this.text = text;
        this.imageResourceId = imageResourceId;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }
}
