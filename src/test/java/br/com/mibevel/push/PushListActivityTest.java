/*
 * Robolectric tests of PushListActivity, which lists notifications stored through
 * OneSignal.notificationReceived. Pushes are stored before the activity starts, then its
 * RecyclerView rows are read directly. A tap on a row follows that push's Redirect, and the share
 * button starts a chooser wrapping a send intent built from the row's title and message.
 */
package br.com.mibevel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.push.OneSignal;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.push.presentation.list.PushListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushListActivityTest {

    private PushListActivity start() {
        PushListActivity activity = Robolectric.buildActivity(PushListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.push_list_list);
        // Measuring and laying out in a 1000 by 10000 box makes the RecyclerView bind a child for
        // each stored push, so getChildCount and getChildAt see every row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void storedPushesAreListedNewestFirst() {
        // Stored First then Second; the list shows Second at the top.
        OneSignal.notificationReceived(RuntimeEnvironment.getApplication(), "First", "old news", null);
        OneSignal.notificationReceived(RuntimeEnvironment.getApplication(), "Second", "new news", new Redirect(18));
        PushListActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.push_list_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.push_list_placeholder).getVisibility());
        // Two pushes give two rows, with the newer one at index 0.
        assertEquals(2, list.getChildCount());
        assertEquals("Second", text(list.getChildAt(0), R.id.push_item_title));
        assertEquals("new news", text(list.getChildAt(0), R.id.push_item_message));
        assertEquals("First", text(list.getChildAt(1), R.id.push_item_title));
    }

    @Test
    public void noPushShowsThePlaceholder() {
        PushListActivity activity = start();
        // With nothing stored the list is hidden and the placeholder shown instead.
        assertEquals(View.GONE, activity.findViewById(R.id.push_list_list).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.push_list_placeholder).getVisibility());
    }

    @Test
    public void clickFollowsThePushRedirectAndShareUsesAChooser() {
        OneSignal.notificationReceived(RuntimeEnvironment.getApplication(), "Profile", "not held", new Redirect(10));
        OneSignal.notificationReceived(RuntimeEnvironment.getApplication(), "Messages", "held", new Redirect(18));
        PushListActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.push_list_list);

        // Row 0 is the newer "Messages", whose Redirect(18) opens PushListActivity; row 1,
        // "Profile" with Redirect(10), starts nothing.
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PushListActivity.class.getName(), opened.getComponent().getClassName());
        list.getChildAt(1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Share takes its subject and text from the push on that row, here "Profile" and "not
        // held".
        list.getChildAt(1).findViewById(R.id.push_item_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.label_share_with), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Profile", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("not held", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
