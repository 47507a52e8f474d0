/*
 * Builds the view for one top-ranked movie. The constructor inflates the layout, looks up its
 * child views and wires the listeners, and showMovieToView then fills those views from a TopMovie.
 * Clicks on the photo, director and cast, and every touch on the layout, are handed to the owning
 * TopMovieActivity, so the context passed in must be that activity.
 */
package com.selvovik.imdb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovik.imdb.vo.TopMovie;

public class TopMovieView extends LinearLayout implements View.OnClickListener,View.OnTouchListener  {
	
	private TopMovieActivity topMovieActivity;
	private ImdbApp imdbApp;
	
	private LayoutInflater layoutInflater;

	private TopMovie movie;
	
	private View top;	
	private TextView topTextView;
	private TextView nameTextView;
	private TextView midNameTextView;
	private TextView rateTextView;
	private TextView directorTextView;
	private TextView countryView;
	private TextView castView;
	private TextView simplePlotView;
	private ImageView photoImage;
	
	/**
	 * The context is cast to TopMovieActivity, so any other context throws ClassCastException; app
	 * is used only to fetch the movie photo.
	 */
	public TopMovieView(Context context, ImdbApp app) {
		super(context);
		topMovieActivity = (TopMovieActivity)context;
		imdbApp = app;
		layoutInflater = LayoutInflater.from(context);
		// The layout is inflated without a parent and is attached to this LinearLayout by the
		// addView call at the end of the constructor.
		top = layoutInflater.inflate(R.layout.topmovie_view, null);
		topTextView = (TextView)top.findViewById(R.id.topmovieview_top);
		nameTextView = (TextView)top.findViewById(R.id.topmovieview_name);
		midNameTextView = (TextView)top.findViewById(R.id.topmovieview_mid_name);
		rateTextView = (TextView)top.findViewById(R.id.topmovieview_rate);
		directorTextView = (TextView)top.findViewById(R.id.topmovieview_director);
		countryView = (TextView)top.findViewById(R.id.topmovieview_country);
		castView = (TextView)top.findViewById(R.id.topmovieview_cast);
		simplePlotView = (TextView)top.findViewById(R.id.topmovieview_simpleplot);
		photoImage = (ImageView)top.findViewById(R.id.topmovieview_photo);
		
		photoImage.setOnClickListener(this);
		directorTextView.setOnClickListener(this);
		castView.setOnClickListener(this);
		
		// forward touches to the activity for swipe handling
		top.setOnTouchListener(this);
		addView(top);
	}
	
	/**
	 * Director and cast use "|" as a separator and are shown one entry per line, so "A|B" becomes
	 * two lines, and null becomes empty text. The method returns true whatever the input.
	 */
	public boolean showMovieToView(TopMovie m) {
		movie = m;
		
		topTextView.setText(movie.top);
		nameTextView.setText(movie.name+"("+movie.year+")");
		midNameTextView.setText(movie.name+"("+movie.year+")");
		rateTextView.setText(movie.rate+"/10 ("+movie.votes+" votes)");
		directorTextView.setText(movie.director==null?"":movie.director.replaceAll("\\|", "\n"));
		countryView.setText(movie.country);
		castView.setText(movie.cast==null?"":movie.cast.replaceAll("\\|", "\n"));
		simplePlotView.setText(movie.simplePolt);
		photoImage.setImageDrawable(imdbApp.getMoviePhoto(movie));
		
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v==photoImage) {
			topMovieActivity.photoClick();
		} else if (v==directorTextView) {
			topMovieActivity.directorClick();
		} else if (v==castView) {
			topMovieActivity.castClick();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The activity's return value decides whether this touch is consumed.
		return topMovieActivity.onTouchEvent(event);
	}
	
}
