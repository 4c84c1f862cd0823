/*
 * Robolectric tests drive the settings screen of a FrontPage started for "Tester". Each test
 * clicks the settings button and inspects the expandable list that the click appends as the last
 * child of the settings factory's content layout. openSettings and settingsRow reopen that list
 * and build a child row through its adapter, so a row can be clicked without laying out the list.
 * The tests cover leaving the screen, picking and storing a language, the update check, the
 * feedback form and the website row. They share state held by AppTestSupport, StubServer and the
 * static GlobalResource.lang, which the language test sets back to "en" when it ends.
 */
package com.zendeza;

import static com.zendeza.AppTestSupport.latestAlertMessage;
import static com.zendeza.AppTestSupport.latestDialog;
import static com.zendeza.AppTestSupport.runTasks;
import static com.zendeza.AppTestSupport.startFrontPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendeza.settings.FeedbackItem;
import com.zendeza.stub.StubServer;
import com.zendeza.thirdparty.software.activity.FrontPage;
import com.zendeza.thirdparty.software.activity.WelcomePageActivity;
import com.zendeza.thirdparty.software.settings.GlobalResource;
import com.zendeza.thirdpartysoftwareintegrationvalidator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * The qualifiers pick a landscape configuration 1024dp wide and 600dp high, so resources for that
 * size are loaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class SettingsTest {
	/**
	 * The language test replaces this with a newly started front page, and must then reassign
	 * content too, because the helpers read both fields.
	 */
	private FrontPage page;
	/**
	 * openSettings and openFeedback take the last child of this layout as the view just pushed, so
	 * they depend on pushes being appended at the end.
	 */
	private ViewGroup content;

	@Before
	public void setUp() throws Exception {
		// The host has to be set up before the front page starts.
		AppTestSupport.setUpHost();
		page = startFrontPage("Tester");
		content = page.mSettingPageFactory.mLayout_content;
	}

	/**
	 * Every call clicks the settings button again and returns the last child of content, whatever
	 * that is.
	 */
	private ExpandableListView openSettings() {
		page.findViewById(R.id.ImageButtonSetting).performClick();
		return (ExpandableListView) content.getChildAt(content.getChildCount() - 1);
	}

	/** A settings row as the list shows it, clicked or not. */
	private View settingsRow(int group, int child) {
		// Passing null as the convertView makes the adapter build a fresh row. The tests use group
		// 0 for language, group 1 for version and update, and group 2 for feedback and website.
		ExpandableListView list = openSettings();
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	@Test
	public void settingsPageListsItsRowsAndBackHomeAndBackKeyLeaveIt() {
		ExpandableListAdapter adapter = openSettings().getExpandableListAdapter();
		// Three groups: language, version, and feedback with website.
		assertEquals(3, adapter.getGroupCount());
		assertEquals(View.GONE, page.findViewById(R.id.RelativeLayout_main_Title).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.RelativeLayout_setting_Title).getVisibility());
		// In the version row, the view found under the id expandableListView1 is the Check Update
		// button.
		View version = adapter.getChildView(1, 0, false, null, content);
		assertEquals("1.0.0.1", ((TextView) version.findViewById(R.id.textView_snapshot_tilte)).getText().toString());
		assertEquals("Check Update", ((Button) version.findViewById(R.id.expandableListView1)).getText().toString());
		assertEquals("www.vendor.example", ((TextView) adapter.getChildView(2, 1, false, null, content)
				.findViewById(R.id.textView_snapshot_tilte)).getText().toString());

		// Back removes the settings list, leaving only the home view in content, and shows the
		// main title bar again.
		page.findViewById(R.id.ImageButtonBack).performClick();
		assertEquals(1, content.getChildCount());
		assertEquals(View.VISIBLE, page.findViewById(R.id.RelativeLayout_main_Title).getVisibility());

		openSettings();
		// The Home button and the back key each close the settings list in the same way.
		page.findViewById(R.id.ImageButtonHome).performClick();
		assertEquals(1, content.getChildCount());

		openSettings();
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, content.getChildCount());
		// at the home level the back key asks first
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// This is the exit confirmation shown by the second back press; pressing its positive
		// button finishes the page.
		AlertDialog exit = (AlertDialog) latestDialog();
		assertEquals("Do you want to EXIT?", shadowOf(exit).getTitle().toString());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// isFinishing is asserted only after runTasks has run following the click.
		runTasks();
		assertTrue(page.isFinishing());
	}

	/** Back from a page pushed over the settings list shows the list again. */
	private void pushPageAndGoBack(Consumer<View> push) {
		// Each call opens the settings list again, so it works after any earlier Home click.
		View list = openSettings();
		push.accept(new View(page));
		// The pushed page hides the list as INVISIBLE rather than GONE, and Back makes the same
		// list object visible again.
		assertEquals(View.INVISIBLE, list.getVisibility());
		page.findViewById(R.id.ImageButtonBack).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void pushedPagesGoBackToTheListWhoseUpdateRowOpensNothingElse() {
		// The first run pushes through the page's own factory.
		pushPageAndGoBack(page.mSettingPageFactory::addView);
		// the update row drawn in a row that showed the language before
		ExpandableListAdapter adapter = ((ExpandableListView) content.getChildAt(1)).getExpandableListAdapter();
		// The click must leave the shown-dialog count unchanged, so the recycled row must not keep
		// the language row's click behaviour, which opens a dialog.
		int dialogs = ShadowDialog.getShownDialogs().size();
		adapter.getChildView(1, 0, false, adapter.getChildView(0, 0, false, null, content), content).performClick();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		// Home clears the pushed state. The same hide-and-restore is then checked with a factory
		// from SettingPageFactory.build(page) doing the push, while the list is still opened
		// through the page's field.
		page.findViewById(R.id.ImageButtonHome).performClick();
		pushPageAndGoBack(com.zendeza.thirdparty.software.settings.SettingPageFactory.build(page)::addView);
	}

	@Test
	public void pickedLanguageIsStoredAndFrontPageFollowsIt() {
		// Clicking the language row opens a dialog that holds the language list and a confirm
		// button.
		settingsRow(0, 0).performClick();
		AlertDialog dialog = (AlertDialog) latestDialog();
		ListView languages = dialog.findViewById(R.id.listView1);
		assertEquals("繁體中文", languages.getAdapter().getItem(5));
		Button confirm = dialog.findViewById(R.id.button1);
		// Confirm stays hidden until an item is picked; picking position 5 shows it.
		assertEquals(View.GONE, confirm.getVisibility());
		languages.performItemClick(null, 5, 5);
		assertEquals(View.VISIBLE, confirm.getVisibility());
		confirm.performClick();

		// The preferences file is named after the package and opened in mode 0. The pick is stored
		// both as the locale code "zh_TW" and as its list index 5.
		SharedPreferences prefs = page.getSharedPreferences(page.getPackageName(), 0);
		assertEquals("zh_TW", prefs.getString("UserLanguage", ""));
		assertEquals(5, prefs.getInt("UserLanguageIndex", 0));
		// Confirming restarts the app through WelcomePageActivity instead of updating the current
		// page in place.
		Intent restart = shadowOf(page).getNextStartedActivity();
		assertEquals(WelcomePageActivity.class.getName(), restart.getComponent().getClassName());

		// A new front page reads the stored choice, sets GlobalResource.lang to "cn" for "zh_TW",
		// and shows its step title and spinner labels in that language.
		FrontPage again = startFrontPage("Tester");
		assertEquals("cn", GlobalResource.lang);
		assertEquals("步驟一：搜尋方式", ((TextView) again.findViewById(R.id.textView_Title_Step1)).getText().toString());
		assertEquals("依製造商", ((Spinner) again.findViewById(R.id.spinner_SearchType)).getAdapter().getItem(1));

		// page and content must change together, because settingsRow reads both.
		page = again;
		content = page.mSettingPageFactory.mLayout_content;
		settingsRow(0, 0).performClick();
		((ListView) latestDialog().findViewById(R.id.listView1)).performItemClick(null, 2, 2);
		// Picking index 2 and confirming switches the page's resource locale to ru_RU at once, and
		// a newly started front page uses the same locale.
		latestDialog().findViewById(R.id.button1).performClick();
		assertEquals(new Locale("ru", "RU"), page.getResources().getConfiguration().locale);
		assertEquals(new Locale("ru", "RU"), startFrontPage("Tester").getResources().getConfiguration().locale);
		assertEquals("ru", GlobalResource.lang);
		// the other qualifier class gives the same
		assertEquals(new Locale("pt", "PT"), com.zendeza.thirdparty.software.settings.AndroidLanguageQualifier.GetLocaleQualifier("pt_PT"));
		// The abbreviation derived from the locale code and the one derived from the displayed
		// language name must be equal.
		assertEquals(com.zendeza.thirdparty.software.settings.AndroidLanguageQualifier.GetLocaleAbbrQualifier("zh_TW"),
				com.zendeza.thirdparty.software.settings.AndroidLanguageQualifier.GetLanguageAbbrQualifier("繁體中文"));
		// The test left the static language at "ru", so it is set back to "en" here.
		GlobalResource.lang = "en";
	}

	@Test
	public void checkUpdateSaysOfflineLatestOrOffersTheNewerDatabase() throws Exception {
		// When offline, the "Network unavailable" dialog appears straight after the click, without
		// runTasks.
		AppTestSupport.setOnline(false);
		settingsRow(1, 0).findViewById(R.id.expandableListView1).performClick();
		assertEquals("Network unavailable", shadowOf((AlertDialog) latestDialog()).getTitle().toString());

		AppTestSupport.setOnline(true);
		settingsRow(1, 0).findViewById(R.id.expandableListView1).performClick();
		// When online, the answer comes only after runTasks. With no newer database served, the
		// check reports the database as the latest.
		runTasks();
		assertEquals("You already have the latest database.", latestAlertMessage());

		AppTestSupport.serveDatabase("1.0.0.1", 2030);
		settingsRow(1, 0).findViewById(R.id.expandableListView1).performClick();
		runTasks();
		assertEquals("A new database is available. Download it now?", latestAlertMessage());
	}

	/**
	 * The feedback row pushes a FeedbackItem as the last child of content, laid out to match the
	 * parent's width.
	 */
	private FeedbackItem openFeedback() {
		settingsRow(2, 0).performClick();
		FeedbackItem form = (FeedbackItem) content.getChildAt(content.getChildCount() - 1);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, form.getLayoutParams().width);
		return form;
	}

	/**
	 * The same form is reused across calls, so both fields are overwritten on every call. The
	 * result is read as the newest alert message after runTasks.
	 */
	private String submit(FeedbackItem form, String email, String text) {
		form.mETEmail.setText(email);
		form.mETFeedback.setText(text);
		form.mBtnSubmit.performClick();
		runTasks();
		return latestAlertMessage();
	}

	@Test
	public void feedbackChecksEmailAndTextThenSendsIt() throws Exception {
		FeedbackItem form = openFeedback();
		// An address without a dot after the domain and one without an @ are both rejected.
		assertEquals("Please enter a valid e-mail address.", submit(form, "jane@example", "Works well"));
		assertEquals("Please enter a valid e-mail address.", submit(form, "jane example.com", "Works well"));
		// With a valid address, empty text gets its own message.
		assertEquals("Please enter your feedback.", submit(form, "jane.doe@example.com", ""));
		assertEquals("Thank you, your feedback was sent.", submit(form, "jane.doe@example.com", "Works well"));
		// StubServer records the sent feedback as one tab-separated line: system id, address,
		// text.
		assertEquals(List.of("YOUR_SYSTEM_ID\tjane.doe@example.com\tWorks well"), StubServer.received("feedback"));

		// With the stub's "failing" setting turned on, sending the same valid input ends in the
		// failure message.
		AppTestSupport.setStubSetting("failing", "true");
		assertEquals("Sending the feedback failed.", submit(form, "jane.doe@example.com", "Again"));
	}

	@Test
	public void websiteRowOpensTheMakersSite() {
		// The row shows the address without a scheme, but the activity it starts receives an http
		// URL.
		settingsRow(2, 1).performClick();
		assertEquals("http://www.vendor.example", shadowOf(page).getNextStartedActivity().getDataString());
	}
}
