/*
 * Checks the recharge and consumption record screens. With a seeded account saved as the current
 * user, each list must show ten rows, then exactly two more once the list is scrolled to its end,
 * with rows read through the list's own adapter. With a fresh account, each screen must show its
 * empty-records text and hide the list.
 */
package com.veltania.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltania.Backend;
import com.veltania.sdk.activity.YWCustomActivity;
import com.veltania.sdk.activity.YWRechargeActivity;
import com.veltania.sdk.base.BaseActivity;
import com.veltania.sdk.bean.PD_User;
import com.veltania.sdk.util.Infos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	/**
	 * Asks the adapter for a fresh row view with no recycled view, then joins its two text views
	 * with a space, time first, message second.
	 */
	static String row(ListView list, int position) {
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(v.getResources().getIdentifier("textView1", "id", "com.veltania"))).getText()
				+ " " + ((TextView) v.findViewById(v.getResources().getIdentifier("textView2", "id", "com.veltania"))).getText();
	}

	/** The first page, then the next, once, when the list stops at its end twice. */
	static ListView pages(BaseActivity a) throws Exception {
		ListView list = a.findViewById(a.getResId("list"));
		// The first page holds ten rows; selecting index 9 brings the last row on screen, which
		// the scroll listener needs to see before it loads more.
		Backend.waitFor(() -> list.getAdapter().getCount() == 10);
		list.setSelection(9);
		Backend.waitFor(() -> list.getLastVisiblePosition() == 9);
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// The idle event is sent twice; if the second one also requested a page, the count would
		// pass 12 and the exact check below would fail.
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // while that page loads
		Backend.waitFor(() -> list.getAdapter().getCount() >= 12);
		// settle waits until every AQuery request and posted reply is done, so a duplicate page
		// would already be counted.
		Screen.settle();
		assertEquals(12, list.getAdapter().getCount());
		return list;
	}

	@Test
	public void theSeededUsersRecordsArePaged() throws Exception {
		// The seeded user is stored through saveUser instead of a sign-in, so the screens take its
		// userkey from Infos.
		PD_User demo = new PD_User();
		demo.setSign("sign-vtdemo");
		demo.setUserkey("key-vtdemo");
		demo.setNickname("演示玩家");
		demo.setAccount("vtdemo");
		Infos.getInstance().saveUser(RuntimeEnvironment.getApplication(), demo);

		ListView recharges = pages(Robolectric.buildActivity(YWRechargeActivity.class).setup().get());
		assertEquals("2025-01-28 10:00:00 演示玩家,您已成功充值6元.", row(recharges, 0));
		assertEquals("2025-01-17 10:00:00 演示玩家,您已成功充值72元.", row(recharges, 11));
		ListView customs = pages(Robolectric.buildActivity(YWCustomActivity.class).setup().get());
		assertEquals("2025-01-28 10:00:00 演示玩家,您已成功消费6鱼丸.", row(customs, 0));
		assertEquals("2025-01-17 10:00:00 演示玩家,您已成功消费72鱼丸.", row(customs, 11));
	}

	@Test
	public void noRecordsSaySo() throws Exception {
		AccountSteps.signUp("t" + System.nanoTime() % 1000000000, "abc123");
		BaseActivity[] screens = { Robolectric.buildActivity(YWRechargeActivity.class).setup().get(),
				Robolectric.buildActivity(YWCustomActivity.class).setup().get() };
		String[] texts = { "暂无充值记录", "暂无消费记录" };
		for (int i = 0; i < 2; i++) {
			TextView empty = screens[i].findViewById(screens[i].getResId("list_null"));
			// The empty text becomes visible only after the request answers, hence the wait.
			Backend.waitFor(() -> empty.getVisibility() == View.VISIBLE);
			assertEquals(texts[i], empty.getText().toString());
			assertEquals(View.GONE, screens[i].findViewById(screens[i].getResId("list")).getVisibility());
		}
	}
}
