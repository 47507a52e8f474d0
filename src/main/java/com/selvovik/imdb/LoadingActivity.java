/*
 * Shows a loading layout, loads the top movie data through the application object, then starts
 * TopMovieActivity.
 */
package com.selvovik.imdb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LoadingActivity extends Activity {
	private ImdbApp imdbApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		this.imdbApp = (ImdbApp) this.getApplication();
		this.imdbApp.getTopMovies(); // load top movie data
		this.startTopMovieActivity();
		// Finishing removes this screen from the back stack, so Back from the movie list does not
		// return here.
		this.finish();
	}

	public void startTopMovieActivity() {
		Intent i = new Intent(this, TopMovieActivity.class);
		this.startActivity(i);
	}
}
