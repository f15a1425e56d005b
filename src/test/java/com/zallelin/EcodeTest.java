/*
 * Robolectric tests, run with native graphics, that play the e-code and QR scanning flows end to
 * end. The camera photo and the preview frame are both made in the test, fed to the app's
 * callbacks, and the scan result is handed back by hand to the screen that asked for it. The until
 * helper builds on AppTest's waitFor and also advances the main looper clock. The started helper
 * waits for the next started intent before popping it. The list helpers shift every index past the
 * header views, so tests count rows from zero.
 */
package com.zallelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valnerel.ecode.ui.camera.CameraActivity;
import com.zallelin.Home.ScanMeanDailActivity;
import com.zallelin.Home.ScanMeanDailActivity2;
import com.zallelin.Home.ScanPageActivity;
import com.zallelin.Home.UrlWebActivity;
import com.zallelin.Menu.FunctionHomePageActivity;
import com.zallelin.VideoMedia.ECodeMediaPlayPage;
import com.zallelin.zxing.activity.CaptureActivity;
import com.zallelin.zxing.activity.ECodeBooksSystemActivity;
import com.zallelin.zxing.activity.MyeCodeBookListsActivity;
import com.zallelin.zxing.activity.MyeCodeBookListsActivity2;
import com.zallelin.zxing.activity.ScanCodeActivity;
import com.zallelin.zxing.activity.VideoActivity;
import com.zxing.zxingdemoforlm.CaptureActivity.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Jobs 9-12: scanning e-codes and QR codes, an e-code's page, a resource page, the e-code books. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EcodeTest extends AppTest {

	/** The seed e-code that can be scanned: 11 symbols in its first row, 13 in its second. */
	static final String SCANNED = "00001000001" + "0000100000010";
	/** The seed e-code with a resource of each type. */
	static final String JAVA = "123456789012345678901234";
	/**
	 * Toast text the screens show when the account is signed in on another device; tests wait for
	 * it after changing the user's tel_code.
	 */
	static final String ELSEWHERE = "您的账号已经在其它终端登录，请重新登录";

	@Before
	public void grantCamera() {
		// Granted before each test so the scan screens find the camera permission already held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	@Test
	public void scanAnEcodeFromHomeOpensItsPage() {
		FunctionHomePageActivity home = open(FunctionHomePageActivity.class, null);
		Intent scan = homeScanButton(home);
		ScanPageActivity page = open(ScanPageActivity.class, scan);
		// The camera screen is a fragment inside the scan page's fl_function container.
		CameraActivity camera = (CameraActivity) page.getSupportFragmentManager().findFragmentById(R.id.fl_function);
		// The surface callbacks are fired by hand, so the fragment sees its preview surface
		// created as it would on a device.
		surface(camera.getView(), R.id.camera_view, CameraActivity.class);
		camera.getView().findViewById(R.id.take_photo_button).performClick(); // Robolectric's camera: an empty picture
		// The empty picture cannot be read as an e-code, so a retry toast appears.
		until(() -> "识别失败，请对准e学码重新拍照".equals(toast()));
		// A drawn e-code is handed straight to onPictureTaken, with the first 11 symbols as the
		// top row and the remaining 13 as the second.
		camera.onPictureTaken(ecodePhoto(SCANNED.substring(0, 11), SCANNED.substring(11)), null);
		until(page::isFinishing);
		// Result code 20 marks an e-code result. The two activities are built separately, so home
		// is given the page's result intent by hand.
		assertEquals(20, shadowOf(page).getResultCode());
		shadowOf(home).receiveResult(scan, 20, shadowOf(page).getResultIntent());
		assertEquals(SCANNED, started(home, ScanMeanDailActivity.class).getStringExtra("eCode"));
	}

	@Test
	public void scanAQrCodeFromHomeOpensItsLink() throws Exception {
		FunctionHomePageActivity home = open(FunctionHomePageActivity.class, null);
		Intent scan = homeScanButton(home);
		ScanPageActivity page = open(ScanPageActivity.class, scan);
		// ll_twocode switches the scan page to QR mode; idling commits the fragment change before
		// the preview surface is looked up.
		page.findViewById(R.id.ll_twocode).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String link = server.baseUrl() + "Public/uploads/resource/703.html";
		// The Scanner is found among the preview surface's callbacks and handed a frame that
		// encodes the link.
		showQr(surface(page.findViewById(R.id.fl_function), R.id.preview_view, Scanner.class), link);
		until(page::isFinishing);
		// Result code 30 marks a QR result. Home opens the link with an ACTION_VIEW intent that
		// has no component, hence started(home, null).
		assertEquals(30, shadowOf(page).getResultCode());
		shadowOf(home).receiveResult(scan, 30, shadowOf(page).getResultIntent());
		Intent view = started(home, null);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(link, view.getDataString());
	}

	@Test
	public void ecodePageOpensCollectsAndNotesItsResources() throws Exception {
		logIn("1");
		ScanMeanDailActivity page = open(ScanMeanDailActivity.class, new Intent().putExtra("eCode", JAVA));
		ListView list = (ListView) page.findViewById(R.id.mu1);
		until(() -> rows(list) == 2);
		assertEquals("Java从入门到精通（第4版）", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		clickRow(list, 0); // a video
		assertEquals("6001", started(page, ECodeMediaPlayPage.class).getStringExtra("video_id"));
		clickRow(list, 1); // an outside link
		assertEquals(server.baseUrl() + "Public/uploads/resource/jdk.html", started(page, null).getDataString());

		// The starting is_collect value is kept, so the test holds whatever the seed says: the
		// first tap must change it and the second must restore it.
		String collected = item(list, 0).get("is_collect");
		row(list, 0).findViewById(R.id.iv_collection).performClick();
		until(() -> !collected.equals(item(list, 0).get("is_collect")));
		row(list, 0).findViewById(R.id.iv_collection).performClick(); // and back
		until(() -> collected.equals(item(list, 0).get("is_collect")));
		row(list, 1).findViewById(R.id.iv_note).performClick();
		writeNote("先装JDK");
		// The row's item is updated in place, so is_note turns to 1 once the note is saved.
		until(() -> "1".equals(item(list, 1).get("is_note")));
		assertEquals("笔记保存成功", toast());
		row(list, 1).findViewById(R.id.iv_note).performClick(); // the note comes back; emptied, it is deleted
		assertEquals("先装JDK", writeNote(""));
		until(() -> "0".equals(item(list, 1).get("is_note")));

		// Each resource tab adds one child view to fl_function. The child count and the list
		// inside the newest child show that the tab has loaded.
		ViewGroup tabs = (ViewGroup) page.findViewById(R.id.fl_function);
		page.findViewById(R.id.ll_zxzy).performClick(); // online resources
		until(() -> tabs.getChildCount() == 2 && rows(tabList(tabs, 1)) == 1);
		assertEquals("本章知识点", item(tabList(tabs, 1), 0).get("title"));
		page.findViewById(R.id.ll_rmzy).performClick(); // hot resources
		until(() -> tabs.getChildCount() == 3 && rows(tabList(tabs, 2)) == 1);
		clickRow(tabList(tabs, 2), 0);
		assertEquals("704", started(page, UrlWebActivity.class).getStringExtra("entity_id"));
	}

	@Test
	public void guestUnknownCodeAndOtherDeviceChecks() throws Exception {
		// Not logged in, so tapping the favourite only brings the log-in toast.
		ListView list = (ListView) open(ScanMeanDailActivity.class, new Intent().putExtra("eCode", JAVA)).findViewById(R.id.mu1);
		until(() -> rows(list) == 2);
		row(list, 0).findViewById(R.id.iv_collection).performClick();
		assertEquals("登录后才能收藏", toast());

		// A code the server does not know finishes the page, shows a toast and starts the scan
		// screen again.
		ScanMeanDailActivity unknown = open(ScanMeanDailActivity.class, new Intent().putExtra("eCode", "111111111111111111111111"));
		until(unknown::isFinishing);
		assertEquals("该e学码不存在", toast());
		started(unknown, ScanPageActivity.class); // back to scanning

		logIn("1");
		// Changing tel_code on the server's user record after logging in makes this page show the
		// signed-in-elsewhere toast.
		server.store().user("1").put("tel_code", "another-phone"); // then signed in on another phone
		ScanMeanDailActivity elsewhere = open(ScanMeanDailActivity.class, new Intent().putExtra("eCode", JAVA));
		until(() -> ELSEWHERE.equals(toast()));
		// The page sends a com.telcodeFragment broadcast, and its list still has no adapter, so
		// rows reports -1.
		assertEquals("com.telcodeFragment", shadowOf(elsewhere).getBroadcastIntents().get(0).getAction());
		assertEquals(-1, rows((ListView) elsewhere.findViewById(R.id.mu1)));
	}

	@Test
	public void bookEcodePageScansTheNextCodeWithItsQrButton() throws Exception {
		logIn("1");
		ScanMeanDailActivity2 page = open(ScanMeanDailActivity2.class, new Intent().putExtra("eCode", JAVA));
		ListView list = (ListView) page.findViewById(R.id.mu1);
		until(() -> rows(list) == 2);
		// The top scan button starts CaptureActivity for a result. scanQr plays that scan, and the
		// code that comes back opens a new ScanMeanDailActivity2.
		page.findViewById(R.id.iv_top_sao).performClick();
		scanQr(page, SCANNED);
		assertEquals(SCANNED, started(page, ScanMeanDailActivity2.class).getStringExtra("eCode"));

		// The other-device check also runs on a later request from an open page: the favourite tap
		// shows the toast and finishes the page.
		server.store().user("1").put("tel_code", "another-phone"); // signed in elsewhere meanwhile
		row(list, 0).findViewById(R.id.iv_collection).performClick();
		until(() -> ELSEWHERE.equals(toast()));
		assertTrue(page.isFinishing());
	}

	@Test
	public void resourcePageShowsNotesCollectsAndShares() throws Exception {
		logIn("1");
		UrlWebActivity web = open(UrlWebActivity.class, new Intent().putExtra("title", "本章知识点")
				.putExtra("entity_id", "703").putExtra("is_note", "0").putExtra("is_collect", "0"));
		WebView page = (WebView) web.findViewById(R.id.webview);
		// The WebView loads once the resource details arrive; the URL is the resource's html file
		// on the test server.
		until(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertEquals(server.baseUrl() + "Public/uploads/resource/703.html", shadowOf(page).getLastLoadedUrl());

		// Each pair of taps toggles, as the toasts show: collect then uncollect, then save a note
		// and delete it by saving empty text.
		web.findViewById(R.id.iv_collection).performClick();
		until(() -> "收藏成功".equals(toast()));
		web.findViewById(R.id.iv_collection).performClick();
		until(() -> "已取消收藏".equals(toast()));
		web.findViewById(R.id.iv_note).performClick();
		writeNote("重点：类与对象");
		until(() -> "笔记保存成功".equals(toast()));
		web.findViewById(R.id.iv_note).performClick();
		writeNote("");
		until(() -> "笔记已删除".equals(toast()));

		// Choosing a share target dismisses the share popup.
		web.findViewById(R.id.iv_share).performClick();
		PopupWindow share = popup();
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.ll_weixin_friend).performClick();
		assertFalse(share.isShowing());
	}

	@Test
	public void ecodeBooksCataloguesAndTheLevelGate() throws Exception {
		logIn("2"); // no VIP, no study code
		MyeCodeBookListsActivity books = open(MyeCodeBookListsActivity.class, null);
		ListView bookList = (ListView) books.findViewById(R.id.listView);
		until(() -> rows(bookList) == 1);
		clickRow(bookList, 0);
		ECodeBooksSystemActivity outline = open(ECodeBooksSystemActivity.class, started(books, ECodeBooksSystemActivity.class));
		// The outline view may not exist yet, so findViewById is null-checked before its rows are
		// counted.
		until(() -> outline.findViewById(R.id.lv_outline) != null && rows((ListView) outline.findViewById(R.id.lv_outline)) == 1);
		ListView chapters = (ListView) outline.findViewById(R.id.lv_outline);
		// Tapping the chapter expands it from 1 row to 3, and row 2 is a section that opens its
		// code list.
		clickRow(chapters, 0); // opens the chapter
		assertEquals(3, rows(chapters));
		clickRow(chapters, 2);
		Intent section = started(outline, MyeCodeBookListsActivity2.class);

		ListView codes = (ListView) open(MyeCodeBookListsActivity2.class, section).findViewById(R.id.listView);
		until(() -> rows(codes) == 1);
		clickRow(codes, 0);
		// User 2 holds no level, so the V1 code is refused with a toast; user 1 then opens the
		// same section intent and passes.
		assertEquals("抱歉，当前资源级别为V1，请去购买~", toast());
		logIn("1"); // VIP 1
		MyeCodeBookListsActivity2 vip = open(MyeCodeBookListsActivity2.class, section);
		ListView vipCodes = (ListView) vip.findViewById(R.id.listView);
		until(() -> rows(vipCodes) == 1);
		clickRow(vipCodes, 0);
		assertEquals(SCANNED, started(vip, ScanMeanDailActivity2.class).getStringExtra("eCode"));
	}

	@Test
	public void scanCodeActivityShowsTheAssetImagesAndOpensTheVideoPage() throws Exception {
		ScanCodeActivity scan = open(ScanCodeActivity.class, null);
		scan.findViewById(R.id.btn_scanning).performClick();
		// btn_scanning starts a scanner for a result, which is answered by hand with the code in
		// the result extra.
		ShadowActivity.IntentForResult request = shadowOf(scan).getNextStartedActivityForResult();
		shadowOf(scan).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("result", "12345670"));
		ViewGroup images = (ViewGroup) scan.findViewById(R.id.ll_result_image_sub);
		assertEquals(2, images.getChildCount()); // assets else/else_1.jpg and else_2.jpg
		assertEquals(160, ((BitmapDrawable) ((ImageView) images.getChildAt(1)).getDrawable()).getBitmap().getWidth());
		// A second scan goes through CaptureActivity, and code 12345672 opens VideoActivity, whose
		// WebView loads video/12345672.html from the server.
		scan.findViewById(R.id.btn_scanning).performClick();
		scanQr(scan, "12345672");
		VideoActivity page = open(VideoActivity.class, started(scan, VideoActivity.class));
		assertEquals(server.baseUrl() + "video/12345672.html",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	// ---- helpers ----

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup runs the activity through create, start, post-create, resume and visible before
		// returning it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Like waitFor, but lets the clock run too (layout passes, delayed posts). */
	static void until(BooleanSupplier condition) {
		// Each poll advances the main looper by 50 ms of fake time before testing the condition,
		// so delayed posts come due as polling goes on.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.getAsBoolean();
		});
	}

	/** The next screen from started; of the given class unless null. */
	static Intent started(Activity from, Class<?> screen) {
		// peek waits without consuming; the get then consumes exactly that intent, so successive
		// calls return starts in order.
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A null screen skips the class check, for implicit intents with no component such as
		// ACTION_VIEW.
		if (screen != null) {
			assertEquals(screen.getName(), intent.getComponent().getClassName());
		}
		return intent;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static PopupWindow popup() {
		// The latest popup shown anywhere in the application; callers check isShowing themselves.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static Intent homeScanButton(FunctionHomePageActivity home) {
		home.findViewById(R.id.iv_top_sao).performClick();
		// The request intent is returned so the scan page's result can later be delivered against
		// it.
		Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(ScanPageActivity.class.getName(), scan.getComponent().getClassName());
		return scan;
	}

	static int rows(ListView list) {
		// Returns -1 when no adapter is set, so a list that never loaded differs from an empty
		// one. Otherwise it counts data rows only; a count of 4 with one header and one footer
		// gives 2.
		return list.getAdapter() == null ? -1 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static View row(ListView list, int i) {
		// The header count is added to turn the data index into an adapter position, and the view
		// is inflated fresh with a null convertView.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	@SuppressWarnings("unchecked")
	static Map<String, String> item(ListView list, int i) {
		// Applies the same header offset as row, and reads the adapter's item as a map of string
		// fields.
		return (Map<String, String>) list.getAdapter().getItem(i + list.getHeaderViewsCount());
	}

	static void clickRow(ListView list, int i) {
		int position = i + list.getHeaderViewsCount();
		// The row's view and the header-shifted position are passed, with that position serving as
		// the id too.
		list.performItemClick(row(list, i), position, position);
	}

	static ListView tabList(ViewGroup tabs, int tab) {
		// Each tab's own view holds its mu1 list.
		return (ListView) tabs.getChildAt(tab).findViewById(R.id.mu1);
	}

	/** Types the note into the note popup once it shows and submits it; returns the note it showed. */
	static String writeNote(String text) {
		// The note popup can appear after a request, so the wait is on it showing.
		until(() -> popup() != null && popup().isShowing());
		EditText note = (EditText) popup().getContentView().findViewById(R.id.et_beizhu);
		// The text before typing is returned, so a test can check that a saved note is shown
		// again.
		String shown = note.getText().toString();
		note.setText(text);
		popup().getContentView().findViewById(R.id.bt_comment).performClick();
		return shown;
	}

	/** Tells the surface's callbacks that it exists, as the screen does; returns the one of the type. */
	static <T> T surface(View root, int id, Class<T> type) {
		// Every callback gets surfaceCreated with the view's holder. The last callback of the
		// given type is returned, or null when none matches.
		SurfaceView view = (SurfaceView) root.findViewById(id);
		T found = null;
		for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(view.getHolder());
			found = type.isInstance(cb) ? type.cast(cb) : found;
		}
		return found;
	}

	/** Hands the scanner an NV21 preview frame, of the camera's preview size, showing a QR code of text. */
	static void showQr(Scanner scanner, String text) throws Exception {
		// The preview size comes from Robolectric's camera, so the frame matches the size the
		// scanner works with.
		Camera.Size size = Camera.open().getParameters().getPreviewSize();
		// The code is square with side equal to the preview height, so it fits the frame's shorter
		// side.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
		// NV21 holds a full-size luminance plane followed by a chroma plane of half that size,
		// hence width × height × 3 / 2 bytes; a 640x480 preview gives 460800.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				// Only the luminance plane is written. Row y starts at y × width, and the code is
				// centred by an offset of (width - height) / 2. Dark modules are 0 and light ones
				// 255.
				frame[y * size.width + (size.width - size.height) / 2 + x] = qr.get(x, y) ? 0 : (byte) 255;
			}
		}
		scanner.onPreviewFrame(frame, null);
	}

	/** A QR scan in zxing.activity.CaptureActivity, which from started for a result; hands from the result. */
	static void scanQr(Activity from, String text) throws Exception {
		// The pending request from the caller is popped, and CaptureActivity is built from its
		// intent so it runs with the same extras.
		ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		CaptureActivity capture = open(CaptureActivity.class, request.intent);
		// The preview view is looked up from the window's decor view, which holds the activity's
		// whole layout.
		showQr(surface(capture.getWindow().getDecorView(), R.id.preview_view, Scanner.class), text);
		until(capture::isFinishing);
		// The capture screen's OK result and its intent are handed back to the caller against the
		// original request.
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		shadowOf(from).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
	}

	/** The camera's JPEG of an e-code drawn to ReadEcodeColor's rules, 8 px a module. */
	static byte[] ecodePhoto(String row1, String row2) {
		// A 400x300 white bitmap. Both rows begin at x = 40: the first at y = 120 and 8 px tall,
		// the second directly below at y = 128 and 24 px tall.
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(photo);
		c.drawColor(Color.WHITE);
		int x = bars(c, 40, 120, "24", 8); // check pattern: bar 2, gap 1, bar 4, gap 1
		// The ones are replaced before the zeros, or every bar would become 2. For example,
		// 00001000001 becomes 11112111112, and adding the end bar gives 111121111124.
		bars(c, x, 120, row1.replace('1', '2').replace('0', '1') + "4", 8); // 0 narrow, 1 wide, end bar
		// The second row starts at x = 40 again and has no check pattern before it.
		bars(c, 40, 128, row2.replace('1', '2').replace('0', '1') + "4", 24);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Compressed to JPEG at full quality, because onPictureTaken is handed encoded bytes
		// rather than a bitmap.
		photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/** Black bars of the given widths in modules, each followed by a one-module gap; returns the end. */
	static int bars(Canvas c, int x, int y, String widths, int height) {
		Paint black = new Paint();
		black.setColor(Color.BLACK);
		for (char w : widths.toCharArray()) {
			// Each width digit minus '0' gives modules of 8 px. For example, '2' draws a 16 px
			// bar, and x then moves 24 px, counting the 8 px gap.
			c.drawRect(x, y, x + 8 * (w - '0'), y + height, black);
			x += 8 * (w - '0') + 8;
		}
		// The returned x is where the next group of bars starts, as the first row uses it after
		// the check pattern.
		return x;
	}
}
