/*
 * Checks how an ad module config in JSON becomes a parent bean with child beans, and how the
 * config is cached on external storage with a save time. CONFIG holds one parent and a child array
 * of three items, the middle one empty. The parsing test covers unit conversions, defaults, and
 * values the parent passes down to its children. The cache test reads the written file back
 * through the same parser.
 */
package com.cs.bd.ad.http.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdHttpModuleConfigTest {

	/**
	 * The parent's times are in seconds, so 5 and 12 become 5000 and 12000 ms. The empty child
	 * object is dropped, which leaves two children with sort values 2 and 1.
	 */
	private static final String CONFIG = "{\"p_module\":{\"module_id\":10,\"name\":\"reward\",\"ad_type\":4,"
			+ "\"single_request_overtime\":5,\"flow_request_overtime\":12,\"daily_display_limit\":20,\"custom_field\":3},"
			+ "\"c_module\":[{\"module_id\":12,\"ad_id\":\"b\",\"ad_source\":64,\"sort\":2,\"custom_field2\":\"g1\",\"ad_type\":1},"
			+ "{},{\"module_id\":11,\"ad_id\":\"a\",\"ad_source\":62,\"sort\":1,\"custom_field2\":\"g1\",\"custom_field3\":2}]}";

	@Test
	public void parsesParentAndChildren() throws Exception {
		// 1234 is passed as the virtual module id and reappears on the children.
		BaseModuleDataItemBean parent = BaseModuleDataItemBean.parseMainModuleJsonObject(null, 1234, new JSONObject(CONFIG));
		assertEquals(5000, parent.getSingleOvertime());
		assertEquals(12000, parent.getTimeOut());
		// Neither an interval nor a bidding type is in CONFIG, so 180000 ms and 1 are the defaults
		// the parser supplies.
		assertEquals(180000, parent.getAdInterval());
		assertEquals(1, parent.getBiddingType());
		List<BaseModuleDataItemBean> children = parent.getChildModuleDataItemList();
		assertEquals(2, children.size());
		// Sorting puts sort 1 first, which is the child with ad id "a". Its parent module id is
		// the parent's 10, and it inherits the bidding type.
		Collections.sort(children);
		BaseModuleDataItemBean first = children.get(0);
		assertEquals("a", first.getAdId());
		assertEquals(1234, first.getVirtualModuleId());
		assertEquals(10, first.getParentModuleId());
		assertEquals(1, first.getBiddingType());
		// The second child is judged a video ad, and its daily limit of 20 comes from the parent's
		// daily_display_limit.
		assertTrue(BaseModuleDataItemBean.isVideoAd(children.get(1)));
		assertEquals(20, children.get(1).getDailyLimit());
	}

	@Test
	public void cachesUnderTheModuleIdWithSaveTime() throws Exception {
		JSONObject json = new JSONObject(CONFIG);
		// Saving writes adsdk/cache/1234 under external storage. It also adds saveDataTime to the
		// JSON object passed in, and the test reads that value back from the object.
		assertTrue(BaseModuleDataItemBean.saveAdDataToSdcard(1234, json));
		File file = new File(Environment.getExternalStorageDirectory(), "adsdk/cache/1234");
		String cached = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		BaseModuleDataItemBean bean = BaseModuleDataItemBean.parseMainModuleJsonObject(null, 1234, new JSONObject(cached));
		assertEquals(json.getLong("saveDataTime"), bean.getSaveDataTime());
		// A save time just written is valid, one five hours old is not, and 0 is treated as valid.
		assertTrue(BaseModuleDataItemBean.checkControlInfoValid(bean.getSaveDataTime()));
		assertFalse(BaseModuleDataItemBean.checkControlInfoValid(System.currentTimeMillis() - 5 * 3600 * 1000L));
		assertTrue(BaseModuleDataItemBean.checkControlInfoValid(0));
	}
}
