package com.selvovik.imdb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric: the launcher LoadingActivity, then the TopMovieActivity
 * it asks for, and prints the card shown. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		LoadingActivity loading = Robolectric.setupActivity(LoadingActivity.class);
		Intent next = shadowOf(loading).getNextStartedActivity();
		TopMovieActivity top = Robolectric.buildActivity(TopMovieActivity.class, next).setup().get();
		StringBuilder card = new StringBuilder("Started ").append(next.getComponent().getShortClassName()).append('\n');
		int[] ids = {R.id.topmovieview_top, R.id.topmovieview_name, R.id.topmovieview_rate, R.id.topmovieview_director,
				R.id.topmovieview_cast, R.id.topmovieview_country, R.id.topmovieview_simpleplot};
		for (int id : ids) {
			card.append(((TextView) top.findViewById(id)).getText()).append('\n');
		}
		System.out.println(card);
	}
}
