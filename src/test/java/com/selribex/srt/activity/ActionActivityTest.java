package com.selribex.srt.activity;

import static com.selribex.srt.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.selribex.srt.Phone;
import com.selribex.srt.R;
import com.selribex.srt.model.Vdata;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Job 14: the events of an area or all events, pull to refresh, and a tap to the event. */
@RunWith(RobolectricTestRunner.class)
public class ActionActivityTest {
	@Before
	public void setUp() throws Exception {
		Phone.setUp();
	}

	/** The titles the list shows, once it is loaded. */
	private static List<String> rows(ListView list) {
		waitFor(() -> list.getAdapter() != null);
		List<String> titles = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			titles.add(((TextView) a.getView(i, null, list).findViewById(R.id.item_action_txt_title)).getText().toString());
		}
		return titles;
	}

	@Test
	public void areaEventsRefreshAndOpenOne() {
		ActionActivity action = Phone.launch(ActionActivity.class, new Intent().putExtra("AREA_ID", 1L).putExtra("AREA_CN", "西湖景区"));
		ListView list = action.findViewById(R.id.action_listview);
		assertEquals(List.of("西湖景区体验票"), rows(list));
		SwipeRefreshLayout pull = action.findViewById(R.id.action_refresh);
		ListAdapter before = list.getAdapter();
		Phone.pull(pull);
		waitFor(() -> list.getAdapter() != before);
		assertFalse(pull.isRefreshing());
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		Intent goods = Phone.next(action, GoodsActivity.class).getIntent();
		assertEquals("3", goods.getStringExtra(GoodsActivity.INTENT_GOODID));
		assertEquals("http://www.service.example/app/index.php/Home/goods/index/goods_id/3", goods.getStringExtra(GoodsActivity.INTENT_GOODSURL));
	}

	/** A failed load or pull to refresh stops the spinner and says so. */
	@Test
	public void failedRefreshStopsSpinner() {
		Phone.down("Goodsv3/getList");
		ActionActivity action = Phone.launch(ActionActivity.class, new Intent().putExtra("AREA_ID", 1L).putExtra("AREA_CN", "西湖景区"));
		waitFor(() -> "请重试".equals(Phone.message(action)));
		SwipeRefreshLayout pull = action.findViewById(R.id.action_refresh);
		Phone.pull(pull);
		waitFor(() -> !pull.isRefreshing());
	}

	/** With no vdata yet, the base class and the screen both show the loading dialog: once both answers are in, none stays. */
	@Test
	public void withoutAreaListsAllEvents() {
		Vdata.getInstance().setVdata("");
		ActionActivity action = Phone.launch(ActionActivity.class, new Intent().putExtra("AREA_CN", "赛事活动"));
		assertEquals(List.of("西湖定向赛", "滨江夜跑赛"), rows(action.findViewById(R.id.action_listview)));
		waitFor(() -> !"".equals(Vdata.getInstance().getVdata()));
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
	}

	/** Closed while loading: its loading dialog and countdown go with it. */
	@Test
	public void closedWhileLoadingLeavesNoDialog() {
		ActivityController<ActionActivity> c = Robolectric.buildActivity(ActionActivity.class, new Intent().putExtra("AREA_CN", "赛事活动")).setup();
		c.pause().stop().destroy();
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
		assertNull(ReflectionHelpers.getField(c.get(), "basetimer"));
	}
}
