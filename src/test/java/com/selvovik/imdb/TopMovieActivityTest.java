/*
 * Exercises the card screen TopMovieActivity and its launcher by clicking views, sending touch
 * events and picking menu and dialog entries, then reading the rank and fields of the card the
 * flipper shows. Marks are set through mark, which writes an id list and refreshes the flags, and
 * settings go to the default shared preferences; each test builds this state before it starts the
 * activity, which reads it on start. Coverage runs from browsing with wrap-around and swipes
 * through the seen and like toggles and the list dialogs to links out, the default-list setting
 * and the remembered last view.
 */
package com.selvovik.imdb;

import static com.selvovik.imdb.ImdbAppTest.idOfRank;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TopMovieActivityTest {

	private final ImdbApp app = (ImdbApp) RuntimeEnvironment.getApplication();

	/**
	 * setupActivity runs create, start and resume, so the card shows what the stored settings
	 * select at this moment.
	 */
	private TopMovieActivity start() {
		return Robolectric.setupActivity(TopMovieActivity.class);
	}

	private static String shown(TopMovieActivity a, int id) {
		// Reads from the flipper's current child so the text is that of the visible card.
		View card = ((ViewFlipper) a.findViewById(R.id.container_viewflipper)).getCurrentView();
		return ((TextView) card.findViewById(id)).getText().toString();
	}

	private static String rank(TopMovieActivity a) {
		return shown(a, R.id.topmovieview_top);
	}

	private static void click(TopMovieActivity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Returns the newest alert dialog, which is the one the item opened only if the item opens
	 * one.
	 */
	private static AlertDialog menu(TopMovieActivity a, int menuId) {
		shadowOf(a).clickMenuItem(menuId);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String title(AlertDialog d) {
		return shadowOf(d).getTitle().toString();
	}

	/**
	 * Clicks by position only; with a null view and id 0 the listener has only the position to go
	 * on.
	 */
	private static void tapRow(AlertDialog d, int position) {
		ListView list = (ListView) d.findViewById(R.id.movie_list_view);
		list.performItemClick(null, position, 0);
	}

	/**
	 * The refresh after writing makes the movie flags match the stored list before any activity
	 * starts.
	 */
	private void mark(String key, int... ranks) {
		ArrayList<String> ids = new ArrayList<String>();
		for (int r : ranks) ids.add(idOfRank(app, r));
		app.persistStringListToPref(ids, key);
		app.refreshSeenLikeOfTopMovie();
	}

	private void setting(String key, Object value) {
		android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
		// Booleans are stored as booleans and anything else is cast to String; commit writes at
		// once so the next start reads it.
		if (value instanceof Boolean) e.putBoolean(key, (Boolean) value); else e.putString(key, (String) value);
		e.commit();
	}

	@Test
	public void launcherLoadsTheListStartsTheCardScreenAndFinishes() {
		LoadingActivity loading = Robolectric.setupActivity(LoadingActivity.class);
		// The launcher finishes itself after asking for the card screen; the card built from its
		// intent opens on rank 1.
		assertTrue(loading.isFinishing());
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(TopMovieActivity.class.getName(), next.getComponent().getClassName());
		TopMovieActivity top = Robolectric.buildActivity(TopMovieActivity.class, next).setup().get();
		assertEquals("1", rank(top));
	}

	@Test
	public void cardShowsEveryFieldOfTheMovie() {
		TopMovieActivity a = start();
		assertEquals("The Shawshank Redemption(1994)", shown(a, R.id.topmovieview_name));
		assertEquals("The Shawshank Redemption(1994)", shown(a, R.id.topmovieview_mid_name));
		assertEquals("9.1/10 (532,437 votes)", shown(a, R.id.topmovieview_rate));
		assertEquals("Frank Darabont", shown(a, R.id.topmovieview_director));
		// The pipe-separated cast is shown one name per line, four names for the first movie.
		assertEquals("Tim Robbins\nMorgan Freeman\nBob Gunton\nWilliam Sadler", shown(a, R.id.topmovieview_cast));
		assertEquals("USA", shown(a, R.id.topmovieview_country));
		assertTrue(shown(a, R.id.topmovieview_simpleplot).startsWith("A banker jailed"));
		View card = ((ViewFlipper) a.findViewById(R.id.container_viewflipper)).getCurrentView();
		assertNotNull(((android.widget.ImageView) card.findViewById(R.id.topmovieview_photo)).getDrawable());
	}

	@Test
	public void arrowsMoveThroughTheListAndWrapAtBothEnds() {
		TopMovieActivity a = start();
		// Left from rank 1 wraps to 250, and right from 250 wraps back to 1.
		click(a, R.id.left_imageview);
		assertEquals("250", rank(a));
		assertEquals("Rain Man(1988)", shown(a, R.id.topmovieview_name));
		click(a, R.id.right_imageview);
		assertEquals("1", rank(a));
		click(a, R.id.right_imageview);
		assertEquals("2", rank(a));
	}

	@Test
	public void horizontalSwipeMovesAndASteepOneDoesNot() {
		TopMovieActivity a = start();
		// A 300-pixel move left, x 400 to 100, goes to the next rank and the same move right goes
		// back; that move with a 300-pixel drop in y is ignored.
		swipe(a, 400, 100, 0);
		assertEquals("2", rank(a));
		swipe(a, 100, 400, 0);
		assertEquals("1", rank(a));
		swipe(a, 100, 400, 300);
		assertEquals("1", rank(a));
	}

	/**
	 * Sends down, a midpoint move and up, 20 ms apart, at y 200 plus the drop, straight to the
	 * activity's onTouchEvent.
	 */
	private static void swipe(TopMovieActivity a, float fromX, float toX, float dropY) {
		long t = SystemClock.uptimeMillis();
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200 + dropY / 2, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200 + dropY, 0));
	}

	@Test
	public void seenButtonTogglesTheMarkKeepsItAndShowsIt() {
		TopMovieActivity a = start();
		TextView seen = (TextView) a.findViewById(R.id.seen_btn_textview);
		// Unseen shows a background; a click clears it and turns the text white, and a second
		// click restores the background, the noclick text color and an empty seen list.
		assertNotNull(seen.getBackground());
		seen.performClick();
		assertEquals(Arrays.asList("tt0111161"), app.getSeenTopMovieIds());
		assertNull(seen.getBackground());
		assertEquals(0xFFFFFFFF, seen.getCurrentTextColor());
		seen.performClick();
		assertTrue(app.getSeenTopMovieIds().isEmpty());
		assertNotNull(seen.getBackground());
		assertEquals(a.getResources().getColor(R.color.btn_noclick_text), seen.getCurrentTextColor());
	}

	@Test
	public void likeButtonTogglesTheMarkKeepsItAndShowsIt() {
		TopMovieActivity a = start();
		TextView like = (TextView) a.findViewById(R.id.like_btn_textview);
		like.performClick();
		assertEquals(Arrays.asList("tt0111161"), app.getLikeTopMovieIds());
		assertNull(like.getBackground());
		// Rank 2 shows its own unliked state; the two clicks like and unlike rank 2, leaving only
		// rank 1 stored.
		click(a, R.id.right_imageview);
		assertNotNull(like.getBackground());
		like.performClick();
		like.performClick();
		assertEquals(Arrays.asList("tt0111161"), app.getLikeTopMovieIds());
	}

	@Test
	public void seenUnseenAndLikeListsCountTheirMoviesAndShowATappedOne() {
		// Seen ranks 7 and 9, liked rank 9: the seen dialog counts two with row 1 at rank 9, the
		// unseen one counts 248 with row 0 at rank 1.
		mark(ImdbApp.SEEN_KEY, 7, 9);
		mark(ImdbApp.LIKE_KEY, 9);
		TopMovieActivity a = start();
		AlertDialog d = menu(a, TopMovieActivity.SEEN_MENU_ID);
		assertEquals("Seen List (2)", title(d));
		tapRow(d, 1);
		assertEquals("9", rank(a));
		assertEquals("Unseen List (248)", title(menu(a, TopMovieActivity.UNSEEN_MENU_ID)));
		tapRow(ShadowAlertDialog.getLatestAlertDialog(), 0);
		assertEquals("1", rank(a));
		d = menu(a, TopMovieActivity.LIKE_MENU_ID);
		assertEquals("Like List (1)", title(d));
		tapRow(d, 0);
		assertEquals("9", rank(a));
		// After a jump from the like list the arrows still move through the full list, so right
		// from 9 gives 10.
		click(a, R.id.right_imageview);
		assertEquals("10", rank(a));
	}

	@Test
	public void top250ListShowsTheTappedMovie() {
		TopMovieActivity a = start();
		AlertDialog d = menu(a, TopMovieActivity.TOP250_LIST_MENU_ID);
		assertEquals("Top 250 List", title(d));
		ListView list = (ListView) d.findViewById(R.id.movie_list_view);
		assertEquals(250, list.getAdapter().getCount());
		// Rows are 0-based, so row 41 is rank 42.
		tapRow(d, 41);
		assertEquals("42", rank(a));
		assertEquals("Terminator 2: Judgment Day(1991)", shown(a, R.id.topmovieview_name));
	}

	@Test
	public void yearMenuListsYearsNewestFirstThenTheFilmsOfOne() {
		TopMovieActivity a = start();
		AlertDialog years = menu(a, TopMovieActivity.BY_YEAR_MENU_ID);
		// The year menu is a plain item dialog; choosing 2010 opens a film list titled with no
		// space before the count, unlike the year label.
		assertEquals("2010 (3)", shadowOf(years).getItems()[0].toString());
		shadowOf(years).clickOnItem(0);
		AlertDialog films = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("2010(3)", title(films));
		tapRow(films, 2);
		assertEquals("How to Train Your Dragon(2010)", shown(a, R.id.topmovieview_name));
	}

	@Test
	public void filterSwitchesTheBrowsedListAndKeepsItWhenTheChoiceIsEmpty() {
		// Liked ranks 5 and 60; the card moves to rank 2 first so the empty seen choice can be
		// seen to leave it there.
		mark(ImdbApp.LIKE_KEY, 5, 60);
		TopMovieActivity a = start();
		click(a, R.id.right_imageview);
		AlertDialog d = menu(a, TopMovieActivity.LIST_TYPE_MENU_ID);
		assertEquals("List Of", title(d));
		assertEquals("Seen", shadowOf(d).getItems()[2].toString());
		// Item 2, Seen, is empty, so a toast shows and the card stays on rank 2; item 3, Like,
		// switches browsing to ranks 5 and 60, and right from 60 wraps to 5.
		shadowOf(d).clickOnItem(2);
		assertEquals("Seen list is empty", ShadowToast.getTextOfLatestToast());
		assertEquals("2", rank(a));
		shadowOf(d).clickOnItem(3);
		assertEquals("Change Success", ShadowToast.getTextOfLatestToast());
		assertEquals("5", rank(a));
		click(a, R.id.right_imageview);
		assertEquals("60", rank(a));
		click(a, R.id.right_imageview);
		assertEquals("5", rank(a));
	}

	@Test
	public void helpShowsTheHelpText() {
		TopMovieActivity a = start();
		AlertDialog d = menu(a, TopMovieActivity.HELP_MENU_ID);
		assertEquals("Help", title(d));
		String text = ((TextView) d.findViewById(R.id.help_textview)).getText().toString();
		assertEquals(a.getString(R.string.help_dialog_message), text);
		assertTrue(text.startsWith("Browse the 250"));
	}

	@Test
	public void photoTapOpensTheTitlePageOrAYoutubeSearch() {
		TopMovieActivity a = start();
		// The photo opens an Action dialog: item 0 views the IMDb title page for the movie id,
		// item 1 starts the YouTube app with the name, without year, as the query extra.
		a.findViewById(R.id.topmovieview_photo).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Action", title(d));
		shadowOf(d).clickOnItem(0);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.imdb.com/title/tt0111161", page.getDataString());
		shadowOf(d).clickOnItem(1);
		Intent search = shadowOf(a).getNextStartedActivity();
		assertEquals("com.google.android.youtube", search.getComponent().getPackageName());
		assertEquals("The Shawshank Redemption", search.getStringExtra("query"));
	}

	@Test
	public void youtubeSearchFallsBackToTheBrowserAndToastsWhenNothingAnswers() {
		TopMovieActivity a = start();
		// checkActivities makes starting an intent that no activity resolves throw, so with
		// neither the YouTube app nor a browser present the click ends in the error toast.
		shadowOf(app).checkActivities(true);
		a.findViewById(R.id.topmovieview_photo).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(1);
		assertEquals("error:maybe you not install youtube client", ShadowToast.getTextOfLatestToast());

		// The fallback is a view intent on the mobile YouTube results page with the name
		// percent-encoded; once a browser resolves it the second click starts it.
		String url = "http://m.youtube.com/results?q=The%20Shawshank%20Redemption";
		android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Registers a browser for exactly this view intent, so only the fallback can resolve.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)), browser);
		shadowOf(d).clickOnItem(1);
		assertEquals(url, shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void directorTapListsTheChosenDirectorsFilms() {
		TopMovieActivity a = start();
		// 75 right clicks move from rank 1 to rank 76.
		for (int i = 1; i < 76; i++) click(a, R.id.right_imageview);
		assertEquals("Singin' in the Rain(1952)", shown(a, R.id.topmovieview_name));
		a.findViewById(R.id.topmovieview_director).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// A film with two directors offers each; the second lists that director's films, titled
		// with name and count, and its only row returns to rank 76.
		assertEquals(Arrays.asList("Stanley Donen", "Gene Kelly"), Arrays.asList(shadowOf(choose).getItems()));
		shadowOf(choose).clickOnItem(1);
		AlertDialog films = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Gene Kelly's Movie (1)", title(films));
		tapRow(films, 0);
		assertEquals("76", rank(a));
	}

	@Test
	public void castTapListsTheChosenActorsFilms() {
		TopMovieActivity a = start();
		a.findViewById(R.id.topmovieview_cast).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// All four cast names are offered; item 1, Morgan Freeman, lists five films with Se7en at
		// row 1.
		assertEquals(4, shadowOf(choose).getItems().length);
		shadowOf(choose).clickOnItem(1);
		AlertDialog films = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Morgan Freeman's Movie (5)", title(films));
		tapRow(films, 1);
		assertEquals("Se7en(1995)", shown(a, R.id.topmovieview_name));
	}

	@Test
	public void defaultListSettingPicksTheStartingList() {
		// Seen 249 and 250, liked 250, and remembering off so each start uses the default list.
		// Each case is list type, first rank shown and rank after one left click, which wraps to
		// the last rank of that list, e.g. 248 for unseen, the highest rank not seen.
		mark(ImdbApp.SEEN_KEY, 249, 250);
		mark(ImdbApp.LIKE_KEY, 250);
		String[][] cases = {{"top250", "1", "250"}, {"unseen", "1", "248"}, {"seen", "249", "250"},
				{"like", "250", "250"}, {"unlike", "1", "249"}};
		for (String[] c : cases) {
			setting("default_list_type_preference", c[0]);
			setting("remember_last_view_preference", false);
			TopMovieActivity a = start();
			assertEquals(c[0], c[1], rank(a));
			click(a, R.id.left_imageview);
			assertEquals(c[0], c[2], rank(a));
		}
	}

	@Test
	public void emptyDefaultListFallsBackToTheTop250WithAToast() {
		// Nothing is liked, so the like default is empty and the screen falls back to all 250 with
		// a toast; left from rank 1 then wraps to 250.
		setting("default_list_type_preference", "like");
		TopMovieActivity a = start();
		assertEquals("Default list size zero,change to show Top 250", ShadowToast.getTextOfLatestToast());
		click(a, R.id.left_imageview);
		assertEquals("250", rank(a));
	}

	@Test
	public void lastViewIsSavedOnStopAndShownAtTheNextStart() {
		ActivityController<TopMovieActivity> c = Robolectric.buildActivity(TopMovieActivity.class).setup();
		click(c.get(), R.id.right_imageview);
		click(c.get(), R.id.right_imageview);
		// Stopping stores the current id as last view; a new start shows rank 3 with remembering
		// on and rank 1 with it off.
		c.pause().stop();
		assertEquals(idOfRank(app, 3), app.getLastViewId());
		assertEquals("3", rank(start()));

		setting("remember_last_view_preference", false);
		assertEquals("1", rank(start()));
	}

	@Test
	public void lastViewMissingFromAFilteredListFallsToTheNearestLowerRank() {
		// Seen ranks 3, 40 and 88 are browsed: a saved rank 57 is not among them and shows 40, the
		// nearest lower seen rank; saved rank 2 has no lower one and shows 3, the first.
		mark(ImdbApp.SEEN_KEY, 3, 40, 88);
		app.persistenceLastViewId(idOfRank(app, 57));
		setting("default_list_type_preference", "seen");
		assertEquals("40", rank(start()));
		app.persistenceLastViewId(idOfRank(app, 2));
		assertEquals("3", rank(start()));
	}
}
