/*
 * Tests the user tab: sign-in, registration, password change, saved accounts, the promotion QR
 * code, share links, feedback and a setting. Forms are filled by submit, which writes values into
 * field ids in array order, so the field arrays below fix the order of values. Screens inside the
 * tab's ActivityGroup are reached with child, and a successful sign-in shows up as the group's
 * child becoming UserActivity. Most flows are run once with the site down, expecting the network
 * toast and an open screen, and again after SiteServer.start.
 */
package com.example.gkw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.file.mode.UserInfo;
import com.example.preference.UserInfoSerializer;
import com.example.stubs.SiteServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class UserTest extends AppTestBase {
	private static final String T = "teacher@example.com";
	/**
	 * The value order in every submit call follows these arrays: login takes name then password,
	 * register takes username then password twice.
	 */
	private static final int[] LOGIN = { R.id.login_input_name, R.id.login_input_password };
	private static final int[] REG = { R.id.input_username, R.id.input_password, R.id.input_password2 };
	/**
	 * Password form order: old password, new, repeated new, answer.
	 */
	private static final int[] PW = { R.id.txt_password_orld, R.id.txt_new_password,
			R.id.txt_new_password_t, R.id.txt_anser };

	@Test
	public void signInOpensTheUserCentreAndRefusesBadInput() {
		LoginActivity login = loginScreen();
		submit(login, R.id.login_comfirm_button, LOGIN, "", "secret1");
		assertEquals("账号不能为空", error(login, R.id.login_input_name));
		// A password of a single space is refused as empty, so input is trimmed before the check.
		submit(login, R.id.login_comfirm_button, LOGIN, T, " ");
		assertEquals("密码不能为空", error(login, R.id.login_input_password));
		submit(login, R.id.login_comfirm_button, LOGIN, T, "wrong");
		waitUntil(() -> "用户名或密码错误".equals(lastToast()));
		siteDown();
		submit(login, R.id.login_comfirm_button, LOGIN, T, "secret1");
		waitUntil(() -> NET.equals(lastToast()));
		SiteServer.start();
		submit(login, R.id.login_comfirm_button, LOGIN, T, "secret1");
		waitUntil(() -> child(login) instanceof UserActivity);
		assertEquals(T, text(child(login), R.id.user_name));
		assertEquals("【注册用户】", text(child(login), R.id.user_level));
	}

	@Test
	public void registerRefusesEachBadFormAndSignsTheNewAccountInBesideTheSavedOnes() throws Exception {
		// An existing saved account is written first, to show that the new account is added beside
		// it.
		UserInfo saved = new UserInfo();
		saved.setUserid(1001);
		saved.setUserName(T);
		UserInfoSerializer users = new UserInfoSerializer(app());
		users.writeToXml(users.writeToString(Arrays.asList(saved)));
		RegisterActivity reg = registerScreen();
		// A unique address per run keeps registration from colliding with accounts from earlier
		// runs.
		String mail = fresh();
		// bad, field and msg are aligned by index; e.g. i=3 has mismatched passwords and expects
		// its error on the second password field.
		String[][] bad = { { "", "a1", "a1" }, { "no-mail", "a1", "a1" }, { mail, "", "" }, { mail, "a1", "a2" } };
		int[] field = { R.id.input_username, R.id.input_username, R.id.input_password, R.id.input_password2 };
		String[] msg = { "账号不能为空", "请输入正确的Email地址", "密码不能为空", "两次密码输入不一致" };
		for (int i = 0; i < bad.length; i++) {
			submit(reg, R.id.btn_login_regist, REG, bad[i]);
			assertEquals(msg[i], error(reg, field[i]));
		}
		siteDown();
		submit(reg, R.id.btn_login_regist, REG, mail, "a&b+1", "a&b+1");
		waitUntil(() -> NET.equals(lastToast()));
		SiteServer.start();
		submit(reg, R.id.btn_login_regist, REG, mail, "a&b+1", "a&b+1");
		waitUntil(() -> child(reg) instanceof UserActivity);
		assertEquals(mail, text(child(reg), R.id.user_name));
		List<UserInfo> list = users.getUserList();
		assertEquals(2, list.size());
		// The new account is first and signed in; the saved one is second and no longer
		// remembered.
		assertEquals(mail, list.get(0).getUserName());
		assertEquals(T, list.get(1).getUserName());
		assertEquals(0, list.get(1).getIsRemember());
		child(reg).findViewById(R.id.more_page_row1).performClick();
		UserManagerActivity accounts = follow(UserManagerActivity.class);
		ListView rows = accounts.findViewById(R.id.lv);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		// Tapping the new account in the manager signs it in and closes the manager with a success
		// toast.
		waitUntil(accounts::isFinishing);
		assertEquals("登录成功", lastToast());
	}

	@Test
	public void userCentreOpensEachEntry() {
		UserActivity centre = centre();
		// Rows 0 to 6 of the centre map in order to these screens; row 0 also passes the user id,
		// and row 2 passes "down" as "g".
		Class<?>[] to = { PasswordActivity.class, UserManagerActivity.class, DownManagerActivity.class,
				ExtendAppActivity.class, ExtendWebActivity.class, FeedbackActivity.class, SetingActivity.class };
		int[] rows = { R.id.more_page_row0, R.id.more_page_row1, R.id.more_page_row2, R.id.more_page_row3,
				R.id.more_page_row4, R.id.more_page_row5, R.id.more_page_row6 };
		for (int i = 0; i < to.length; i++) {
			centre.findViewById(rows[i]).performClick();
			Intent next = nextStarted();
			assertEquals(to[i].getName(), next.getComponent().getClassName());
			if (i == 0)
				assertEquals("1001", next.getStringExtra("userid"));
			if (i == 2)
				assertEquals("down", next.getStringExtra("g"));
		}
	}

	@Test
	public void passwordChangeChecksInputSignsOutAndRetiresTheOldPassword() {
		String mail = fresh();
		RegisterActivity reg = registerScreen();
		submit(reg, R.id.btn_login_regist, REG, mail, "first1", "first1");
		waitUntil(() -> child(reg) instanceof UserActivity);
		child(reg).findViewById(R.id.more_page_row0).performClick();
		PasswordActivity pa = follow(PasswordActivity.class);
		String[][] bad = { { "", "", "", "" }, { "first1", "", "", "" }, { "first1", "12345", "12345", "" },
				{ "first1", "123456", "1234567", "" }, { "first1", "123456", "123456", " " } };
		// Each bad form's error field: e.g. the third form has a five-character new password and
		// expects the length error on the new-password field.
		int[] field = { PW[0], PW[1], PW[1], PW[2], PW[3] };
		String[] msg = { "必须填写原始密码", "新密码不能为空", "密码长度在【6-20】个字符之间", "重复密码不一致", "必须回答你设定的问题" };
		Spinner question = pa.findViewById(R.id.spinner_question);
		// Choosing question 1 makes an answer required, so the last bad form with a blank answer
		// is refused; question 0 is chosen again below so an empty answer passes.
		question.setSelection(1);
		for (int i = 0; i < bad.length; i++) {
			submit(pa, R.id.btn_submit_data, PW, bad[i]);
			assertEquals(msg[i], error(pa, field[i]));
		}
		question.setSelection(0);
		siteDown();
		submit(pa, R.id.btn_submit_data, PW, "first1", "second2", "second2", "");
		waitUntil(() -> NET.equals(lastToast()));
		// A failed submit leaves the password screen open for another try.
		assertFalse(pa.isFinishing());
		SiteServer.start();
		submit(pa, R.id.btn_submit_data, PW, "first1", "second2", "second2", "");
		waitUntil(pa::isFinishing);
		assertRestart();
		LoginActivity login = loginScreen();
		// The old password must now be refused.
		submit(login, R.id.login_comfirm_button, LOGIN, mail, "first1");
		waitUntil(() -> "用户名或密码错误".equals(lastToast()));
	}

	@Test
	public void accountsListTheSavedOnesAndSignOneInAgain() {
		centre().findViewById(R.id.more_page_row1).performClick();
		UserManagerActivity opened = follow(UserManagerActivity.class);
		assertEquals(1, ((ListView) opened.findViewById(R.id.lv)).getAdapter().getCount());
		opened.findViewById(R.id.rel_adduser_bn).performClick();
		// The first tap's started intent is taken off the queue; the second tap is followed into
		// the login screen, and the saved list is unchanged by the taps.
		nextStarted();
		opened.findViewById(R.id.rel_adduser_bn).performClick();
		assertEquals(1, ((ListView) opened.findViewById(R.id.lv)).getAdapter().getCount());
		LoginActivity add = follow(LoginActivity.class);
		// The login opened from the account manager carries state "1".
		assertEquals("1", add.getIntent().getStringExtra("state"));
		submit(add, R.id.login_comfirm_button, LOGIN, "student@example.com", "secret2");
		waitUntil(add::isFinishing);
		assertRestart();
		UserManagerActivity accounts = start(UserManagerActivity.class, new Intent());
		ListView list = accounts.findViewById(R.id.lv);
		assertEquals(2, list.getAdapter().getCount());
		// After the second sign-in, row 0 is the signed-in account and row 1 is the earlier
		// teacher account.
		assertEquals("已登录", text(list.getAdapter().getView(0, null, list), R.id.duration));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(T, text(row, R.id.title));
		siteDown();
		// Tapping a saved account while the site is down keeps the manager open; with the site up
		// the same tap signs that account in and restarts the main screen.
		list.performItemClick(row, 1, 1);
		waitUntil(() -> NET.equals(lastToast()));
		assertFalse(accounts.isFinishing());
		SiteServer.start();
		list.performItemClick(row, 1, 1);
		waitUntil(accounts::isFinishing);
		assertRestart();
		assertEquals(T, text(tab(), R.id.user_name));
	}

	@Test
	public void promotionShowsTheQrCodeOfTheUsersLink() throws Exception {
		centre().findViewById(R.id.more_page_row3).performClick();
		ImageView image = follow(ExtendAppActivity.class).findViewById(R.id.dr_image);
		// The QR image is 500 by 500 pixels; its pixels are read into an int array and decoded
		// with zxing to the user's download link.
		Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(500, qr.getWidth());
		assertEquals(500, qr.getHeight());
		int[] px = new int[500 * 500];
		qr.getPixels(px, 0, 500, 0, 0, 500, 500);
		BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(500, 500, px)));
		assertEquals("http://m.resource-site.example/app/activity/ActivityDown.ashx?action=DownApk&UserID=1001",
				new QRCodeReader().decode(bits).getText());
	}

	@Test
	public void shareLinksCarryTheUsersNameAndIdToTheChooser() {
		centre().findViewById(R.id.more_page_row4).performClick();
		ExtendWebActivity share = follow(ExtendWebActivity.class);
		share.findViewById(R.id.btn_tuiguang_ok).performClick();
		// As in the account test, the first tap's intent is discarded and the second tap's chooser
		// is checked.
		nextStarted();
		share.findViewById(R.id.btn_tuiguang_ok).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The shared text carries both the registration link with the user's name and the one with
		// the user id 1001.
		assertTrue(text, text.contains("http://www.resource-site.example/reg.aspx?name=" + T + "注册地址2")
				&& text.contains("http://www.resource-site.example/reg.aspx?uid=1001("));
	}

	@Test
	public void feedbackRefusesEmptyAndClosesOnceSent() {
		centre().findViewById(R.id.more_page_row5).performClick();
		FeedbackActivity feedback = follow(FeedbackActivity.class);
		int[] content = { R.id.feedback_content };
		submit(feedback, R.id.feedback_submit, content, "");
		assertEquals("请填写建议内容", error(feedback, R.id.feedback_content));
		siteDown();
		submit(feedback, R.id.feedback_submit, content, "希望增加听力材料");
		waitUntil(() -> NET.equals(lastToast()));
		assertFalse(feedback.isFinishing());
		SiteServer.start();
		submit(feedback, R.id.feedback_submit, content, "希望增加听力材料");
		waitUntil(feedback::isFinishing);
		assertEquals("提交成功，感谢您的建议", lastToast());
		// The stub records submitted feedback, which holds the text after a category prefix.
		assertTrue(SiteServer.FEEDBACK.contains("功能建议: 希望增加听力材料"));
	}

	@Test
	public void turningSet01OffShowsArticlePicturesOffWifi() {
		// Pictures are blocked before the setting is changed; tapping settings row 0 turns that
		// off.
		assertTrue(articleBlocksPictures());
		centre().findViewById(R.id.more_page_row6).performClick();
		ListView list = follow(SetingActivity.class).getListView();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertFalse(articleBlocksPictures());
	}

	private static boolean articleBlocksPictures() {
		// Opens article 201 and waits for its content to show, so the web settings read below have
		// been applied.
		ArticleDetailActivity a = start(ArticleDetailActivity.class,
				new Intent().putExtra("rid", "201").putExtra("cid", "1"));
		waitUntil(() -> a.findViewById(R.id.content_b).getVisibility() == View.VISIBLE);
		return ((WebView) a.findViewById(R.id.res_contents)).getSettings().getBlockNetworkImage();
	}

	private static String fresh() {
		// nanoTime makes the address differ between calls and runs.
		return "u" + System.nanoTime() + "@example.com";
	}

	private static Activity child(Activity group) {
		// Returns the screen currently embedded in the group.
		return ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
	}

	private static UserActivity tab() {
		MainActivity main = startMain();
		main.findViewById(R.id.main_tab_more).performClick();
		return (UserActivity) main.getCurrentActivity();
	}

	private static LoginActivity loginScreen() {
		return (LoginActivity) child(tab());
	}

	private static RegisterActivity registerScreen() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.register_link).performClick();
		return (RegisterActivity) child(login);
	}

	/** The user centre of the teacher, signed in on the user tab. */
	private static UserActivity centre() {
		LoginActivity login = loginScreen();
		submit(login, R.id.login_comfirm_button, LOGIN, T, "secret1");
		waitUntil(() -> child(login) instanceof UserActivity);
		return (UserActivity) child(login);
	}

	private static void submit(Activity a, int button, int[] fields, String... values) {
		for (int i = 0; i < fields.length; i++)
			((EditText) a.findViewById(fields[i])).setText(values[i]);
		a.findViewById(button).performClick();
	}

	private static String error(Activity a, int id) {
		// String.valueOf turns a missing error into "null", so assertions get a string either way.
		return String.valueOf(((EditText) a.findViewById(id)).getError());
	}

	private static String text(Object parent, int id) {
		// Accepts an Activity or a View as parent, so rows from adapters and whole screens are
		// read the same way.
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static void assertRestart() {
		// A restart is the next started intent targeting MainActivity with FLAG_ACTIVITY_CLEAR_TOP
		// set.
		Intent next = nextStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
