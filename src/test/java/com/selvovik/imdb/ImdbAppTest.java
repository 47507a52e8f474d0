/*
 * Checks the top-250 list held by the application object: row order and field shape, seen and like
 * flags read from stored preference lists, year labels, the search helpers and the refresh of
 * flags. Each test takes the running ImdbApp from RuntimeEnvironment and writes any preference
 * lists through persistStringListToPref before reading the lists derived from them.
 */
package com.selvovik.imdb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selvovik.imdb.vo.TopMovie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImdbAppTest {

	/**
	 * The application instance Robolectric built for this test; the cast holds only if the
	 * manifest names ImdbApp as the application class.
	 */
	private final ImdbApp app = (ImdbApp) RuntimeEnvironment.getApplication();

	/**
	 * Maps a 1-based rank to the id at index rank - 1; rank 250 gives index 249, tt0095953. The
	 * other test classes share it through a static import.
	 */
	static String idOfRank(ImdbApp app, int rank) {
		return app.getTopMovies().get(rank - 1).id;
	}

	@Test
	public void loadsEveryRowInRankOrderWithTrimmedFieldsAndAPhoto() {
		ArrayList<TopMovie> all = app.getTopMovies();
		assertEquals(250, all.size());
		for (int i = 0; i < all.size(); i++) {
			TopMovie m = all.get(i);
			// Rank text must equal the 1-based position, so the list is in rank order with no gaps
			// or repeats.
			assertEquals(String.valueOf(i + 1), m.top);
			// The id is the failure message, so a failing row names its movie.
			assertTrue(m.id, app.getPhotoMap().containsKey(m.id) && m.year.matches("\\d{4}"));
			assertEquals(m.director, m.director.trim());
			// split takes a regex, so the pipe is escaped; a bare | would split on the empty
			// string.
			assertTrue(m.cast, m.cast.split("\\|").length >= 3);
			assertEquals("1", m.photoVersion);
		}
		TopMovie last = all.get(249);
		assertEquals("tt0095953", last.id);
		assertEquals("Rain Man", last.name);
		assertEquals("Barry Levinson", last.director);
	}

	@Test
	public void seenAndLikeFlagsAreReadFromPreferencesAtLoad() {
		// The stored list holds an empty entry and a duplicate; the expected ids show both
		// dropped, leaving two ids in first-seen order.
		ArrayList<String> ids = new ArrayList<String>(Arrays.asList("tt0068646", "", "tt0068646", "tt0071562"));
		app.persistStringListToPref(ids, ImdbApp.SEEN_KEY);
		app.persistStringListToPref(new ArrayList<String>(Arrays.asList("tt0071562")), ImdbApp.LIKE_KEY);

		assertEquals(Arrays.asList("tt0068646", "tt0071562"), app.getSeenTopMovieIds());
		ArrayList<TopMovie> seen = app.getSeenTopMovies();
		assertEquals(2, seen.size());
		// Rank 2 is tt0068646 and rank 3 is tt0071562; 248 unseen is 250 minus two seen, 249
		// unlike is 250 minus one liked.
		assertEquals("2", seen.get(0).top);
		assertEquals("3", app.getLikeTopMovies().get(0).top);
		assertEquals(248, app.getUnseenTopMovies().size());
		assertEquals(249, app.getUnlikeTopMovies().size());
	}

	@Test
	public void yearLabelsCountFilmsNewestFirst() {
		String[] years = app.getYearArrayOfTop();
		// Labels are year, space, count in parentheses: newest 2010 with three films, oldest 1921
		// with one.
		assertEquals("2010 (3)", years[0]);
		assertEquals("1921 (1)", years[years.length - 1]);
		assertTrue(Arrays.asList(years).contains("1957 (7)"));
		// Every label starts with four digits, so string order is year order, and a strictly
		// decreasing run also proves no year repeats.
		for (int i = 1; i < years.length; i++) {
			assertTrue(years[i - 1].compareTo(years[i]) > 0);
		}
	}

	@Test
	public void directorAndCastMatchPartOfTheNameWhileYearMustBeExact() {
		// Director and cast match a substring, while a year must match whole: "195" finds none and
		// "1957" finds the seven in its label.
		assertEquals(3, app.searchTopMovieByDirector("Coen").size());
		assertEquals(11, app.searchTopMovieByDirector("Alfred Hitchcock").size());
		assertEquals(8, app.searchTopMovieByCast("De Niro").size());
		assertEquals(0, app.searchTopMovieByYear("195").size());
		assertEquals(7, app.searchTopMovieByYear("1957").size());
	}

	@Test
	public void refreshReplacesFlagsWithTheStoredLists() {
		TopMovie first = app.getTopMovies().get(0);
		app.persistSeenMovie(first);
		app.persistSeenMovie(first);
		// Persisting the same movie twice stores one id; the flag is set by hand so the refresh
		// below must clear it from the stored list alone.
		first.isSeen = true;
		assertEquals(Arrays.asList(first.id), app.getSeenTopMovieIds());

		// Overwriting the stored list leaves flags stale; the refresh rebuilds every flag from the
		// stored lists and raises isRefreshSeenLike.
		app.persistStringListToPref(new ArrayList<String>(Arrays.asList(idOfRank(app, 2))), ImdbApp.SEEN_KEY);
		app.refreshSeenLikeOfTopMovie();
		assertFalse(first.isSeen);
		assertTrue(app.getTopMovies().get(1).isSeen);
		assertTrue(app.isRefreshSeenLike);
		assertArrayEquals(new Object[] {app.getTopMovies().get(1)}, app.getSeenTopMovies().toArray());
	}
}
