/*
 * Judges whether the system notification background is dark by building a throwaway notification
 * titled DUMMY_TITLE, inflating its content view and reading the title text color.
 * isDarkNotificationBar reports dark when that color is not within RGB distance 180 of black.
 * AppCompat activity contexts go straight to inflating the bare layout. Other contexts first apply
 * the RemoteViews and fall back to inflating if that throws. The shared singleton keeps titleColor
 * between calls.
 */
package com.plugin.flutter_notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于判断通知栏颜色
 */
public class NotificationUtil {

    private static NotificationUtil instance;

    private int titleColor;

    private String DUMMY_TITLE = "DUMMY_TITLE";

    public static NotificationUtil getInstance(){
        if(instance == null){
            instance = new NotificationUtil();
        }
        return instance;
    }


    private static final double COLOR_THRESHOLD = 180.0;

    public boolean isDarkNotificationBar(Context context) {
        // Example: a title of 0xFF404040 gives distance sqrt(3·64²) ≈ 110.9, under 180, so the bar
        // is not dark. A white title, or a failure that returns white, means dark.
        return !isColorSimilar(Color.BLACK, getNotificationColor(context));
    }

    private boolean isColorSimilar(int color, int color2) {
        // White counts as not similar without measuring, so the white fallback color always reads
        // as dark.
        if (color2 == Color.WHITE) return false;

        color |= 0xFF000000;
        color2 |= 0xFF000000;

        int r = Color.red(color) - Color.red(color2);
        int g = Color.green(color) - Color.green(color2);
        int b = Color.blue(color) - Color.blue(color2);

        double distance = Math.sqrt(r * r + g * g + b * b);
        return distance < COLOR_THRESHOLD;
    }


    private int getNotificationColor(Context context) {
        if (context instanceof AppCompatActivity) {
            return getNotificationColorCompat(context);
        } else {
            return getNotificationColorCompatInternal(context);
        }
    }

    private int getNotificationColorCompatInternal(Context context) {
        try {
            RemoteViews remoteViews = getNoticeRemoteViews(context);
            // Applying fills in DUMMY_TITLE, so a title view without the standard id can still be
            // found by its text.
            ViewGroup viewGroup = (ViewGroup) remoteViews.apply(context, new FrameLayout(context));
            TextView titleView = viewGroup.findViewById(android.R.id.title);
            if (titleView == null) {
                Filter filter = new Filter() {
                    @Override
                    public void filter(View view) {
                        if (view instanceof TextView) {
                            TextView textView = (TextView) view;
                            if (DUMMY_TITLE.equals(textView.getText().toString())) {
                                titleColor = textView.getCurrentTextColor();
                            }
                        }
                    }
                };

                iteratorView(viewGroup, filter);
                // If no TextView matched, this returns whatever titleColor held from an earlier
                // call, or 0 on the first call. The color 0 is measured as black, so the bar
                // counts as not dark.
                return titleColor;
            } else {
                return titleView.getCurrentTextColor();
            }
        } catch (Exception e) {
            return getNotificationColorCompat(context);
        }
    }

    private int getNotificationColorCompat(Context context) {
        try {
            RemoteViews contentView = getNoticeRemoteViews(context);
            // Inflating the layout id alone leaves the texts unset, so the title is chosen by text
            // size instead of being matched by its text.
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(contentView.getLayoutId(), null);
            TextView titleView = viewGroup.findViewById(android.R.id.title);
            if (titleView == null) {
                final List<TextView> textViewList = new ArrayList<>();
                Filter filter = new Filter() {
                    @Override
                    public void filter(View view) {
                        if (view instanceof TextView) {
                            textViewList.add((TextView) view);
                        }
                    }
                };

                iteratorView(viewGroup, filter);

                // 取字号最大的文本作为标题
                int index = 0;
                // Starts at the lowest int so that any real text size is larger.
                float size = Integer.MIN_VALUE;
                for (int i = 0, len = textViewList.size(); i < len; i++) {
                    TextView textView = textViewList.get(i);
                    float ts = textView.getTextSize();
                    // Strict greater-than keeps the first of equal sizes: sizes 14, 16, 16 pick
                    // index 1. An empty list makes get(0) throw, and the catch turns that into
                    // white.
                    if (ts > size) {
                        size = ts;
                        index = i;
                    }
                }
                return textViewList.get(index).getCurrentTextColor();
            } else {
                return titleView.getCurrentTextColor();
            }
        } catch (Exception e) {
            return Color.WHITE;
        }
    }

    private void iteratorView(View view, Filter filter) {
        if (view == null || filter == null)
            return;

        // Visits each node before its children, depth first, so every descendant view is passed to
        // the filter.
        filter.filter(view);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                iteratorView(viewGroup.getChildAt(i), filter);
            }
        }
    }


    private RemoteViews getNoticeRemoteViews(Context context) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(DUMMY_TITLE);
        RemoteViews contentView;

        // createContentView exists from API 24; older releases take the content view built into
        // the notification. A null view makes the caller's apply or getLayoutId throw, and both
        // callers catch it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentView = builder.createContentView();
        } else {
            Notification notification = builder.getNotification();
            contentView = notification.contentView;
        }
        return contentView;
    }



    private interface Filter {

        void filter(android.view.View view);
    }
}
