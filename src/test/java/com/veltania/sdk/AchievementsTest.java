/*
 * Robolectric tests for the achievements list and the honours grid. Each test calls
 * Screen.signInFresh with a backend path, starts the activity, and polls the main looper until the
 * adapter appears. It then checks header texts, row contents and icon colour. Unfinished entries
 * must show grey icons and finished ones must not, judged by one sampled pixel.
 */
package com.veltania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.veltania.sdk.Screen.signInFresh;
import static com.veltania.sdk.Screen.text;
import static com.veltania.sdk.Screen.view;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.veltania.Backend;
import com.veltania.sdk.activity.YWChengjiuActivity;
import com.veltania.sdk.activity.YWRongyuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

	private static Bitmap icon(View root, String id) {
		// Finds an ImageView by resource id name and casts its drawable, so the icon must be a
		// BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) view(root, id)).getDrawable()).getBitmap();
	}

	private static boolean grey(Bitmap b) {
		// Samples the pixel at (8, 8): grey means red, green and blue are equal, which is what a
		// saturation-0 colour filter produces.
		int c = b.getPixel(8, 8);
		return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
	}

	@Test
	public void achievementsShowTotalsAndEachRowWithGreyIconsForUnfinished() throws Exception {
		signInFresh("/honor/exec.json?id=2");
		YWChengjiuActivity a = Robolectric.buildActivity(YWChengjiuActivity.class).setup().get();
		// A non-null adapter is the signal that the list reply has arrived and been bound.
		Backend.waitFor(() -> a.listview.getAdapter() != null);

		View root = a.getWindow().getDecorView();
		assertEquals("成就完成度：20%", text(root, "tv_chengjiu_finish"));
		assertEquals("成就点数：    20", text(root, "tv_chengjiu_all"));
		assertEquals("小有名气", text(root, "tv_nowchengjiu"));
		assertEquals(5, a.listview.getAdapter().getCount());
		View row0 = a.listview.getAdapter().getView(0, null, a.listview);
		View row1 = a.listview.getAdapter().getView(1, null, a.listview);
		assertEquals("完成首次登录", text(row0, "textview_dec"));
		assertEquals("奖励：10点成就", text(row0, "textview_get"));
		// Row 0 has an empty status and a grey icon; row 1 reads 已完成, and its icon pixel must
		// equal the exact colour given, which also rules out greying.
		assertEquals("", text(row0, "tv_status"));
		assertTrue(grey(icon(row0, "iv_chengjiu_icon")));
		assertEquals("已完成", text(row1, "tv_status"));
		assertEquals(Color.rgb(0x33, 0x66, 0xcc), icon(row1, "iv_chengjiu_icon").getPixel(8, 8));
	}

	@Test
	public void honoursWallShowsEachHonourAndATapOpensItsDetail() throws Exception {
		signInFresh("/achieve/exec.json?id=1");
		YWRongyuActivity a = Robolectric.buildActivity(YWRongyuActivity.class).setup().get();
		GridView grid = view(a.getWindow().getDecorView(), "gridview");
		// The grid is looked up once, and waitFor polls until its adapter has been set from the
		// reply.
		Backend.waitFor(() -> grid.getAdapter() != null);

		View root = a.getWindow().getDecorView();
		assertEquals("荣誉完成度：25%", text(root, "tv_rongyu_finish"));
		assertEquals("荣誉点数：    10", text(root, "tv_rongyu_all"));
		assertEquals("小有名气", text(root, "tv_nowchengwei"));
		assertEquals(4, grid.getAdapter().getCount());
		// Entry 0 is expected to be finished with a coloured icon, and entry 2 unfinished with a
		// grey one.
		View done = grid.getAdapter().getView(0, null, grid), open = grid.getAdapter().getView(2, null, grid);
		assertEquals("击败第一个首领", text(done, "iv_tv_text"));
		assertFalse(grey(icon(done, "iv_gridview_icon")));
		assertTrue(grey(icon(open, "iv_gridview_icon")));

		// Position and id are both 2; the dialog this click opens is fetched with
		// ShadowDialog.getLatestDialog.
		grid.performItemClick(open, 2, 2);
		Dialog dlg = ShadowDialog.getLatestDialog();
		View d = dlg.getWindow().getDecorView();
		assertEquals("富甲一方", text(d, "tv_title"));
		assertEquals("累计获得百万金币", text(d, "tv_item_dec"));
		assertEquals("1", text(d, "textviwe_gridview_num"));
		ImageView iv = view(d, "iv_icon");
		// The dialog icon loads asynchronously, so the test waits for a drawable; it must be in
		// colour even though the grid shows the same entry grey.
		Backend.waitFor(() -> iv.getDrawable() != null);
		assertFalse(grey(((BitmapDrawable) iv.getDrawable()).getBitmap()));
	}
}
