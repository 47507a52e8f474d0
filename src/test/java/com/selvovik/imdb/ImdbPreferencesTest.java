/*
 * Drives the ImdbPreferences screen: the settings menu that opens it, its list and checkbox
 * defaults, and backup and restore, which move the seen and like id lists to and from a text file
 * on external storage. Backup and restore each ask for confirmation in an alert dialog, so the
 * helpers fire the preference's click listener, press the positive button and idle the main looper
 * before the asserts run. The restore test also checks that a stopped card screen shows the
 * restored marks only once it starts again.
 */
package com.selvovik.imdb;

import static com.selvovik.imdb.ImdbAppTest.idOfRank;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImdbPreferencesTest {

	private final ImdbApp app = (ImdbApp) RuntimeEnvironment.getApplication();
	/**
	 * Backup file location; the backup dialog's message must end with this absolute path.
	 */
	private final File backup = new File(Environment.getExternalStorageDirectory(), "imdbtop250/data/backup.txt");

	/**
	 * Invokes the registered listener directly with the preference itself; a key with no
	 * preference or no listener throws NullPointerException.
	 */
	private static void clickPref(ImdbPreferences p, String key) {
		Preference pref = p.findPreference(key);
		pref.getOnPreferenceClickListener().onPreferenceClick(pref);
	}

	/**
	 * Presses OK on the newest dialog, then runs the main looper until idle so work the button
	 * posted, such as the result toast, is done before the caller asserts.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsMenuOpensThePreferenceScreen() {
		TopMovieActivity top = Robolectric.setupActivity(TopMovieActivity.class);
		shadowOf(top).clickMenuItem(TopMovieActivity.SETTING_MENU_ID);
		Intent next = shadowOf(top).getNextStartedActivity();
		assertEquals(ImdbPreferences.class.getName(), next.getComponent().getClassName());
		ImdbPreferences p = Robolectric.buildActivity(ImdbPreferences.class, next).setup().get();
		ListPreference list = (ListPreference) p.findPreference("default_list_type_preference");
		// Entry values in this order are the list type names the card screen tests store in the
		// default-list setting.
		assertArrayEquals(new String[] {"top250", "unseen", "seen", "like", "unlike"}, list.getEntryValues());
		assertEquals("Default list", list.getTitle());
		// Checked with no stored value, so remembering the last view defaults to on.
		assertTrue(((CheckBoxPreference) p.findPreference("remember_last_view_preference")).isChecked());
	}

	@Test
	public void backupWritesTheSeenAndLikedIds() throws Exception {
		// Ranks 1 and 2 are seen and rank 3 liked, giving the three ids in the expected file.
		app.persistStringListToPref(new ArrayList<String>(Arrays.asList(idOfRank(app, 1), idOfRank(app, 2))), ImdbApp.SEEN_KEY);
		app.persistStringListToPref(new ArrayList<String>(Arrays.asList(idOfRank(app, 3))), ImdbApp.LIKE_KEY);
		ImdbPreferences p = Robolectric.setupActivity(ImdbPreferences.class);
		clickPref(p, "backup_pref");
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(backup.getAbsolutePath()));
		confirm();
		assertEquals("backup success", ShadowToast.getTextOfLatestToast());
		// One line per list, seen then like, each id followed by a tab, the two lines joined by a
		// newline and no newline at the end.
		assertEquals("tt0111161\ttt0068646\t\ntt0071562\t", new String(Files.readAllBytes(backup.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void restoreReplacesTheListsAndFlagsAndTheCardRedrawsOnStart() throws Exception {
		// Rank 2 is seen before the card opens, so rank 1, the card shown, starts with the unseen
		// background on its seen button.
		app.persistStringListToPref(new ArrayList<String>(Arrays.asList(idOfRank(app, 2))), ImdbApp.SEEN_KEY);
		ActivityController<TopMovieActivity> card = Robolectric.buildActivity(TopMovieActivity.class).setup();
		TextView seen = (TextView) card.get().findViewById(R.id.seen_btn_textview);
		// The card is stopped, not destroyed, so it can be restarted after the restore.
		card.pause().stop();

		backup.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(backup);
		// The seen line holds an empty field and a repeated id; the restored seen list keeps
		// tt0111161 and tt0068646 once each, and the like line gives tt0071562.
		out.write("tt0111161\t\ttt0111161\ttt0068646\t\ntt0071562\t".getBytes(StandardCharsets.UTF_8));
		out.close();
		ImdbPreferences p = Robolectric.setupActivity(ImdbPreferences.class);
		clickPref(p, "restore_pref");
		confirm();
		assertEquals("restore success", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("tt0111161", "tt0068646"), app.getSeenTopMovieIds());
		assertEquals(Arrays.asList("tt0071562"), app.getLikeTopMovieIds());
		assertEquals(2, app.getSeenTopMovies().size());
		// Index 2 is rank 3, tt0071562, so restore sets the movie flags as well as the stored
		// lists.
		assertTrue(app.getTopMovies().get(2).isLike);

		// The stopped card still shows rank 1 as unseen after the restore; only after restart and
		// start does it show it seen, and the refresh flag is then cleared.
		assertNotNull(seen.getBackground());
		card.restart().start();
		assertNull(seen.getBackground());
		assertFalse(app.isRefreshSeenLike);
	}

	@Test
	public void restoreWithoutABackupFileOnlyToasts() {
		ImdbPreferences p = Robolectric.setupActivity(ImdbPreferences.class);
		// Captured before the click so the check below proves no confirmation dialog opened when
		// the backup file is absent.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		clickPref(p, "restore_pref");
		assertEquals("can't find backup data.", ShadowToast.getTextOfLatestToast());
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
	}
}
