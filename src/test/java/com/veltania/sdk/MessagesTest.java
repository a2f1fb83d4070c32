/*
 * Checks the message list and detail screens. Unread rows are tinted, and opening a message marks
 * it read both in Infos and on the server. The detail text's span either copies a code or opens a
 * link. open taps a row through an Instrumentation monitor that captures the started intent and
 * rebuilds it from a Parcel, so the detail screen gets the intent as it would after parceling.
 * Paging goes through RecordsTest.pages, and the empty screen is checked with a signed-out user.
 */
package com.veltania.sdk;

import static com.veltania.sdk.AccountSteps.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.veltania.Backend;
import com.veltania.sdk.activity.YWMsgActivity;
import com.veltania.sdk.activity.YWMsgDetailActivity;
import com.veltania.sdk.bean.PD_User;
import com.veltania.sdk.util.Infos;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	static int rowColour(ListView list, int position) {
		// Builds a new row view from the adapter and reads its background colour, so the result
		// reflects the adapter's current data rather than a view already on screen.
		return ((ColorDrawable) list.getAdapter().getView(position, null, list).getBackground()).getColor();
	}

	/** Taps a row and opens the detail screen with the intent as the system carries it: parceled when started. */
	static YWMsgDetailActivity open(ListView list, int position) {
		Intent[] carried = { null };
		Instrumentation.ActivityMonitor m = new Instrumentation.ActivityMonitor() {
			@Override
			public Instrumentation.ActivityResult onStartActivity(Intent intent) {
				// Writes the intent to a Parcel and reads it back, giving a copy built only from
				// its parceled form.
				Parcel p = Parcel.obtain();
				intent.writeToParcel(p, 0);
				p.setDataPosition(0);
				carried[0] = Intent.CREATOR.createFromParcel(p);
				p.recycle();
				// Returning null lets the start go ahead normally; the captured copy is what the
				// detail screen is built from.
				return null;
			}
		};
		InstrumentationRegistry.getInstrumentation().addMonitor(m);
		// The activity must start during this click. Otherwise carried[0] stays null and the
		// detail screen is built without an intent.
		list.performItemClick(null, position, position);
		InstrumentationRegistry.getInstrumentation().removeMonitor(m);
		return Robolectric.buildActivity(YWMsgDetailActivity.class, carried[0]).setup().get();
	}

	static void clickSpan(TextView t) {
		Spanned s = (Spanned) t.getText();
		// Only the first clickable span in the text is clicked.
		s.getSpans(0, s.length(), ClickableSpan.class)[0].onClick(t);
	}

	@Test
	public void aTappedMessageOpensIsMarkedReadAndItsCodeAndLinkWork() throws Exception {
		PD_User u = AccountSteps.signUp("t" + System.nanoTime() % 1000000000, "abc123");
		YWMsgActivity a = Robolectric.buildActivity(YWMsgActivity.class).setup().get();
		ListView list = a.findViewById(a.getResId("list"));
		// Ten rows make a full first page, and the user's noreadcount says three of them are
		// unread.
		Backend.waitFor(() -> list.getAdapter().getCount() == 10);
		assertEquals(3, Infos.getInstance().getUser().getNoreadcount());
		int unread = a.getResources().getColor(a.getResColor("gray_bg"));
		int read = a.getResources().getColor(a.getResColor("white"));
		assertEquals(unread, rowColour(list, 0));
		assertEquals(read, rowColour(list, 5));

		YWMsgDetailActivity d = open(list, 0);
		// Opening a message marks it read. This lowers the local count to 2, recolours row 0 and
		// is stored on the server.
		Backend.waitFor(() -> Infos.getInstance().getUser().getNoreadcount() == 2);
		assertEquals(read, rowColour(list, 0));
		assertEquals(2, new JSONObject(Backend.call("/user/info.json?userkey=" + u.getUserkey())).getInt("noreadcount"));
		TextView content = d.findViewById(d.getResId("textView2"));
		// The code is the text between << and >>; the regex keeps that group, so "Use <<ABC>> now"
		// gives "ABC".
		String code = content.getText().toString().replaceAll(".*<<(.*)>>.*", "$1");
		clickSpan(content);
		ClipboardManager clip = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, clip.getText().toString());
		assertEquals(code + "已复制至剪贴板", lastToast());

		// Row 1's span is a link, opened by an ACTION_VIEW intent with the page URL as its data.
		YWMsgDetailActivity link = open(list, 1);
		clickSpan(link.findViewById(link.getResId("textView2")));
		Intent view = shadowOf(link).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://sdk-api.example/page/news.html", view.getDataString());
	}

	@Test
	public void theNextPageLoadsAtTheEndAndNoMessagesSaySo() throws Exception {
		AccountSteps.signUp("t" + System.nanoTime() % 1000000000, "abc123");
		YWMsgActivity a = Robolectric.buildActivity(YWMsgActivity.class).setup().get();
		RecordsTest.pages(a);

		Infos.getInstance().cleanUser();
		// Without a signed-in user the screen asks for sign-in, hides the list and shows the
		// empty-text view.
		YWMsgActivity none = Robolectric.buildActivity(YWMsgActivity.class).setup().get();
		TextView empty = none.findViewById(none.getResId("list_null"));
		Backend.waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("暂无消息", empty.getText().toString());
		assertEquals(View.GONE, none.findViewById(none.getResId("list")).getVisibility());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}
}
