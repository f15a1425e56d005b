/*
 * Runs the full VIP purchase with a shadow of the Alipay PayTask that answers every payV2 call as
 * paid, so the order flow can reach its success screen. The @Config on the class applies this
 * shadow only to tests in this class. Navigation uses the static helpers of Me2Test, and the
 * store's user, orders and VIP logs are checked afterwards.
 */
package com.zallelin;

import static com.zallelin.Me2Test.click;
import static com.zallelin.Me2Test.last;
import static com.zallelin.Me2Test.meTab;
import static com.zallelin.Me2Test.open;
import static com.zallelin.Me2Test.start;
import static com.zallelin.Me2Test.text;
import static com.zallelin.Me2Test.toast;
import static com.zallelin.Me2Test.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import stubserver.Store;

/**
 * The success path of a payment: only here, in test code, is the Alipay stand-in replaced
 * by a cashier whose buyer pays.
 */
@Config(shadows = Me2PayTest.PaidPayTask.class)
public class Me2PayTest extends AppTest {

	/** The Alipay cashier as if the buyer paid the order in full: Alipay's success answer for it. */
	@Implements(PayTask.class)
	public static class PaidPayTask {
		@Implementation
		public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) throws Exception {
			// The regex keeps the value of biz_content, up to the next &, and URL-decodes it.
			// Without a biz_content parameter the string is left whole, and the JSONObject below
			// throws unless that text happens to be a JSON object.
			String biz = URLDecoder.decode(orderInfo.replaceAll(".*biz_content=([^&]*).*", "$1"), "UTF-8");
			JSONObject order = new JSONObject(biz);
			// The answer echoes the order's out_trade_no and total_amount, so an order of 196.00
			// is reported as paid at 196.00.
			JSONObject response = Store.obj("code", "10000", "msg", "Success", "trade_no", "2017000000000001",
					"out_trade_no", order.getString("out_trade_no"), "total_amount", order.getString("total_amount"));
			Map<String, String> result = new HashMap<String, String>();
			// resultStatus 9000 marks a successful payment. The result field carries the response
			// object and a sign as JSON text.
			result.put("resultStatus", "9000");
			result.put("result", Store.obj("alipay_trade_app_pay_response", response, "sign", "test").toString());
			return result;
		}
	}

	/** A paid Alipay order for two years of V1 opens VIP, which step three shows. */
	@Test
	public void paidOrderOpensVip() throws Exception {
		Activity home = meTab("2");
		Activity open = open(home, R.id.tv_vip_open);
		// The sale price shows only after the screen has loaded, hence the wait.
		waitFor(() -> "98".equals(text(open, R.id.tv_price_sale1)));
		Activity first = open(open, R.id.bn_vip_a);
		// bn_add raises the term from one year to two.
		click(first, R.id.bn_add);
		Calendar end = Calendar.getInstance();
		end.add(Calendar.YEAR, 2);
		// The expected end date is today plus two years, formatted yyyy-MM-dd as the screen shows
		// it.
		String endDate = new SimpleDateFormat("yyyy-MM-dd").format(end.getTime());
		assertTrue(text(first, R.id.tv_term_validity).endsWith("至" + endDate));
		Activity second = open(first, R.id.bn_submit);
		// Two years at the 98 sale price: 2 × 98 = 196.
		assertEquals("￥196", text(second, R.id.tv_total));
		click(second, R.id.rl_zhifubao);
		click(second, R.id.bn_submit);
		toast("支付成功");
		// The success screen is built from the Intent the payment screen started after the paid
		// answer.
		Activity third = start(second);
		waitFor(() -> ("恭喜您，成功开通V1会员，有效期至" + endDate).equals(text(third, R.id.tv_open_success)));
		assertEquals("1", user("2").optString("new_vip_level"));
		assertEquals(endDate, user("2").optString("vip_end_time"));
		assertEquals("196.00", last("orders").optString("total_amount"));
		assertEquals("2", last("vip_logs").optString("buy_num"));
	}
}
