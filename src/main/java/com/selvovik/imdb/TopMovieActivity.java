/*
 * Runs the main screen, which pages through one movie at a time from the chosen list using a
 * two-child ViewFlipper moved by swipes or arrow images. The application object supplies every
 * list (top 250, seen, unseen, liked, search results) and stores seen, like and last-viewed state.
 * The activity keeps currentMovies and currentMovieIndex as a shared cursor that navigation,
 * button toggles and dialog picks all move. Options menu items open dialogs built on demand in
 * onCreateDialog. A background thread downloads missing photos and reports progress to a Handler
 * on the main thread.
 */
package com.selvovik.imdb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.selvovik.imdb.util.MoveLeftRightInterface;
import com.selvovik.imdb.util.MyGestureDetector;
import com.selvovik.imdb.vo.TopMovie;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements MoveLeftRightInterface so the gesture detector can call rightToLeft and leftToRight,
 * and View.OnClickListener so the arrow images and the seen/like buttons route to onClick.
 */
public class TopMovieActivity extends Activity implements 
							MoveLeftRightInterface,View.OnClickListener
{

	
	//menu id
	public static final int SEEN_MENU_ID=0;
	public static final int UNSEEN_MENU_ID=1;
	public static final int LIKE_MENU_ID=2;
	public static final int TOP250_LIST_MENU_ID=3;
	public static final int BY_YEAR_MENU_ID=4;
	public static final int LIST_TYPE_MENU_ID=5;
	public static final int SETTING_MENU_ID=6;
	public static final int HELP_MENU_ID=7;
	
	/**
	 * Keys passed to showDialog, onCreateDialog and removeDialog. Values 0 to 3 repeat the menu
	 * ids, but the two sets are only compared within their own methods.
	 */
	private static int SEEN_LIST_DIALOG=0;
	private static int UNSEEN_LIST_DIALOG=1;
	private static int LIKE_LIST_DIALOG=2;
	private static int LIST_TYPE_DIALOG=3;
	private static int HELP_DIALOG=4;
	private static int PHOTO_CLICK_DIALOG=5;
	private static int CHOOSE_DIRECTOR_DIALOG=6;
	private static int CHOOSE_CAST_DIALOG=7;
	private static int SEARCH_DIRECTOR_DIALOG=8;
	private static int SEARCH_CAST_DIALOG=9;
	private static int TOP250_LIST_DIALOG=10;
	private static int DOWN_PHOTO_DIALOG=11;
	private static int CHOOSE_YEAR_MENU_DIALOG=12;
	private static int SEARCH_YEAR_DIALOG=13;
	
	
	//download not photo movie message
	private static final int MSG_START_NEW=0;
	/**
	 * Codes for messages the download thread sends to the handler. START_NEW goes before each
	 * photo, END_ONE_DOWN after it, END_ALL after an uncancelled run, and DOWN_ERROR after any
	 * exception.
	 */
	private static final int MSG_END_ONE_DOWN=1;
	private static final int MSG_END_ALL=2;
	private static final int MSG_DOWN_ERROR=3;
	
	/**
	 * Shared by the list dialogs and MyAppAdapter to inflate their layouts.
	 */
	private LayoutInflater layoutInflater;
	private ViewFlipper containerViewflipper;
	
	private ImageView leftImageView,rightImageView;
	/**
	 * Set on the flipper just before each flip: the Left pair for moving forward, the Right pair
	 * for moving back.
	 */
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	/**
	 * Seen and like toggle buttons; changeBtnView sets their look from the shown movie's flags.
	 */
	private TextView seenTextView,likeTextView;
	
	
	
	private ImdbApp imdbApp;
	/**
	 * Full ranked list; picks from every list dialog are matched against it with equals.
	 */
	private ArrayList<TopMovie> topMovies;
	
	//current show movies list(maybe one year,like or unseen...)
	private ArrayList<TopMovie> currentMovies;
	
	/**
	 * Written only by showMovie; clicks and dialogs use getCurrentMoive, which reads through
	 * currentMovieIndex instead.
	 */
	private TopMovie currentMovie;
	
	/**
	 * Position in currentMovies; getNextMovie and getPreviousMovie move it and wrap at both ends.
	 */
	private int currentMovieIndex;
	
	private GestureDetector gestureDetector;
	
	//download not photo movies
	private ArrayList<TopMovie> notPhtotMovies;
	private ProgressBar phtotProgressBar;
	/**
	 * Set on the UI thread by the download dialog's Cancel button or its cancel listener, and
	 * polled by the download thread before each photo. A download already in progress still
	 * finishes.
	 */
	private boolean isCannelDownPhoto=false;
	private Handler handler;
	/**
	 * Belongs to the download dialog together with phtotProgressBar; both are assigned when that
	 * dialog is built and are then updated by the handler.
	 */
	private TextView textView;
	
	/**
	 * Carries the chooser dialog's selection into the search dialog. It must be set before
	 * showDialog so onCreateDialog can read it.
	 */
	private String currentSearchDirector="";
	private String currentSearchCast="";
	private String currentChooseYear="";
	
	/**
	 * Chooses the starting list and index, wires the buttons, builds the flipper children and then
	 * draws the first movie. initView must run before showMovie, because showMovie draws into the
	 * flipper's current child.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topmovie);
		this.layoutInflater = LayoutInflater.from(this);
		this.imdbApp=(ImdbApp)getApplication();
		this.topMovies=imdbApp.getTopMovies();
		
		this.currentMovies=imdbApp.getDefaultListMovies();			
		
		// An empty default list would leave nothing to page through, so the full top list is used
		// instead.
		if(this.currentMovies.size()==0) {
			Toast.makeText(this, "Default list size zero,change to show Top 250", Toast.LENGTH_LONG).show();
			this.currentMovies=this.topMovies;
		}
		
		//current movie in start list
		currentMovieIndex=0;		
		// Restores the id saved in onStop. An exact id match in the starting list wins; otherwise
		// the position is found by rank.
		if(imdbApp.ifNeedRememberLastView()) {
			String lastId=imdbApp.getLastViewId();
			
			if(lastId!=null) {
				//lastId in startMovies?
				int currMovieSize= currentMovies.size();
				boolean findInCurr=false;
				for(int i=0;i<currMovieSize;i++) {
					if(lastId.equals(currentMovies.get(i).id)) {
						currentMovieIndex=i;
						findInCurr=true;
						break;
					}
				}
				
				//not find in start list,start list is like or unseen....
				if(findInCurr==false) {
					// Scans from the end for the last movie ranked at or above the remembered one.
					// Example: lastTop 120 with list ranks 5, 40, 130 gives index 1. If nothing
					// qualifies, the index stays 0.
					int lastTop=getTopNumMovieById(lastId);
					for(int i=currMovieSize-1;i>=0;i--) {
						try {
						// Entries whose top is not a number are skipped by the empty catch.
						if(Integer.parseInt(currentMovies.get(i).top)<=lastTop) {
							currentMovieIndex=i;
							break;	
						}
						}catch(Exception e) {}
					}
				}				
				
			}
			
		}
		
		this.containerViewflipper=(ViewFlipper)findViewById(R.id.container_viewflipper);

		
		
		this.leftImageView=(ImageView)findViewById(R.id.left_imageview);
		this.rightImageView=(ImageView)findViewById(R.id.right_imageview);
		this.leftImageView.setOnClickListener(this);
		this.rightImageView.setOnClickListener(this);
		
		
		this.seenTextView=(TextView)findViewById(R.id.seen_btn_textview);
		this.likeTextView=(TextView)findViewById(R.id.like_btn_textview);
		this.seenTextView.setOnClickListener(this);
		this.likeTextView.setOnClickListener(this);
		
		
		
		
		// The Handler is created here on the UI thread, so messages from the download thread are
		// handled on the UI thread.
		handler=createHander();
		
		initView();
		
		showMovie(this.currentMovieIndex);
	}


	/**
	 * Draws the movie at index into the visible child without any flip animation. An index at or
	 * past the list size changes nothing.
	 */
	private void showMovie(int index) {
		if(this.currentMovies.size()>index) {
			this.currentMovieIndex=index;
			currentMovie=this.currentMovies.get(index);
			getCurrentShowMovieView().showMovieToView(currentMovie);
			changeBtnView(currentMovie);
		}	
		
	}
	
	/**
	 * get movie top250 num
	 */
	private int getTopNumMovieById(String id) {
		// Linear search of the full list. Returns the parsed rank, or 250 when the id is absent or
		// its top field does not parse.
		for (Iterator<TopMovie> iterator = topMovies.iterator(); iterator.hasNext();) {
			TopMovie curr=iterator.next();
			if(curr.id.equals(id)) {
				int num=250;
				try {
					num= Integer.parseInt(curr.top);
				}catch(Exception e) {}
				return num;
			}
		}
		
		return 250;
	}


	/**
	 * A flag that is set shows white text on no background; a flag that is clear shows
	 * btn_noclick_text text on the left or right unchecked drawable.
	 */
	private void changeBtnView(TopMovie movie) {
		if(movie.isSeen) {
			seenTextView.setTextColor(getResources().getColor(android.R.color.white));
			seenTextView.setBackgroundDrawable(null);
		}else {
			seenTextView.setTextColor(getResources().getColor(R.color.btn_noclick_text));
			seenTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_nocheck_btn));
		}
		
		if(movie.isLike) {
			likeTextView.setTextColor(getResources().getColor(android.R.color.white));
			likeTextView.setBackgroundDrawable(null);
		}else {
			likeTextView.setTextColor(getResources().getColor(R.color.btn_noclick_text));
			likeTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_nocheck_btn));
		}
		
	}


	/**
	 * Returns the flipper's displayed child; the flipper holds exactly the two TopMovieViews added
	 * in initView.
	 */
	private TopMovieView getCurrentShowMovieView() {
		return (TopMovieView)containerViewflipper.getCurrentView();
	}
	
	private TopMovieView getCurrentHiddenMovieView(){
		// Flips 0 to 1 and any other index to 0. For example, displayed child 0 gives hidden child
		// 1.
		int currentIndex=containerViewflipper.getDisplayedChild();
		int hiddenIndex=0;
		if(currentIndex==1) {
			hiddenIndex=0;
		}else {
			hiddenIndex=1;
		}
		
		return (TopMovieView)containerViewflipper.getChildAt(hiddenIndex);
		
	}


	/**
	 * Loads the four slide animations and adds two full-size TopMovieViews, so one can be filled
	 * off screen while the other is shown.
	 */
	public void initView() 
	{
        slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
        slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
        
        
        ViewGroup.LayoutParams params =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT);
        
        TopMovieView v1=new TopMovieView(this,imdbApp);
        v1.setLayoutParams(params);
        
        TopMovieView v2=new TopMovieView(this,imdbApp);
        v2.setLayoutParams(params);
        
        containerViewflipper.addView(v1);
        containerViewflipper.addView(v2);
        
        // MyGestureDetector is given this activity as its MoveLeftRightInterface; onTouchEvent
        // feeds it every touch.
        gestureDetector = new GestureDetector(this,new MyGestureDetector(this));
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	
	/**
	 * Advances the shared index and wraps past the end. For example, with size 3, index 2 becomes
	 * 0. Returns null only for an empty list, and leaves the index unchanged in that case.
	 */
	public TopMovie getNextMovie() 
	{
		TopMovie movie;
		if(currentMovies.size()==0) {
			movie=null;
		}else {
			currentMovieIndex++;
			if(currentMovieIndex>=currentMovies.size()) {
				currentMovieIndex=0;
			}
			
			movie=currentMovies.get(currentMovieIndex);
		}
		

		return movie;
	}

	/**
	 * Mirror of getNextMovie: with size 3, index 0 moves back to 2.
	 */
	public TopMovie getPreviousMovie() 
	{
		TopMovie movie;
		if(currentMovies.size()==0) {
			movie=null;
		}else {
			currentMovieIndex--;
			if(currentMovieIndex<0) {
				currentMovieIndex=currentMovies.size()-1;
			}
			
			movie=currentMovies.get(currentMovieIndex);
		}
		

		return movie;
	}
	
	/**
	 * Reads without moving the cursor; returns null when the index is outside the current list.
	 */
	public TopMovie getCurrentMoive() 
	{
		return (currentMovieIndex>=0 && currentMovieIndex<currentMovies.size())?currentMovies.get(currentMovieIndex):null;
	}

	/**
	 * The next movie is drawn into the hidden child before showNext, so the view sliding in
	 * already shows it.
	 */
	@Override
	public void rightToLeft() 
	{
        containerViewflipper.setInAnimation(slideLeftIn);
        containerViewflipper.setOutAnimation(slideLeftOut);	
        TopMovie m=getNextMovie();
        
        getCurrentHiddenMovieView().showMovieToView(m);
        containerViewflipper.showNext();
        
        changeBtnView(m);
	}

	/**
	 * Same order as rightToLeft, going back with the right-slide animations and showPrevious.
	 */
	@Override
	public void leftToRight() 
	{
        containerViewflipper.setInAnimation(slideRightIn);
        containerViewflipper.setOutAnimation(slideRightOut);	
        TopMovie m=getPreviousMovie();
        
        getCurrentHiddenMovieView().showMovieToView(m);
        containerViewflipper.showPrevious();
        changeBtnView(m);
	}
	
	/**
	 * Opens the action list for the current movie's photo: IMDb page or YouTube search.
	 */
	public void photoClick()
	{
		showDialog(PHOTO_CLICK_DIALOG);
	}
	
	public void directorClick()
	{
		showDialog(CHOOSE_DIRECTOR_DIALOG);
	}
	
	public void castClick()
	{
		showDialog(CHOOSE_CAST_DIALOG);
	}


	/**
	 * Arrows page through the list. Seen and like flip the current movie's flag, persist the new
	 * state through the app, and refresh the buttons.
	 */
	public void onClick(View v) {
		if(v==this.leftImageView) {
			leftToRight();
		}else if(v==this.rightImageView) {
			rightToLeft();
		}else if(v==this.seenTextView) {
			TopMovie m=getCurrentMoive();
			if(m!=null) {
				if(m.isSeen) {
					m.isSeen=false;			
					imdbApp.persistUnSeenMovie(m);
				}else {
					m.isSeen=true;
					imdbApp.persistSeenMovie(m);
				}
				changeBtnView(m);
			}
			
		}else if(v==this.likeTextView) {
			TopMovie m=getCurrentMoive();
			if(m!=null) {
				if(m.isLike) {
					m.isLike=false;
					imdbApp.persistUnLikeMovie(m);
				}else {
					m.isLike=true;
					imdbApp.persistLikeMovie(m);
				}
				changeBtnView(m);
			}
		}
		
	}
	
	/**
	 * Each id builds a new dialog. Most call removeDialog on close or cancel, so the next
	 * showDialog rebuilds them with fresh lists, counts and titles. Top 250, list type, help and
	 * year only dismiss, so their first build is reused. Unknown ids return null.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog alertDialog;
        if(id==SEEN_LIST_DIALOG) {
        	final ArrayList<TopMovie> ms=imdbApp.getSeenTopMovies();
         	AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.seen_menu)
            .setTitle("Seen List ("+ms.size()+")")
            .setPositiveButton("Close",new DialogInterface.OnClickListener() {
          	  public void onClick(DialogInterface dialog, int whichButton) {
          		TopMovieActivity.this.removeDialog(SEEN_LIST_DIALOG);
          	  }
            });	
            
            View contentView=layoutInflater.inflate(R.layout.topmovie_list_layout, null);
            
            ListView lv=(ListView) contentView.findViewById(R.id.movie_list_view);
            lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Finds the picked movie in the full list, switches currentMovies to it and
					// shows it. If there is no match, the list and index stay as they were.
					TopMovie m=ms.get(position);

					int size=topMovies.size();
					for(int i=0;i<size;i++) {
						if(topMovies.get(i).equals(m)) {
							currentMovieIndex=i;
							currentMovies=topMovies;
							showMovie(currentMovieIndex);
							break;
						}
					}
					removeDialog(SEEN_LIST_DIALOG);
					
				}
			});

            // Shows rank and name per row; ms is the same list the click handler indexes by
            // position.
            lv.setAdapter(new MyAppAdapter(this,ms)); 
            
            builder.setView(contentView);
            
            builder.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(SEEN_LIST_DIALOG);
				}
            });
            alertDialog = builder.create();
        }else if(id==UNSEEN_LIST_DIALOG) {
        	final ArrayList<TopMovie> ms=imdbApp.getUnseenTopMovies();
         	AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.unseen_menu)
            .setTitle("Unseen List ("+ms.size()+")")
            .setPositiveButton("Close",new DialogInterface.OnClickListener() {
              	  public void onClick(DialogInterface dialog, int whichButton) {
              		TopMovieActivity.this.removeDialog(UNSEEN_LIST_DIALOG);
              	  }
             });	
            
            View contentView=layoutInflater.inflate(R.layout.topmovie_list_layout, null);
            
            ListView lv=(ListView) contentView.findViewById(R.id.movie_list_view);
            lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TopMovie m=ms.get(position);

					int size=topMovies.size();
					for(int i=0;i<size;i++) {
						if(topMovies.get(i).equals(m)) {
							currentMovieIndex=i;
							currentMovies=topMovies;
							showMovie(currentMovieIndex);
							break;
						}
					}
					removeDialog(UNSEEN_LIST_DIALOG);
					
				}
			});
            lv.setAdapter(new MyAppAdapter(this,ms));
            
            
            builder.setView(contentView);
            builder.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(UNSEEN_LIST_DIALOG);
				}
            });
            alertDialog = builder.create();
        }else if(id==LIKE_LIST_DIALOG) {
        	final ArrayList<TopMovie> ms=imdbApp.getLikeTopMovies();
         	AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.like_menu)
            .setTitle("Like List ("+ms.size()+")")
            .setPositiveButton("Close",new DialogInterface.OnClickListener() {
              	  public void onClick(DialogInterface dialog, int whichButton) {
              		TopMovieActivity.this.removeDialog(LIKE_LIST_DIALOG);
              	  }
             });	
            
            View contentView=layoutInflater.inflate(R.layout.topmovie_list_layout, null);
            
            ListView lv=(ListView) contentView.findViewById(R.id.movie_list_view);
            lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TopMovie m=ms.get(position);

					int size=topMovies.size();
					for(int i=0;i<size;i++) {
						if(topMovies.get(i).equals(m)) {
							currentMovieIndex=i;
							currentMovies=topMovies;
							showMovie(currentMovieIndex);
							break;
						}
					}
					removeDialog(LIKE_LIST_DIALOG);
					
				}
			});
            lv.setAdapter(new MyAppAdapter(this,ms));
            builder.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(LIKE_LIST_DIALOG);
				}
            });
            builder.setView(contentView);
            alertDialog = builder.create();
        }else if(id==TOP250_LIST_DIALOG) {
        	final ArrayList<TopMovie> ms=imdbApp.getTopMovies();
         	AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.top250_list_menu)
            .setTitle("Top 250 List")
            .setPositiveButton("Close",new DialogInterface.OnClickListener() {
              	  public void onClick(DialogInterface dialog, int whichButton) {
              		dialog.dismiss();
              	  }
             });	
            
            View contentView=layoutInflater.inflate(R.layout.topmovie_list_layout, null);
            
            ListView lv=(ListView) contentView.findViewById(R.id.movie_list_view);
            lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TopMovie m=ms.get(position);

					int size=topMovies.size();
					for(int i=0;i<size;i++) {
						if(topMovies.get(i).equals(m)) {
							currentMovieIndex=i;
							currentMovies=topMovies;
							showMovie(currentMovieIndex);
							break;
						}
					}
					dismissDialog(TOP250_LIST_DIALOG);
					
				}
			});
            lv.setAdapter(new MyAppAdapter(this,ms));
            builder.setView(contentView);
            alertDialog = builder.create();
        }else if(id==LIST_TYPE_DIALOG){
        	 alertDialog = new AlertDialog.Builder(TopMovieActivity.this)
	           .setTitle("List Of")
	           .setItems(R.array.list_show_type, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	            	   ArrayList<TopMovie> theMovies=null;
	            	   String text="";
	            	   switch(which) {
		               	   case 0:
		               		   theMovies=TopMovieActivity.this.topMovies;
		               		   break;
		               	   case 1:
		               		   theMovies=imdbApp.getUnseenTopMovies();
		               		   text="Unseen list is empty";
		               		   break;
		               	   case 2:
		               		   theMovies=imdbApp.getSeenTopMovies();
		               		   text="Seen list is empty";
		               		   break;
		               	   case 3:
		               		   theMovies=imdbApp.getLikeTopMovies();
		               		   text="Like list is empty";
		               		   break;
		               	   case 4:
		               		   theMovies=imdbApp.getUnlikeTopMovies();
		               		   text="Unlike list is empty";
		               		   break;
	            	   }      
	            	   if(theMovies.size()>0) {
	            		   TopMovieActivity.this.currentMovies=theMovies;
	            		   showMovie(0);
	            		   Toast.makeText(TopMovieActivity.this, "Change Success", Toast.LENGTH_SHORT).show();
	            	   }else {
	            		   Toast.makeText(TopMovieActivity.this, text, Toast.LENGTH_SHORT).show();
	            	   }
	               }
	           }).create();
        }else if(id==HELP_DIALOG) {
            AlertDialog.Builder builder;
 	
            builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info)
            .setTitle(R.string.help_dialog_title)
         .setPositiveButton(R.string.help_dialog_ok, new DialogInterface.OnClickListener() {
       	  public void onClick(DialogInterface dialog, int whichButton) {
       		  dialog.dismiss();
       	  }
         });
            
            View content=View.inflate(this, R.layout.help_text_layout, null);
            
            builder.setView(content);
            alertDialog = builder.create();
        }else if(id==PHOTO_CLICK_DIALOG) {
        	 alertDialog = new AlertDialog.Builder(this)
	           .setTitle("Action")
	           .setItems(R.array.photo_click_menu, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	            	   switch(which) {
		               	   case 0:
		               		   openImdbCom(getCurrentMoive());
		               		   break;
		               	   case 1:
		               		   openYoutube(getCurrentMoive());
		               		   break;
	            	   }               
	               }
	           })
	           .setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(PHOTO_CLICK_DIALOG);
				}
           }).create();
        }else if(id==CHOOSE_DIRECTOR_DIALOG) {
        	TopMovie tm=getCurrentMoive();
        	// A null director becomes an empty string, which split turns into one empty entry.
        	String value=((tm.director==null)?"":tm.director);
        	
        	// Names are separated by '|'. For example, "A|B" yields the items A and B.
        	final String[] arr=value.split("\\|");
        	
        	 alertDialog = new AlertDialog.Builder(this)
	           .setTitle("Search Director's Movie")
	           .setItems(arr, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	            	   // Guards the index before it is used as the search key; the chooser is then
	            	   // removed so it is rebuilt for the next movie.
	            	   if(which<arr.length) {
		            	   currentSearchDirector=arr[which];
		            	   showDialog(SEARCH_DIRECTOR_DIALOG);
	            	   }
	            	   removeDialog(CHOOSE_DIRECTOR_DIALOG);             
	               }
	           })
	           .setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(CHOOSE_DIRECTOR_DIALOG);
				}
           }).create();
        }else if(id==CHOOSE_CAST_DIALOG) {
        	TopMovie tm=getCurrentMoive();
        	String value=((tm.cast==null)?"":tm.cast);
        	
        	final String[] arr=value.split("\\|");
        	
        	 alertDialog = new AlertDialog.Builder(this)
	           .setTitle("Search Cast's Movie")
	           .setItems(arr, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	            	   if(which<arr.length) {
		            	   currentSearchCast=arr[which];
		            	   showDialog(SEARCH_CAST_DIALOG);
	            	   }
	            	   removeDialog(CHOOSE_CAST_DIALOG);
	               }
	           })
	           .setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(CHOOSE_CAST_DIALOG);
				}
           }).create();
        }else if(id==CHOOSE_YEAR_MENU_DIALOG) {
        	// Built once, because this dialog is only dismissed, never removed.
        	final String[] arr=imdbApp.getYearArrayOfTop();
        	
        	 alertDialog = new AlertDialog.Builder(this)
	           .setTitle("Choose Year")
	           .setItems(arr, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	            	   if(which<arr.length) {
	            		   currentChooseYear=arr[which];
		            	   showDialog(SEARCH_YEAR_DIALOG);
	            	   }
	            	   
	            	   dialog.dismiss();
	               }
	           }).create();
        }else if(id==SEARCH_DIRECTOR_DIALOG) {
        	// Reads currentSearchDirector, set by the chooser just before showDialog.
        	final ArrayList<TopMovie> ms=imdbApp.searchTopMovieByDirector(currentSearchDirector);
         	AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(currentSearchDirector+"'s Movie ("+ms.size()+")")
        
            .setPositiveButton("Close",new DialogInterface.OnClickListener() {
              	  public void onClick(DialogInterface dialog, int whichButton) {
              		TopMovieActivity.this.removeDialog(SEARCH_DIRECTOR_DIALOG);
              	  }
             });	
            
            View contentView=layoutInflater.inflate(R.layout.topmovie_list_layout, null);
            
            ListView lv=(ListView) contentView.findViewById(R.id.movie_list_view);
            lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TopMovie m=ms.get(position);

					int size=topMovies.size();
					// Unlike the seen, unseen and like dialogs, the list switches to the full list
					// before the search, so it changes even when no match is found.
					currentMovies=topMovies;
					for(int i=0;i<size;i++) {
						if(topMovies.get(i).equals(m)) {
							currentMovieIndex=i;
							showMovie(currentMovieIndex);
							break;
						}
					}
					removeDialog(SEARCH_DIRECTOR_DIALOG);
					
				}
			});
            lv.setAdapter(new MyAppAdapter(this,ms));
            builder.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(SEARCH_DIRECTOR_DIALOG);
				}
            });
            builder.setView(contentView);
            alertDialog = builder.create();
        }else if(id==SEARCH_CAST_DIALOG) {
           	final ArrayList<TopMovie> ms=imdbApp.searchTopMovieByCast(currentSearchCast);
         	AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(currentSearchCast+"'s Movie ("+ms.size()+")")
            .setPositiveButton("Close",new DialogInterface.OnClickListener() {
              	  public void onClick(DialogInterface dialog, int whichButton) {
              		TopMovieActivity.this.removeDialog(SEARCH_CAST_DIALOG);
              	  }
             });	
            
            View contentView=layoutInflater.inflate(R.layout.topmovie_list_layout, null);
            
            ListView lv=(ListView) contentView.findViewById(R.id.movie_list_view);
            lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TopMovie m=ms.get(position);

					int size=topMovies.size();
					
					currentMovies=topMovies;
					for(int i=0;i<size;i++) {
						if(topMovies.get(i).equals(m)) {
							currentMovieIndex=i;
							showMovie(currentMovieIndex);
							break;
						}
					}
					removeDialog(SEARCH_CAST_DIALOG);
					
				}
			});
            lv.setAdapter(new MyAppAdapter(this,ms));
            builder.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(SEARCH_CAST_DIALOG);
				}
            });
            builder.setView(contentView);
            alertDialog = builder.create();
        }else if(id==SEARCH_YEAR_DIALOG) {
        	String year=currentChooseYear;
        	// Only the first four characters are searched. For example, an entry of seven
        	// characters starting with 1994 searches 1994.
        	if(year.length()>4) {
        		year=year.substring(0,4);
        	}
           	final ArrayList<TopMovie> ms=imdbApp.searchTopMovieByYear(year);
         	AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(year+"("+ms.size()+")")
            .setPositiveButton("Close",new DialogInterface.OnClickListener() {
              	  public void onClick(DialogInterface dialog, int whichButton) {
              		TopMovieActivity.this.removeDialog(SEARCH_YEAR_DIALOG);
              	  }
             });	
            
            View contentView=layoutInflater.inflate(R.layout.topmovie_list_layout, null);
            
            ListView lv=(ListView) contentView.findViewById(R.id.movie_list_view);
            lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TopMovie m=ms.get(position);

					int size=topMovies.size();
					
					currentMovies=topMovies;
					for(int i=0;i<size;i++) {
						if(topMovies.get(i).equals(m)) {
							currentMovieIndex=i;
							showMovie(currentMovieIndex);
							break;
						}
					}
					removeDialog(SEARCH_YEAR_DIALOG);
					
				}
			});
            lv.setAdapter(new MyAppAdapter(this,ms));
            builder.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(SEARCH_YEAR_DIALOG);
				}
            });
            builder.setView(contentView);
            alertDialog = builder.create();
        }else if(id==DOWN_PHOTO_DIALOG) {
        	// Refreshes the missing-photo list and clears the cancel flag each time the dialog is
        	// built. Removal on cancel makes the next show start a fresh run.
        	this.notPhtotMovies= imdbApp.getNotPhotoMovie();
    		isCannelDownPhoto=false;
    		// No dialog is made when nothing is missing; only the toast is shown.
    		if(this.notPhtotMovies.size()==0) {
    			Toast.makeText(TopMovieActivity.this, "Photos have all downloaded", Toast.LENGTH_SHORT).show();
    			alertDialog=null;
    		}else {
            	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
                 builder.setIcon(R.drawable.down_photo)
                 .setTitle("download from server")
                 .setPositiveButton("Cancel",new DialogInterface.OnClickListener() {
                   	  public void onClick(DialogInterface dialog, int whichButton) {
                   		TopMovieActivity.this.isCannelDownPhoto=true;
                   		TopMovieActivity.this.removeDialog(DOWN_PHOTO_DIALOG);
                   	  }
                  });	
                 
                 View downPhotoView=View.inflate(this, R.layout.down_photo_layout, null);
                 
                 textView=(TextView)downPhotoView.findViewById(R.id.down_photo_msg_textview);
                 phtotProgressBar=(ProgressBar)downPhotoView.findViewById(R.id.down_photo_progress);
                 textView.setText("wait...");
                 phtotProgressBar.setProgress(0);
                 // The bar counts photos, so each END_ONE_DOWN message moves it by one of size
                 // steps.
                 phtotProgressBar.setMax(this.notPhtotMovies.size());
                 
                 builder.setView(downPhotoView);
                 builder.setOnCancelListener(new OnCancelListener() {
       				@Override
       				public void onCancel(DialogInterface dialog) {
       					TopMovieActivity.this.isCannelDownPhoto=true;
       					removeDialog(DOWN_PHOTO_DIALOG);
       				}
                 });
                 alertDialog = builder.create();
                 // Started after the text and bar fields are set, because the handler writes to
                 // them as soon as messages arrive.
                 startDownPhotoThread();
    		}
        	
        }else {
        	alertDialog=null;
        }
        
        return alertDialog;
        
    }


	
	/**
	 * Downloads each missing photo in order on a new thread, sending START_NEW before each photo
	 * and END_ONE_DOWN after it. The first exception ends the loop and sends DOWN_ERROR.
	 */
	private void startDownPhotoThread() 
	{
		new Thread(){
			public void run(){
				try {
					for (Iterator<TopMovie> iterator = TopMovieActivity.this.notPhtotMovies.iterator(); iterator.hasNext();) {
						TopMovie curr=iterator.next();
						
						// Checked before each photo, so cancelling stops the run at the next photo
						// boundary.
						if(TopMovieActivity.this.isCannelDownPhoto) {
							break;
						}
						
						handler.sendEmptyMessage(MSG_START_NEW);
						TopMovieActivity.this.imdbApp.downloadFile(curr);
						handler.sendEmptyMessage(MSG_END_ONE_DOWN);
						
					}
					
					// A cancelled run sends no completion message, so the dialog text does not
					// change to done after Cancel.
					if(!TopMovieActivity.this.isCannelDownPhoto) {
						handler.sendEmptyMessage(MSG_END_ALL);
					}
					
				}catch(Exception e) {
					// The error text is put in the message's data bundle under the key error.
					Message m=new Message();
					m.what=MSG_DOWN_ERROR;
					m.getData().putString("error", e.getMessage());
					TopMovieActivity.this.handler.sendMessage(m);
				}
			}
		}.start();
		
	}


	/**
	 * Turns thread messages into UI updates on the thread that created the handler.
	 */
	private Handler createHander() {
		return new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case MSG_START_NEW:
					// Shows the completed count before the next photo starts. For example, with 3
					// of 10 done it shows "3/10 photos".
					textView.setText(phtotProgressBar.getProgress()+"/"+phtotProgressBar.getMax()+" photos");
					break;
				case MSG_END_ONE_DOWN:
					phtotProgressBar.incrementProgressBy(1);
					break;
				case MSG_END_ALL:
					TopMovieActivity.this.textView.setText("Photos have all downloaded");
					// Forces the bar to full size on completion.
					TopMovieActivity.this.phtotProgressBar.setProgress(TopMovieActivity.this.notPhtotMovies.size());
					break;
				case MSG_DOWN_ERROR:
					TopMovieActivity.this.textView.setText("Error:please make sure network effective and try it later");	
					// Resets the bar to 0 after an error.
					TopMovieActivity.this.phtotProgressBar.setProgress(0);
					break;
				}
			}
		};
		
	}

	/**
	 * All items share group 1 and order 0, so they appear in insertion order. Their ids are
	 * dispatched in onMenuItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		
		menu.add(1, SEEN_MENU_ID, 0, "Seen").setIcon(R.drawable.seen_menu);
		menu.add(1, UNSEEN_MENU_ID, 0, "Unseen").setIcon(R.drawable.unseen_menu);
		menu.add(1, LIKE_MENU_ID, 0, "Like").setIcon(R.drawable.like_menu);
		menu.add(1, TOP250_LIST_MENU_ID, 0, "Top250").setIcon(R.drawable.top250_list_menu);
		menu.add(1, BY_YEAR_MENU_ID, 0, "Year").setIcon(R.drawable.byyear);
		menu.add(1, LIST_TYPE_MENU_ID, 0, "Filter").setIcon(R.drawable.list_type);
		menu.add(1, SETTING_MENU_ID, 0, "Settings").setIcon(R.drawable.settings);
		menu.add(1, HELP_MENU_ID, 0, "Help").setIcon(R.drawable.help);
		
		return super.onCreateOptionsMenu(menu);
	}




	/**
	 * When the app flags seen/like changes made elsewhere, redraws the current movie so the
	 * toggles match, then clears the flag. Any exception from the redraw is ignored.
	 */
	@Override
	protected void onStart() 
	{

		super.onStart();
		if(imdbApp.isRefreshSeenLike) {
			try {
				showMovie(this.currentMovieIndex);
			}catch(Exception e) {}

			imdbApp.isRefreshSeenLike=false;
		}
		
		
	}


	/**
	 * Saves the id of the movie under the cursor so onCreate can return to it, but only while
	 * remembering is enabled.
	 */
	@Override
	protected void onStop() 
	{
		if(imdbApp.ifNeedRememberLastView()) {
			if(getCurrentMoive()!=null) {
				imdbApp.persistenceLastViewId(getCurrentMoive().id);
			}
		}
		
		super.onStop();
	}


	/**
	 * Routes each menu id to its dialog, or to the settings screen.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{
		if(item.getItemId()==SEEN_MENU_ID) {
			showDialog(SEEN_LIST_DIALOG);
		}else if(item.getItemId()==UNSEEN_MENU_ID) {
			showDialog(UNSEEN_LIST_DIALOG);
		}else if(item.getItemId()==LIKE_MENU_ID) {
			showDialog(LIKE_LIST_DIALOG);
		}else if(item.getItemId()==TOP250_LIST_MENU_ID) {
			showDialog(TOP250_LIST_DIALOG);
		}else if(item.getItemId()==LIST_TYPE_MENU_ID) {
			showDialog(LIST_TYPE_DIALOG);
		}else if(item.getItemId()==BY_YEAR_MENU_ID) {
			showDialog(CHOOSE_YEAR_MENU_DIALOG);
		}else if(item.getItemId()==SETTING_MENU_ID) {
			startSettingActivity();
		}else if(item.getItemId()==HELP_MENU_ID) {
			showDialog(HELP_DIALOG);
		}
		return super.onMenuItemSelected(featureId, item);
	}


	/**
	 * Opens the preferences screen; onStart picks up seen/like changes flagged on return.
	 */
	private void startSettingActivity() {
		Intent intent=new Intent(this,ImdbPreferences.class);
		startActivity(intent);
		
	}


	/**
	 * First targets the YouTube app's query activity by explicit class name with the movie name as
	 * the query. If starting it throws, falls back to a mobile web search with the URL-encoded
	 * name. If both fail, a toast is shown.
	 */
	private void openYoutube(TopMovie movie) {
		try {
			Intent intent=new Intent("android.intent.action.SEARCH");
			intent.setClassName("com.google.android.youtube", "com.google.android.youtube.QueryActivity");
			intent.putExtra("query", movie.name);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}catch(Exception e) {
			try {
				Intent intent=new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://m.youtube.com/results?q="+Uri.encode(movie.name)));
				startActivity(intent);
			}catch(Exception e2) {
				Toast.makeText(TopMovieActivity.this, "error:maybe you not install youtube client", Toast.LENGTH_SHORT).show();			
			}
			
		}
		
	}


	/**
	 * Builds the title page URL from the movie id and opens it with ACTION_VIEW; a failure shows
	 * the exception message in a toast.
	 */
	private void openImdbCom(TopMovie movie) {
		try {
			Intent intent=new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.imdb.com/title/"+movie.id));
			startActivity(intent);
			
		}catch(Exception e) {
			 Toast.makeText(TopMovieActivity.this, "open imdb.com error:"+e.getMessage(), Toast.LENGTH_SHORT).show();	
		}
		
	}




	/**
	 * Inner class so it can use the activity's layoutInflater. Each row shows a movie's rank and
	 * name.
	 */
	class MyAppAdapter extends ArrayAdapter<TopMovie> 
	{
		public MyAppAdapter(Context context, List<TopMovie> objects) {
			// Passes resource 0 because getView inflates its own row layout and never uses the
			// resource.
			super(context,0, objects);
		
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			TopMovie currObject=getItem(position);
		      ViewHolder viewHolder;

		      // Recycled rows reuse the ViewHolder stored in their tag, which avoids repeating
		      // findViewById on every scroll.
		      if(convertView==null) {
		        convertView=layoutInflater.inflate(R.layout.topmovie_list_view, null);
		        viewHolder=new ViewHolder();
		        viewHolder.top=(TextView)convertView.findViewById(R.id.list_top);
		        viewHolder.name=(TextView)convertView.findViewById(R.id.list_name);
		        convertView.setTag(viewHolder);
		      } else {
		        viewHolder=(ViewHolder)convertView.getTag();
		      }
		      viewHolder.top.setText(currObject.top);
		      viewHolder.name.setText(currObject.name);

		      return convertView;		
		}
		
		/**
		 * Caches the two text views of a row layout.
		 */
		class ViewHolder  
		{         
			TextView top;         
			TextView name;     
 
	  	}
	}
	
}
