/*
 * Shows a stack of status messages in a popup pinned to the top of the screen, at the top edge of
 * the visible frame. Callers set one or many MibevelError entries and then call show. Show
 * inflates one coloured row per entry until a 250 dp height cap is reached, consumes the message
 * list, and schedules cancel after a delay that grows with the popup's height. Tapping the popup,
 * a later show, or the timer all go through cancel, which clears the pending timer and dismisses
 * the window.
 */
package br.com.mibevel.utils.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.utils.ui.R;

import java.util.ArrayList;
import java.util.List;

public class MibevelToastNotification {

    private Context context;
    private List<MibevelError> messages = null;
    private PopupWindow popupWindow = null;

    /**
     * Lower bound, in milliseconds, for the auto-dismiss delay used by show.
     */
    private static final long MINIMUM_TIME = 2000;
    private final Handler handlerCancel = new Handler();
    /**
     * Posted by show and removed by cancel, so each show owns at most one pending dismissal.
     */
    private final Runnable taskCancel = new Runnable() {

        @Override
        public void run() {
            cancel();
        }

    };
    public static final String TYPE_ERROR = "error";
    public static final String TYPE_FATAL = "fatal";
    public static final String TYPE_INFO = "info";
    public static final String TYPE_WARNING = "warning";

    public MibevelToastNotification(Context contextNotification) {
        this.context = contextNotification;
    }

    public void show() {
        if (context == null)
            return;

        if (messages == null || messages.size() <= 0) {
            return;
        }

        // Clears any popup and timer left from an earlier show, so only one window from this
        // instance is visible at a time.
        cancel();
        // The 250 dp cap converted to pixels, e.g. 500 px on a screen with density 2.
        final int maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, context.getResources().getDisplayMetrics());

        final View popupContainer = LayoutInflater.from(context).inflate(R.layout.custom_toast, null, false);
        popupContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout linear = popupContainer.findViewById(R.id.linear);

        popupContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        for (MibevelError error : messages) {
            @SuppressLint("InflateParams") final View popupItem = LayoutInflater.from(context).inflate(R.layout.item_custom_toast, linear, false);
            popupItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView textView = popupItem.findViewById(R.id.text);
            View colorBar = popupItem.findViewById(R.id.color_bar);
            textView.setText(error.getMessage());

            // Fatal and error share the error colour, while a missing or unknown status gets the
            // info colour.
            if (TextUtils.isEmpty(error.getStatus())) {
                colorBar.setBackgroundColor(ContextCompat.getColor(context, R.color.toast_notification_info));
            } else if (error.getStatus().equalsIgnoreCase(TYPE_FATAL)) {
                colorBar.setBackgroundColor(ContextCompat.getColor(context, R.color.toast_notification_error));
            } else if (error.getStatus().equalsIgnoreCase(TYPE_ERROR)) {
                colorBar.setBackgroundColor(ContextCompat.getColor(context, R.color.toast_notification_error));
            } else if (error.getStatus().equalsIgnoreCase(TYPE_WARNING)) {
                colorBar.setBackgroundColor(ContextCompat.getColor(context, R.color.toast_notification_warning));
            } else {
                colorBar.setBackgroundColor(ContextCompat.getColor(context, R.color.toast_notification_info));
            }

            // Measuring with 0 specs (unspecified) gives natural heights, and the container's
            // height already includes the rows added so far.
            popupItem.measure(0, 0);
            popupContainer.measure(0, 0);

            // Stops at the first row that would pass the cap, dropping it and all later messages;
            // an oversized first row leaves the popup with no rows.
            if ((popupItem.getMeasuredHeight() + popupContainer.getMeasuredHeight()) > maxHeight)
                break;

            linear.addView(popupItem);
        }

        // The list is consumed here, so calling show again without setting new messages returns
        // early.
        messages = null;
        popupWindow = new PopupWindow(popupContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
        popupWindow.showAtLocation(popupContainer, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, getPopupWindowTop());

        // The delay is 16 ms per pixel of popup height but never less than 2000 ms; for example,
        // 200 px gives 3200 ms.
        handlerCancel.postDelayed(taskCancel, Math.max(popupContainer.getMeasuredHeight() * 16, MINIMUM_TIME));
    }

    private int getPopupWindowTop() {
        // A non-Activity context has no window to inspect, so the popup sits at the very top.
        if(!(context instanceof Activity)){
            return 0;
        }
        Rect rectangle = new Rect();
        Window window = ((Activity)(context)).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }

    public synchronized void cancel() {
        handlerCancel.removeCallbacks(taskCancel);

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public void setMessages(List<MibevelError> messages) {
        this.messages = messages;
    }

    public void setMessage(MibevelError message) {
        // Replaces any pending list with a one-item list.
        this.messages = new ArrayList<>();
        this.messages.add(message);
    }

    public boolean isShow() {
        return popupWindow != null && popupWindow.isShowing();
    }
}
