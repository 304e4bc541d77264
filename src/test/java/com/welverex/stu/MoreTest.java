/*
 * Robolectric tests for the More tab's help, about and update-check rows, and for the update offer
 * MainActivity makes at start. Each test resets the server, then openMoreTab builds MainActivity
 * for a newly logged-in student and switches to the More tab. The menu is tapped through the
 * ListView shadow by row position. The update tests set BackendServer.updateVersion, and the app
 * reacts with a toast and, for a newer version, an offer dialog.
 */
package com.welverex.stu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import quiz.HelpTexts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.BackendServer;
import support.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	private MainActivity main;

	@Before
	public void freshServer() {
		// The method has the same name as the helper, so the call is qualified with the class to
		// avoid calling itself.
		AppTestSupport.freshServer();
	}

	@Test
	public void helpListsTheHelpTexts() {
		openMoreTab();
		tapMenu(2);
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, AppTestSupport.nextStarted(main)).setup().get();
		ExpandableListView list = help.findViewById(R.id.help_expandableListView);
		// Expands only the second group and idles so the list lays out its children.
		list.expandGroup(1);
		shadowOf(Looper.getMainLooper()).idle();
		String shown = "";
		// Walks the visible children in order, collecting group titles and the expanded group's
		// detail lines one per line.
		for (int i = 0; i < list.getChildCount(); i++) {
			shown += ((TextView) list.getChildAt(i).findViewById(R.id.more_help_expandableListItem_text)).getText() + "\n";
		}
		// The expected text has exactly one detail line between titles 1 and 2, so group 1 is
		// expected to hold one detail. Comparison stops where title 3 begins, and indexOf must
		// find it for substring to work.
		assertEquals(HelpTexts.questionTitles[0] + "\n" + HelpTexts.questionTitles[1] + "\n" + HelpTexts.questionDetails[1][0] + "\n"
				+ HelpTexts.questionTitles[2] + "\n", shown.substring(0, shown.indexOf(HelpTexts.questionTitles[3])));
	}

	@Test
	public void aboutShowsTheAppVersion() {
		openMoreTab();
		tapMenu(5);
		MoreAboutActivity about = Robolectric.buildActivity(MoreAboutActivity.class, AppTestSupport.nextStarted(main)).setup().get();
		assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.more_about_textversion)).getText().toString());
	}

	@Test
	public void checkingForUpdatesFromTheMenu() {
		openMoreTab();
		assertEquals("当前为最新版本，无需升级！", checkForUpdates());
		// The version check at start found nothing newer, so no offer dialog exists yet.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		BackendServer.updateVersion = "1.0.1";
		assertEquals("发现新版本，即将升级！", checkForUpdates());
		// With no description set on the server, the offer's message is expected to name the new
		// version.
		assertEquals("新版本 1.0.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aNewerVersionFoundAtStartIsDownloadedAndHandedToTheInstaller() throws Exception {
		BackendServer.updateVersion = "1.0.1";
		BackendServer.updateDescription = "修复了若干问题";
		openMoreTab();
		// The offer here comes from the check MainActivity makes on its own at start, not from the
		// menu.
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("发现新版本，即将升级！", ShadowToast.getTextOfLatestToast());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复了若干问题", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Accepting the offer replaces it with a download dialog that holds a ProgressBar.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		ProgressBar bar = progress.findViewById(R.id.progress);
		// The download ends by starting an ACTION_VIEW intent of the Android package type, which
		// is the installer hand-off.
		Intent install = AppTestSupport.nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(100, bar.getProgress());
		assertFalse(progress.isShowing());
		byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
		// APK files are ZIP archives, so a downloaded package begins with the bytes 'P' 'K'.
		assertTrue(apk.length > 0 && apk[0] == 'P' && apk[1] == 'K');
	}

	private void openMoreTab() {
		main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("loginStuInfo", AppTestSupport.loggedInStudent("小明", "secret1"))).setup().get();
		// The idle lets the tab switch's posted work finish before a menu row is tapped.
		main.findViewById(R.id.layout_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tapMenu(int row) {
		shadowOf((ListView) main.findViewById(R.id.more_listview)).performItemClick(row);
	}

	/** Taps "检查更新" and returns the toast its answer brings. */
	private String checkForUpdates() {
		// The count is taken before tapping, so the wait ends on a new toast and not on one shown
		// earlier, such as the start-up update toast.
		int toasts = ShadowToast.shownToastCount();
		tapMenu(3);
		AppTestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}
}
