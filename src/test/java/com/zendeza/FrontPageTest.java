/*
 * Drives FrontPage in a landscape 1024×600 configuration against the bundled database. Each test
 * starts the page as the welcome page would, picks entries in the search-type and step-2 spinners,
 * and reads back spinner items, header texts and result rows as the list adapter draws them. Some
 * tests change rows through DBHelper partway through to reach cases the bundled data lacks, then
 * reselect to redraw. Others cover the xls export, the buttons that start other apps or pages,
 * whereIsY and the language fallback of the search types.
 */
package com.zendeza;

import static com.zendeza.AppTestSupport.latestDialog;
import static com.zendeza.AppTestSupport.runTasks;
import static com.zendeza.AppTestSupport.startFrontPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendeza.thirdparty.software.activity.FrontPage;
import com.zendeza.thirdparty.software.activity.WelcomePageActivity;
import com.zendeza.thirdparty.software.settings.GlobalResource;
import com.zendeza.thirdparty.software.sqlite.DBHelper;
import com.zendeza.thirdparty.software.sqlite.DBOperator;
import com.zendeza.thirdpartysoftwareintegrationvalidator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class FrontPageTest {
	/**
	 * Set by each test through startFrontPage; every helper below reads views from it, so it must
	 * be set before they are called.
	 */
	private FrontPage page;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUpHost();
	}

	private void select(int spinnerId, int position) {
		((Spinner) page.findViewById(spinnerId)).setSelection(position);
		// Idling the main looper lets the selection callback, and anything it posts, run before
		// the test reads the page.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> items(int spinnerId) {
		// Reads the adapter rather than the drawn spinner, so entries that are not shown on screen
		// are counted too.
		Adapter adapter = ((Spinner) page.findViewById(spinnerId)).getAdapter();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			items.add(adapter.getItem(i).toString());
		return items;
	}

	private ListView resultList() {
		ViewGroup table = (ViewGroup) page.findViewById(R.id.linearLayout_ResultTable);
		// The result list is taken as the last child of the result table, so a view added after it
		// in the layout would break row and expand.
		return (ListView) table.getChildAt(table.getChildCount() - 1);
	}

	/** The texts of one result row, as the list draws it. */
	private List<String> row(int position) {
		ListView list = resultList();
		// Asks the adapter for a fresh view with nothing to reuse, so the texts come from the
		// adapter's current data.
		ViewGroup cells = (ViewGroup) ((ViewGroup) list.getAdapter().getView(position, null, list)).findViewById(R.id.linearLayout_Expand);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < cells.getChildCount(); i++)
			texts.add(((TextView) cells.getChildAt(i)).getText().toString());
		return texts;
	}

	private List<String> headers(int rowId) {
		// The header rows hold only TextViews; any other child would fail the cast below.
		ViewGroup row = (ViewGroup) page.findViewById(rowId);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < row.getChildCount(); i++)
			texts.add(((TextView) row.getChildAt(i)).getText().toString());
		return texts;
	}

	private String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * Picks By Manufacturer and then the first manufacturer. Its flagged product and version are
	 * preselected, which gives the Alpha Pro 5.0 table without further picks.
	 */
	private void searchAlphaProByManufacturer() throws Exception {
		page = startFrontPage("Tester");
		select(R.id.spinner_SearchType, 1);
		select(R.id.spinner_Step2_Block1, 1);
	}

	@Test
	public void opensWithSearchTypesFromDatabaseAndRestoredAccount() throws Exception {
		page = startFrontPage("Tester");

		// Position 0 is a prompt, and positions 1 to 3 are the three search types that later tests
		// select by index.
		assertEquals(Arrays.asList("Please select", "By Manufacturer", "By ACTi Products", "By ACTi VMS Products"),
				items(R.id.spinner_SearchType));
		assertEquals("Hi, Tester", page.mTxt_MemberName.getText().toString());
		assertEquals("Log Out", page.mBtn_LogOut.getText().toString());
		// With a stored account the setting content is visible at once; with an empty one it stays
		// hidden until the login dialog is answered.
		assertEquals(View.VISIBLE, page.mSettingPageFactory.mLayout_content.getVisibility());
		assertEquals("Step 1: Search by", text(R.id.textView_Title_Step1));
	}

	@Test
	public void searchByManufacturerShowsTheTypeOneTable() throws Exception {
		searchAlphaProByManufacturer();

		assertEquals(Arrays.asList("Please select", "Alpha VMS", "Beta Systems", "Gamma Soft"), items(R.id.spinner_Step2_Block1));
		// the product and version flagged as defaults are preselected
		assertEquals("Alpha Pro", ((Spinner) page.findViewById(R.id.spinner_Step2_Block2)).getSelectedItem());
		// Versions are listed as 5.0 then 4.2, so position 1 below means 4.2.
		assertEquals(Arrays.asList("5.0", "4.2"), items(R.id.spinner_Step2_Block3));
		assertEquals(View.VISIBLE, page.findViewById(R.id.linearLayout_Result).getVisibility());
		assertEquals("Alpha VMS Alpha Pro - 5.0", text(R.id.textView_ResultRow1));
		assertEquals(Arrays.asList("Model", "Firmware", "Video", "Others"), headers(R.id.linearLayout_ResultRow3));
		// Version 5.0 has two result rows; picking 4.2 leaves one.
		assertEquals(2, resultList().getAdapter().getCount());
		// The cells are the model, the firmware, the Video value and the [+] cell that expands the
		// hidden function columns.
		assertEquals(Arrays.asList("D11", "A1D-310-V5.08.19", "Y", "[+]"), row(0));

		select(R.id.spinner_Step2_Block3, 1);
		// Changing only the version redraws both the title line and the rows.
		assertEquals("Alpha VMS Alpha Pro - 4.2", text(R.id.textView_ResultRow1));
		assertEquals(1, resultList().getAdapter().getCount());
	}

	@Test
	public void unreleasedIntegrationShowsItsPlannedDateAndProductWithoutIntegrationHasNoData() throws Exception {
		page = startFrontPage("Tester");
		select(R.id.spinner_SearchType, 1);
		// Position 2 is Beta Systems, whose flagged product is Beta Guard 7.3.
		select(R.id.spinner_Step2_Block1, 2);
		// Beta Guard 7.3 is not released: its cells carry the release date
		assertEquals(Arrays.asList("E32", "A1D-500-V6.11.31", "2027-03-01", "[+]"), row(0));

		// Position 3, Gamma Soft, has no integration rows, so the version spinner holds only No
		// Data and the result block is hidden.
		select(R.id.spinner_Step2_Block1, 3);
		assertEquals(Arrays.asList("No Data"), items(R.id.spinner_Step2_Block3));
		assertEquals(View.INVISIBLE, page.findViewById(R.id.linearLayout_Result).getVisibility());

		// a manufacturer without products leaves no table of the one before
		select(R.id.spinner_Step2_Block1, 1);
		// Going back to Alpha VMS first puts a visible table on screen, so the next step can check
		// that it is removed.
		assertEquals(View.VISIBLE, page.findViewById(R.id.linearLayout_Result).getVisibility());
		// Hiding Brand_ID 3's products leaves that manufacturer with none; selecting it right
		// after Alpha VMS must still hide the result.
		new DBHelper(page).getWritableDatabase().execSQL(
				"UPDATE ISVIntegration_SoftwareProducts SET Hide = 'Y' WHERE Brand_ID = ?", new Object[] { 3 });
		select(R.id.spinner_Step2_Block1, 3);
		assertEquals(Arrays.asList("No Data"), items(R.id.spinner_Step2_Block3));
		assertEquals(View.INVISIBLE, page.findViewById(R.id.linearLayout_Result).getVisibility());
	}

	@Test
	public void searchByCameraProductShowsTheTypeTwoTableOrNoIntegrationRow() throws Exception {
		page = startFrontPage("Tester");
		select(R.id.spinner_SearchType, 2);

		// The manufacturer spinner for camera searches ends with All at position 4, and model
		// position 3 is E32.
		assertEquals(Arrays.asList("Select a model", "B95", "D11", "E32"), items(R.id.spinner_Step2_Block1));
		assertEquals(Arrays.asList("Please select", "Alpha VMS", "Beta Systems", "Gamma Soft", "All"), items(R.id.spinner_Step2_Block2));
		// The third block has no role in this search type and stays invisible.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.linearLayout_Step2_Block3).getVisibility());
		select(R.id.spinner_Step2_Block1, 3);
		select(R.id.spinner_Step2_Block2, 4);

		assertEquals("ACTi - E32", text(R.id.textView_ResultRow1));
		// All gives four rows for E32 across every manufacturer; narrowing to Alpha VMS gives
		// three.
		assertEquals(4, resultList().getAdapter().getCount());
		// Type-two rows name the manufacturer, product, version and firmware before the function
		// value and the [+] cell.
		assertEquals(Arrays.asList("Alpha VMS", "Alpha Lite", "1.1", "A1D-500-V6.11.31", "Y", "[+]"), row(0));
		assertEquals(View.VISIBLE, page.findViewById(R.id.frameLayout_button).getVisibility());

		select(R.id.spinner_Step2_Block2, 1);
		assertEquals(3, resultList().getAdapter().getCount());

		select(R.id.spinner_Step2_Block1, 1);
		// B95 has no integration with Alpha VMS, so a single row of Undefined cells with the
		// padded No Integration Yet text takes the place of results.
		assertEquals(Arrays.asList("Alpha VMS", "Undefined", "Undefined", "Undefined", "     No Integration Yet     ", "[+]"), row(0));
		assertEquals(View.VISIBLE, page.findViewById(R.id.frameLayout_HelpButton).getVisibility());
		// With no integration the help button shows, and the button frame used for a real result
		// is gone.
		assertEquals(View.GONE, page.findViewById(R.id.frameLayout_button).getVisibility());
	}

	@Test
	public void searchByVmsProductShowsTheTypeThreeTableOrNoIntegrationRow() throws Exception {
		page = startFrontPage("Tester");
		select(R.id.spinner_SearchType, 3);

		// This list has no prompt entry, and ACTi NVR at position 1 starts out selected.
		assertEquals(Arrays.asList("ACTi CMS", "ACTi NVR"), items(R.id.spinner_Step2_Block1));
		assertEquals("ACTi NVR", ((Spinner) page.findViewById(R.id.spinner_Step2_Block1)).getSelectedItem());
		assertEquals(Arrays.asList("3.0", "2.5"), items(R.id.spinner_Step2_Block2));
		assertEquals(Arrays.asList("Please select", "Alpha VMS", "Beta Systems"), items(R.id.spinner_Step2_Block3));
		// The table stays hidden until a manufacturer is picked in the third block.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.linearLayout_Result).getVisibility());

		select(R.id.spinner_Step2_Block3, 1);
		assertEquals("ACTi - ACTi NVR 3.0", text(R.id.textView_ResultRow1));
		// Type-three rows have no firmware cell: manufacturer, product, version, the function
		// value and [+].
		assertEquals(Arrays.asList("Alpha VMS", "Alpha Pro", "5.0", "Y", "[+]"), row(0));

		// the placeholder entry hides the result again
		select(R.id.spinner_Step2_Block3, 0);
		// Position 0 is the prompt, so picking it hides a table that was already drawn.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.linearLayout_Result).getVisibility());

		// a product with no VMS manufacturer shows the no-result row
		select(R.id.spinner_Step2_Block1, 0);
		assertEquals(Arrays.asList("No Data"), items(R.id.spinner_Step2_Block3));
		// Here the no-result row appears without any pick in the third block, with No Data
		// standing in the manufacturer cell.
		assertEquals(Arrays.asList("No Data", "Undefined", "Undefined", "     No Integration Yet     ", "[+]"), row(0));
		assertEquals(View.VISIBLE, page.findViewById(R.id.frameLayout_HelpButton).getVisibility());
	}

	@Test
	public void movingBetweenSearchesDrawsEachSearchsTable() throws Exception {
		searchAlphaProByManufacturer();
		assertEquals("Alpha VMS Alpha Pro - 5.0", text(R.id.textView_ResultRow1));
		assertEquals(Arrays.asList("D11", "A1D-310-V5.08.19", "Y", "[+]"), row(0));

		// Each switch of search type must rebuild both the header and the rows for that type, not
		// keep the previous table's columns.
		select(R.id.spinner_SearchType, 3);
		select(R.id.spinner_Step2_Block3, 1);
		assertEquals("ACTi - ACTi NVR 3.0", text(R.id.textView_ResultRow1));
		assertEquals(Arrays.asList("Alpha VMS", "Alpha Pro", "5.0", "Y", "[+]"), row(0));

		select(R.id.spinner_SearchType, 1);
		select(R.id.spinner_Step2_Block1, 2);
		// Returning to the manufacturer search draws the Beta Guard table, including its
		// release-date cell.
		assertEquals("Beta Systems Beta Guard - 7.3", text(R.id.textView_ResultRow1));
		assertEquals(Arrays.asList("E32", "A1D-500-V6.11.31", "2027-03-01", "[+]"), row(0));

		select(R.id.spinner_SearchType, 2);
		select(R.id.spinner_Step2_Block1, 3);
		select(R.id.spinner_Step2_Block2, 4);
		assertEquals("ACTi - E32", text(R.id.textView_ResultRow1));
		assertEquals(Arrays.asList("Alpha VMS", "Alpha Lite", "1.1", "A1D-500-V6.11.31", "Y", "[+]"), row(0));
		// After four switches the last table is still drawn and visible.
		assertEquals(View.VISIBLE, page.findViewById(R.id.linearLayout_Result).getVisibility());
	}

	@Test
	public void byManufacturerPreselectsTheFlaggedManufacturerOrThePrompt() throws Exception {
		page = startFrontPage("Tester");
		select(R.id.spinner_SearchType, 1);
		// With no brand flagged isISVDefault, the prompt stays selected and nothing is drawn.
		assertEquals(0, ((Spinner) page.findViewById(R.id.spinner_Step2_Block1)).getSelectedItemPosition());
		assertEquals(View.INVISIBLE, page.findViewById(R.id.linearLayout_Result).getVisibility());

		new DBHelper(page).getWritableDatabase().execSQL(
				"UPDATE ISVIntegration_SoftwareBrand SET isISVDefault = 'Y' WHERE Name = ?", new Object[] { "Beta Systems" });
		select(R.id.spinner_SearchType, 0);
		select(R.id.spinner_SearchType, 1);
		assertEquals("Beta Systems", ((Spinner) page.findViewById(R.id.spinner_Step2_Block1)).getSelectedItem());
		assertEquals("Beta Systems Beta Guard - 7.3", text(R.id.textView_ResultRow1));
		assertEquals(View.VISIBLE, page.findViewById(R.id.linearLayout_Result).getVisibility());
	}

	private static List<Integer> widths(View row) {
		List<Integer> widths = new ArrayList<Integer>();
		for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++)
			widths.add(((ViewGroup) row).getChildAt(i).getLayoutParams().width);
		return widths;
	}

	/** Clicks the "[+]" cell of the first row and answers the widths of its cells. */
	private List<Integer> expand() {
		// The [+] cell is the last cell of the row. After the click a new row view is requested,
		// so the widths returned reflect the expanded state.
		ListView list = resultList();
		ViewGroup cells = (ViewGroup) ((ViewGroup) list.getAdapter().getView(0, null, list)).findViewById(R.id.linearLayout_Expand);
		cells.getChildAt(cells.getChildCount() - 1).performClick();
		return widths(((ViewGroup) list.getAdapter().getView(0, null, list)).findViewById(R.id.linearLayout_Expand));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
	public void plusCellExpandsTheColumnsThatHoldValues() throws Exception {
		searchAlphaProByManufacturer();
		expand();

		// Expanding adds the six function columns after Video, and their header texts follow in
		// this order.
		assertEquals(Arrays.asList("Model", "Firmware", "Video", "Dual Stream", "Audio", "DI/DO", "Pan & Tilt", "Zoom",
				"Motion Detection"), headers(R.id.linearLayout_ResultRow3));
		// Function cells the data leaves empty appear as empty strings rather than being dropped,
		// so the row keeps one cell per header.
		assertEquals(Arrays.asList("D11", "A1D-310-V5.08.19", "Y", "", "", "Y", "Y", "Y", ""), row(0));

		// a camera table with no function values: the last title, wider than its columns, widens
		// the first of them, in the header and in the rows alike
		new DBHelper(page).getWritableDatabase().execSQL("UPDATE ISVIntegration_IntegrationStatus SET [Dual Stream] = ?, "
				+ "Audio = ?, MD = ? WHERE Model_ID = ?", new Object[] { "", "", "", 1 });
		// Switches to the camera search with E32 and Alpha VMS so that a type-two table is drawn
		// from the updated rows.
		select(R.id.spinner_SearchType, 2);
		select(R.id.spinner_Step2_Block1, 3);
		select(R.id.spinner_Step2_Block2, 1);
		List<Integer> cells = expand();
		List<Integer> headers = widths(page.findViewById(R.id.linearLayout_ResultRow3));
		// Every header cell must have the width of the matching row cell, or the columns would not
		// line up.
		assertEquals(headers, cells);
		// The fifth column of row 3 must have the width of the third cell of row 2, the title
		// above the function columns.
		assertEquals(headers.get(4), widths(page.findViewById(R.id.linearLayout_ResultRow2)).get(2));
	}

	@Test
	public void exportWritesTheTableToAnXlsFileAndOffersToOpenIt() throws Exception {
		searchAlphaProByManufacturer();
		// The export runs as an AsyncTask; runTasks completes it and shows the dialog whose
		// message is the path of the written file.
		page.findViewById(R.id.button_exportExcel).performClick();
		runTasks();

		AlertDialog dialog = (AlertDialog) latestDialog();
		File file = new File(shadowOf(dialog).getMessage().toString());
		assertTrue(file.getPath().endsWith(".xls"));
		// The file is read back with jxl, where getCell takes the column first and then the row.
		// Row 0 holds the title, row 1 the group heading, row 2 the column titles, and data starts
		// at row 3.
		Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
		assertEquals("Alpha VMS Alpha Pro - 5.0", sheet.getCell(0, 0).getContents());
		assertEquals("Integrated Functions", sheet.getCell(2, 1).getContents());
		assertEquals("Motion Detection", sheet.getCell(8, 2).getContents());
		assertEquals("D11", sheet.getCell(0, 3).getContents());
		// Column 5 of the first data row is the DI/DO value of D11, Y in the expanded row above.
		assertEquals("Y", sheet.getCell(5, 3).getContents());
		assertEquals("E32", sheet.getCell(0, 4).getContents());

		// The negative button is the one that opens the file; the started intent must carry
		// ACTION_VIEW, the Excel MIME type and the file's path.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		runTasks();
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/vnd.ms-excel", open.getType());
		assertEquals(file.getPath(), open.getData().getPath());
	}

	@Test
	public void pcSelectorLaunchesTheAppOrItsStorePageAndHelpOpensInquiryPage() throws Exception {
		searchAlphaProByManufacturer();
		// The selector app is not installed yet, so the click opens its store page and sets
		// isIntentToGooglePlay.
		page.findViewById(R.id.button_pcselector).performClick();

		Intent store = shadowOf(page).getNextStartedActivity();
		assertEquals("market://details?id=com.zendeza.pcselector", store.getDataString());
		assertTrue(GlobalResource.isIntentToGooglePlay);
		// back from the store, the welcome page goes on to FrontPage once
		WelcomePageActivity welcome = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
		// Building the welcome page clears the flag and sends it straight on to FrontPage.
		assertFalse(GlobalResource.isIntentToGooglePlay);
		assertEquals(FrontPage.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

		ComponentName selector = new ComponentName("com.zendeza.pcselector", "com.zendeza.pcselector.Main");
		// Registering a launcher activity for the package makes the same click start that activity
		// instead of the store.
		shadowOf(page.getPackageManager()).addActivityIfNotPresent(selector);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(page.getPackageManager()).addIntentFilterForActivity(selector, launcher);
		page.findViewById(R.id.button_pcselector).performClick();
		assertEquals(selector, shadowOf(page).getNextStartedActivity().getComponent());

		page.findViewById(R.id.button_help).performClick();
		// The help button starts a view intent on the inquiry page.
		assertEquals("http://www.vendor.example/corpweb/Support/Inquiry", shadowOf(page).getNextStartedActivity().getDataString());
	}

	@Test
	public void whereIsYFindsTheFirstFlaggedRowOrZero() {
		// whereIsY returns the index of the first row whose given column is Y, and 0 when no row
		// is. A null cell is passed over without error.
		GlobalResource app = (GlobalResource) RuntimeEnvironment.getApplication();
		ArrayList<String[]> rows = new ArrayList<String[]>();
		rows.add(new String[] { "a", null });
		rows.add(new String[] { "b", "N" });
		// No Y at all gives 0, the same answer as a Y in the first row.
		assertEquals(0, app.whereIsY(rows, 1));
		rows.add(new String[] { "c", "Y" });
		rows.add(new String[] { "d", "Y" });
		// Rows 2 and 3 are both Y, and the first of them, index 2, is returned.
		assertEquals(2, app.whereIsY(rows, 1));
	}

	@Test
	public void searchTypesFallBackToEnglishWhenTheLanguageHasNoRows() throws Exception {
		// Installs the database directly, because DBOperator is used here without any activity
		// having unzipped it.
		AppTestSupport.installDatabase();
		DBOperator db = new DBOperator(RuntimeEnvironment.getApplication());
		// lang is a static field that getSearchType reads; it is set back to en so that later
		// tests in the same run see English.
		GlobalResource.lang = "cn";
		assertEquals("依製造商", db.getSearchType(1).get(0)[2]);
		GlobalResource.lang = "de";
		// de has no rows, so the English text is returned.
		assertEquals("By Manufacturer", db.getSearchType(1).get(0)[2]);
		GlobalResource.lang = "en";

		SQLiteDatabase handle = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		DBHelper.closeDB();
		// closeDB closes the very handle DBHelper handed out, as isOpen shows afterwards.
		assertFalse(handle.isOpen());
	}
}
