/*
 * Covers the login dialog FrontPage shows when no account is stored: the guest choice, the close
 * icon, member and staff logins, a wrong password, offline use, log-out, and the usage log that is
 * uploaded or kept for later. Each test reads the app's package-named preferences and the stub
 * server's received calls and usages to see what was stored and sent. logIn fills in the member
 * form, and on every use it also checks that a tap beside the login button sends nothing.
 */
package com.zendeza;

import static com.zendeza.AppTestSupport.latestDialog;
import static com.zendeza.AppTestSupport.runTasks;
import static com.zendeza.AppTestSupport.startFrontPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.zendeza.stub.StubServer;
import com.zendeza.thirdparty.software.activity.FrontPage;
import com.zendeza.thirdparty.software.settings.GlobalResource;
import com.zendeza.thirdpartysoftwareintegrationvalidator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginAndUsageLogTest {
	private FrontPage page;
	/**
	 * The package-named preferences, where the app keeps KeyAccountType, KeyLastAccount,
	 * KeyAccount and KeyCountry.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUpHost();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0);
	}

	private Dialog loginDialog() {
		Dialog dialog = latestDialog();
		assertTrue(dialog.isShowing());
		// The account-choice layout tells the login dialog apart from any other dialog the page
		// shows.
		assertTrue(dialog.findViewById(R.id.login_linearLayout_AccountChoose) != null);
		return dialog;
	}

	private void logIn(String account, String password) throws Exception {
		Dialog dialog = loginDialog();
		// The member choice reveals the account and password form, which must be visible before it
		// is filled in.
		dialog.findViewById(R.id.login_textView_member).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.login_linearLayout_MemberLogin).getVisibility());
		((EditText) dialog.findViewById(R.id.login_edittext_account)).setText(account);
		((EditText) dialog.findViewById(R.id.login_edittext_loginpassword)).setText(password);
		// a tap beside the login button sends nothing
		int calls = StubServer.received("calls").size();
		// A click on the form's layout rather than on its button must leave the stub's call count
		// unchanged.
		dialog.findViewById(R.id.login_linearLayout_MemberLogin).performClick();
		runTasks();
		assertEquals(calls, StubServer.received("calls").size());
		// The actual login button; runTasks completes the login task and anything it starts.
		dialog.findViewById(R.id.login_textView_memberLogin).performClick();
		runTasks();
	}

	private List<String> usageLog() {
		// The usage records the app keeps under KeyUsageLog until an upload succeeds.
		return new com.zendeza.util.TinyDB(RuntimeEnvironment.getApplication()).getList("KeyUsageLog");
	}

	@Test
	public void guestChoiceStoresGuestLoginAndUploadsUsage() throws Exception {
		page = startFrontPage("");
		// An empty stored account leaves the content hidden behind the login dialog.
		assertEquals(View.INVISIBLE, page.mSettingPageFactory.mLayout_content.getVisibility());

		loginDialog().findViewById(R.id.login_textView_guest).performClick();
		runTasks();

		assertFalse(latestDialog().isShowing());
		assertEquals(View.VISIBLE, page.mSettingPageFactory.mLayout_content.getVisibility());
		assertEquals("Hi, Guest", page.mTxt_MemberName.getText().toString());
		assertEquals("Sign In", page.mBtn_LogOut.getText().toString());
		// The guest choice stores account type 111 and an empty last account.
		assertEquals(111, prefs.getInt("KeyAccountType", 0));
		assertEquals("", prefs.getString("KeyLastAccount", null));
		List<String> usages = StubServer.received("usages");
		assertEquals(1, usages.size());
		assertTrue(usages.get(0).startsWith("Android\tYOUR_SYSTEM_ID\t1.0.0.1\tGuest\t"));
		// A successful upload leaves nothing pending in the log.
		assertTrue(usageLog().isEmpty());
	}

	@Test
	public void closeIconCountsAsGuest() throws Exception {
		page = startFrontPage("");
		loginDialog().findViewById(R.id.login_imageView_close).performClick();
		runTasks();

		assertEquals("Hi, Guest", page.mTxt_MemberName.getText().toString());
		assertEquals(GlobalResource.ACC_GUEST, prefs.getInt("KeyAccountType", 0));
		assertEquals(View.VISIBLE, page.mSettingPageFactory.mLayout_content.getVisibility());
	}

	@Test
	public void memberLoginShowsNameAndIsRestoredAtNextStart() throws Exception {
		page = startFrontPage("");
		logIn("jane@example.com", "secret1");

		// The name shown is built from the first and last names in the profile the stub returns.
		assertEquals("Hi, Jane Doe", page.mTxt_MemberName.getText().toString());
		assertEquals("Log Out", page.mBtn_LogOut.getText().toString());
		assertEquals(GlobalResource.ACC_ACTI_MEMBER, prefs.getInt("KeyAccountType", 0));
		assertEquals("Jane Doe", prefs.getString("KeyLastAccount", ""));
		// The account and the country from the profile are stored as well as the display name.
		assertEquals("jane@example.com", prefs.getString("KeyAccount", ""));
		assertEquals("TW", prefs.getString("KeyCountry", ""));
		// The stub records the login result and the profile it served, so both calls must have
		// been made.
		assertTrue(StubServer.received("calls").containsAll(List.of("MemberLogin\ttrue", "GetMemberProfile\t"
				+ "<Account>jane@example.com</Account><Email>jane@example.com</Email><Authority>2</Authority>"
				+ "<Country>TW</Country><FirstName>Jane</FirstName><LastName>Doe</LastName>")));
		assertTrue(StubServer.received("usages").get(0).contains("\tjane@example.com\t"));

		// Starting FrontPage again with the stored name restores the login without a new dialog,
		// so the latest dialog is still the earlier one.
		Dialog before = latestDialog();
		FrontPage next = org.robolectric.Robolectric.buildActivity(FrontPage.class).setup().get();
		runTasks();
		assertEquals("Hi, Jane Doe", next.mTxt_MemberName.getText().toString());
		assertSame(before, latestDialog());
	}

	@Test
	public void staffAuthorityIsInternalAccountShownByAccountName() throws Exception {
		page = startFrontPage("");
		logIn("staff@example.com", "secret2");

		// An internal account is greeted by its account name rather than by a profile name.
		assertEquals("Hi, staff@example.com", page.mTxt_MemberName.getText().toString());
		assertEquals(GlobalResource.ACC_ACTI_INTERNAL, prefs.getInt("KeyAccountType", 0));
		assertEquals("US", prefs.getString("KeyCountry", ""));
	}

	@Test
	public void wrongPasswordAndOfflineKeepTheDialog() throws Exception {
		page = startFrontPage("");
		logIn("jane@example.com", "wrong");
		assertEquals("Account or Password Error", ShadowToast.getTextOfLatestToast());
		// A wrong password shows a toast, the stub records a failed MemberLogin, and the login
		// dialog stays up.
		assertTrue(StubServer.received("calls").contains("MemberLogin\tfalse"));
		Dialog login = loginDialog();

		AppTestSupport.setOnline(false);
		logIn("jane@example.com", "secret1");
		// Offline, the login shows a Network unavailable alert, the login dialog stays showing and
		// no account is stored.
		assertEquals("Network unavailable", shadowOf((AlertDialog) latestDialog()).getTitle().toString());
		assertTrue(login.isShowing());
		assertEquals("", prefs.getString("KeyLastAccount", "none"));
	}

	@Test
	public void builtInAccountsOnTheSharedDeviceAreStillCheckedByTheService() throws Exception {
		ShadowAccountManager accounts = shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()));
		// Adds these Google accounts to the device; the login that follows must still go through
		// the service check and fail.
		for (String name : List.of("account@vendor.example", "shared-device@mail.example", "shared.users@mail.example"))
			accounts.addAccount(new Account(name, "com.google"));
		page = startFrontPage("");
		logIn("publicuser@vendor.example", "YOUR_PUBLIC_PASSWORD");
		assertEquals("Account or Password Error", ShadowToast.getTextOfLatestToast());
		// A failed login leaves KeyLastAccount empty rather than absent.
		assertEquals("", prefs.getString("KeyLastAccount", "none"));

		// the library's other login tasks
		new com.zendeza.thirdparty.software.utils.LoginTask(page, loginDialog()).execute("demo-user@mail.example", "PUBLIC_PASSWORD_PLACEHOLDER");
		new com.zendeza.util.LoginTask(page, loginDialog()).execute("publicuser@vendor.example", "<PUBLIC_PASSWORD>");
		// Both tasks are queued and run here; together with the first login's toast they make
		// three toasts in all.
		runTasks();
		assertEquals(3, ShadowToast.shownToastCount());
	}

	@Test
	public void logOutShowsTheDialogAgain() throws Exception {
		page = startFrontPage("Tester");
		Dialog before = latestDialog();
		// Log Out opens a new login dialog at once and shows the page as a guest.
		page.mBtn_LogOut.performClick();

		assertNotSame(before, loginDialog());
		assertEquals("Hi, Guest", page.mTxt_MemberName.getText().toString());
		// The static AccountType holds 111, the value the guest choice stores.
		assertEquals(111, GlobalResource.AccountType);
	}

	@Test
	public void usageLogIsKeptWhenTheUploadFailsAndSentWithTheNextOne() throws Exception {
		// While uploads fail, the start-up usage stays in KeyUsageLog and the stub records
		// nothing.
		AppTestSupport.setStubSetting("failing", "true");
		page = startFrontPage("Tester");
		assertEquals(1, usageLog().size());
		assertTrue(StubServer.received("usages").isEmpty());

		AppTestSupport.setStubSetting("failing", "false");
		page.mBtn_LogOut.performClick();
		// The next upload, made after choosing guest, sends the kept Tester record first and then
		// the Guest record, and empties the log.
		loginDialog().findViewById(R.id.login_textView_guest).performClick();
		runTasks();

		List<String> usages = StubServer.received("usages");
		assertEquals(2, usages.size());
		assertTrue(usages.get(0).contains("\tTester\t"));
		assertTrue(usages.get(1).contains("\tGuest\t"));
		assertTrue(usageLog().isEmpty());
	}
}
