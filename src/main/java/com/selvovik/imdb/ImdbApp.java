/*
 * Serves as the app's single data layer: it loads the 250-movie list once from a bundled
 * tab-separated raw resource into a cached list and answers every filter, search and year query
 * from that cache. Seen and liked choices live in private preferences as tab-joined id strings;
 * loading and refreshSeenLikeOfTopMovie copy them onto each cached movie's isSeen and isLike
 * flags, and the filters read only those flags. The persist methods write the preferences but
 * leave the cached flags alone, so a caller must refresh afterwards for the filters to see the
 * change. Posters come from a static id-to-drawable map, then from a file under DATA_ROOT_PATH,
 * then from a placeholder drawable.
 */
package com.selvovik.imdb;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.selvovik.imdb.server.RemoteServer;
import com.selvovik.imdb.vo.TopMovie;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class ImdbApp extends Application{
	/**
	 * Lazily filled by getTopMovies and then reused; every list this class returns holds these
	 * same TopMovie objects, so a flag set on one is seen through all of them.
	 */
	private ArrayList<TopMovie> top;
	public static int TOP_VERSION=1;
	/**
	 * Root folder for downloaded posters; getMovieImagePath builds every external image path from
	 * it.
	 */
	public static String DATA_ROOT_PATH="/sdcard/imdbtop250";
	/**
	 * Static, so the map built by getPhotoMap is shared by every instance and survives for the
	 * life of the process once filled.
	 */
	public static HashMap<String,Integer> photoIds=null;	
	
	/**
	 * Name of the private preferences file that holds the seen list, the like list and the last
	 * viewed id; user settings are read from the default preferences instead.
	 */
	public static String SHARED_PREF_NAME="IMDB_APP";
	public static String SEEN_KEY="SEEN_KEY";
	public static String LIKE_KEY="LIKE_KEY";
	public static final String KEY_LAST_VIEW_ID="KEY_LAST_VIEW_ID";
	
	
	/**
	 * Set to true once refreshSeenLikeOfTopMovie has run; nothing in this class reads it or sets
	 * it back to false.
	 */
	public boolean isRefreshSeenLike=false;
    /**
     * Reads the list choice from the default preferences, falling back to "top250" when the user
     * has never picked one.
     */
    public String getDefaultListType(){
    	SharedPreferences mprefs=PreferenceManager.getDefaultSharedPreferences(this);
    	return mprefs.getString("default_list_type_preference", "top250");
    }
    /**
     * Maps the stored choice to one of the five list builders; any unrecognised value gets the
     * full cached list, so the result is never null once loading succeeds. Every branch but the
     * top250 one returns a fresh list of shared movie objects.
     */
    public ArrayList<TopMovie> getDefaultListMovies(){
    	String type=this.getDefaultListType();
        
        ArrayList<TopMovie> items=null;
        if("top250".equals(type)){
        	items=getTopMovies();
        }else if("unseen".equals(type)){ 
        	items=getUnseenTopMovies();
        }else if("seen".equals(type)){
        	items=getSeenTopMovies();
        }else if("like".equals(type)){
        	items=getLikeTopMovies();
        }else if("unlike".equals(type)){
        	items=getUnlikeTopMovies();
        }else{
        	items=getTopMovies();
        }
        return items;
    }
    
    
	/**
	 * Defaults to true, so a fresh install remembers the last viewed movie until the user turns
	 * the setting off.
	 */
	public boolean ifNeedRememberLastView(){
    	SharedPreferences mprefs=PreferenceManager.getDefaultSharedPreferences(this);
    	return mprefs.getBoolean("remember_last_view_preference", true);
    }
	/**
	 * First call pays for the whole file parse and photo check; later calls return the same list
	 * object, so callers must not add to or remove from it.
	 */
	public ArrayList<TopMovie> getTopMovies(){
		if(top==null){
			top=loadTopFromFile();
		}
		return top;
	}
	
	
	/**
	 * Sets every cached movie's flags from the stored lists, so a movie left out of them is cleared.
	 */
	public void refreshSeenLikeOfTopMovie(){
		// Reloading the preferences here lets changes made through the persist methods reach the
		// cached flags.
		ArrayList<TopMovie> all=this.getTopMovies();
		ArrayList<String> s=getSeenTopMovieIds();
		// Copying the ids into maps gives one lookup per movie instead of scanning the list for
		// each of the 250 movies.
		HashMap<String,Boolean> seens=new HashMap<String,Boolean>(s.size());
		for(String curr:s){
			seens.put(curr, true);
		}
		ArrayList<String> l=getLikeTopMovieIds();
		HashMap<String,Boolean> likes=new HashMap<String,Boolean>(l.size());
		for(String curr:l){
			likes.put(curr, true);
		}
		for(TopMovie curr:all){
			// Both flags are assigned outright rather than only set to true, so a movie dropped
			// from a stored list is cleared as well as new ones being marked.
			curr.isSeen=seens.get(curr.id)!=null;
			curr.isLike=likes.get(curr.id)!=null;
		}
		this.isRefreshSeenLike=true;
	}
	
	
	/**
	 * Reads the cached isSeen flags, not the preferences, so a movie marked through
	 * persistSeenMovie shows up here only after refreshSeenLikeOfTopMovie.
	 */
	public ArrayList<TopMovie> getSeenTopMovies(){
		ArrayList<TopMovie> all=this.getTopMovies();
		ArrayList<TopMovie> result=new ArrayList<TopMovie>();
		for(TopMovie curr:all){
			if(curr.isSeen){
				result.add(curr);
			} 
		}
		return result;
	}
	
	/**
	 * Complement of getSeenTopMovies; the two results together always cover all cached movies,
	 * with no movie in both.
	 */
	public ArrayList<TopMovie> getUnseenTopMovies(){
		ArrayList<TopMovie> all=this.getTopMovies();
		ArrayList<TopMovie> result=new ArrayList<TopMovie>();
		for(TopMovie curr:all){
			if(!curr.isSeen){
				result.add(curr);
			} 
		}
		return result;
	}
	
	/**
	 * Like the seen filter, this depends on flags last set by loading or by
	 * refreshSeenLikeOfTopMovie.
	 */
	public ArrayList<TopMovie> getLikeTopMovies(){
		ArrayList<TopMovie> all=this.getTopMovies();
		ArrayList<TopMovie> result=new ArrayList<TopMovie>();
		for(TopMovie curr:all){
			if(curr.isLike){
				result.add(curr);
			} 
		}
		return result;
	}
	/**
	 * Returns the movies whose isLike flag is false, so unrated and explicitly unliked movies are
	 * not told apart.
	 */
	public ArrayList<TopMovie> getUnlikeTopMovies(){
		ArrayList<TopMovie> all=this.getTopMovies();
		ArrayList<TopMovie> result=new ArrayList<TopMovie>();
		for(TopMovie curr:all){
			if(!curr.isLike){
				result.add(curr);
			} 
		}
		return result;
	}
	
	/**
	 * Case-sensitive substring match on the trimmed director field; an empty value matches every
	 * movie, since indexOf("") is 0. Order follows the file order.
	 */
	public ArrayList<TopMovie> searchTopMovieByDirector(String value){
		ArrayList<TopMovie> all=this.getTopMovies();
		ArrayList<TopMovie> result=new ArrayList<TopMovie>();
		for(TopMovie curr:all){
			if(curr.director!=null&&curr.director.indexOf(value)!=-1){
				result.add(curr);
			} 
		}
		return result;
	}
	/**
	 * Same substring rule as the director search, applied to the cast text as one string, so a
	 * partial name also matches.
	 */
	public ArrayList<TopMovie> searchTopMovieByCast(String value){
		ArrayList<TopMovie> all=this.getTopMovies();
		ArrayList<TopMovie> result=new ArrayList<TopMovie>();
		for(TopMovie curr:all){
			if(curr.cast!=null&&curr.cast.indexOf(value)!=-1){
				result.add(curr);
			} 
		}
		return result;
	}
	/**
	 * Exact string match, so "1994" matches but " 1994" or "94" do not; loaded years are already
	 * trimmed.
	 */
	public ArrayList<TopMovie> searchTopMovieByYear(String value){
		ArrayList<TopMovie> all=this.getTopMovies();
		ArrayList<TopMovie> result=new ArrayList<TopMovie>();
		for(TopMovie curr:all){
			if(curr.year!=null&&curr.year.equals(value)){
				result.add(curr);
			} 
		}
		return result;
	}
	/**
	 * Builds one entry per distinct year with its movie count, newest first. For example, three
	 * movies from 1994 and one from 1957 give "1994 (3)" then "1957 (1)".
	 */
	public String[] getYearArrayOfTop(){
		HashMap<String,Integer> map=new HashMap<String,Integer>();
		ArrayList<TopMovie> all=this.getTopMovies();
		for(TopMovie curr:all){
			// Counts how many cached movies share each year; a missing key starts at 1 and later
			// hits add one.
			Integer c=map.get(curr.year);
			if(c==null){
				map.put(curr.year, 1);
			}else{
				c=c+1;
				map.put(curr.year, c);
			}
		}
		String[] years=map.keySet().toArray(new String[0]);
		// Sorts the years in descending string order; for four-digit years this equals numeric
		// order, and a null compares as equal to everything.
		Arrays.sort(years,new Comparator<String>() {
			public int compare(String object1, String object2) {
				if(object1==null||object2==null){
					return 0;
				}
				return object2.compareTo(object1);
			}
		});
		// The count is looked up by the bare year before the slot is overwritten with the labelled
		// text, so the lookup and the replacement must stay in this order.
		for(int i=0;i<years.length;i++){
			years[i]=new StringBuilder(String.valueOf(years[i])).append(" (").append(map.get(years[i]).toString()).append(")").toString();
		}
		return years;
	}
	
	
	/**
	 * Parses the bundled resource line by line into movies, marking seen and liked flags from the
	 * preferences as it goes. Any parse failure is logged and ends the loop early, and the size
	 * check after the loop then rejects the short list.
	 */
	private ArrayList<TopMovie> loadTopFromFile(){
		InputStream is=null;
		ArrayList<TopMovie> results=new ArrayList<TopMovie>(250);
		
		// The stored lists are read before parsing so each new movie gets its flags in one lookup
		// instead of a later pass.
		ArrayList<String> s=getSeenTopMovieIds();
		HashMap<String,Boolean> seens=new HashMap<String,Boolean>(s.size());
		for(String curr:s){
			seens.put(curr, true);
		}
		ArrayList<String> l=getLikeTopMovieIds();
		HashMap<String,Boolean> likes=new HashMap<String,Boolean>(l.size());
		for(String curr:l){
			likes.put(curr, true);
		}
		
		try{
			is=this.getResources().openRawResource(R.raw.imdbtop);  
			// The resource is decoded as UTF-8 so non-ASCII titles and names come through intact.
			BufferedReader br=new BufferedReader(new InputStreamReader(is,"utf-8"));
			while(true){
				String line=br.readLine();
				if(line==null){
					break;
				}
				// Each line must split on tabs into exactly 12 fields; a trailing empty field is
				// dropped by split, so a line ending in a blank last column also fails this check.
				String[] values=line.split("\t");
				if(values.length!=12){
					throw new RuntimeException("top movie file one line size error:"+values.length);
				}
				
				TopMovie top=new TopMovie();
				// Only the rank, id, year, director and cast are trimmed; the other fields keep
				// their spacing, and trimString turns a null into an empty string.
				top.top=this.trimString(values[0]);
				top.id=this.trimString(values[1]);
				top.name=values[2];
				top.rate=values[3];
				top.votes=values[4];
				top.year=this.trimString(values[5]);
				top.director=this.trimString(values[6]);
				top.cast=this.trimString(values[7]);
				top.country=values[8];						
				top.photoVersion=values[9];
				top.fullPoltVersion=values[10];
				top.simplePolt=values[11];
				if(seens.get(top.id)!=null){
					top.isSeen=true;
				}
				if(likes.get(top.id)!=null){
					top.isLike=true;
				}
				results.add(top);
				
				// every bundled movie must have a drawable; an Error is not caught below
				if(this.getPhotoMap().get(top.id)==null){
					throw new Error("have not image");
				}
			}
			
		}catch(Exception e){
			// Catching here means a malformed line stops the read without crashing, leaving fewer
			// than 250 movies for the count check below.
			e.printStackTrace();
			Log.d("ImdbApp", e.getMessage());
		}finally{
			// The stream is closed whether parsing finished or stopped on an exception; a close
			// failure is only logged.
			if(is!=null){
				try{
					is.close();
				}catch(IOException e){
					e.printStackTrace();
					Log.d("ImdbApp", e.getMessage());
				}
			}
		}
		if(results.size()!=250){
			throw new RuntimeException("top movie file count error:"+results.size());
		}
		
		return results;
	}
	
	/**
	 * Maps null to an empty string so callers never see null for the trimmed fields; for example,
	 * " 1994 " becomes "1994".
	 */
	public String trimString(String value){
		if(value==null){
			return "";
		}else{
			return value.trim();
		}
	}
	
	/**
	 * Filled once on first use and then shared through the static field; a movie whose id is a key
	 * here always uses its bundled drawable, and any other id falls through to the external file
	 * in getMovieImage. loadTopFromFile requires every movie in the resource to have an entry.
	 */
	public HashMap<String,Integer> getPhotoMap(){
		if(photoIds==null){
			photoIds=new HashMap<String,Integer>();
			photoIds.put("tt0111161", R.drawable.tt0111161);
			photoIds.put("tt0068646", R.drawable.tt0068646);
			photoIds.put("tt0071562", R.drawable.tt0071562);
			photoIds.put("tt0060196", R.drawable.tt0060196);
			photoIds.put("tt0110912", R.drawable.tt0110912);
			photoIds.put("tt0108052", R.drawable.tt0108052);
			photoIds.put("tt0050083", R.drawable.tt0050083);
			photoIds.put("tt0073486", R.drawable.tt0073486);
			photoIds.put("tt0080684", R.drawable.tt0080684);
			photoIds.put("tt0468569", R.drawable.tt0468569);
			photoIds.put("tt0167260", R.drawable.tt0167260);
			photoIds.put("tt0076759", R.drawable.tt0076759);
			photoIds.put("tt0034583", R.drawable.tt0034583);
			photoIds.put("tt0099685", R.drawable.tt0099685);
			photoIds.put("tt0047478", R.drawable.tt0047478);
			photoIds.put("tt0137523", R.drawable.tt0137523);
			photoIds.put("tt0317248", R.drawable.tt0317248);
			photoIds.put("tt0082971", R.drawable.tt0082971);
			photoIds.put("tt0120737", R.drawable.tt0120737);
			photoIds.put("tt0047396", R.drawable.tt0047396);
			photoIds.put("tt0114814", R.drawable.tt0114814);
			photoIds.put("tt0054215", R.drawable.tt0054215);
			photoIds.put("tt0064116", R.drawable.tt0064116);
			photoIds.put("tt0102926", R.drawable.tt0102926);
			photoIds.put("tt0133093", R.drawable.tt0133093);
			photoIds.put("tt0114369", R.drawable.tt0114369);
			photoIds.put("tt0209144", R.drawable.tt0209144);
			photoIds.put("tt0167261", R.drawable.tt0167261);
			photoIds.put("tt0038650", R.drawable.tt0038650);
			photoIds.put("tt0057012", R.drawable.tt0057012);
			photoIds.put("tt0043014", R.drawable.tt0043014);
			photoIds.put("tt0053125", R.drawable.tt0053125);
			photoIds.put("tt0033467", R.drawable.tt0033467);
			photoIds.put("tt0110413", R.drawable.tt0110413);
			photoIds.put("tt0078788", R.drawable.tt0078788);
			photoIds.put("tt0169547", R.drawable.tt0169547);
			photoIds.put("tt0109830", R.drawable.tt0109830);
			photoIds.put("tt0120586", R.drawable.tt0120586);
			photoIds.put("tt0075314", R.drawable.tt0075314);
			photoIds.put("tt0052357", R.drawable.tt0052357);
			photoIds.put("tt0056172", R.drawable.tt0056172);
			photoIds.put("tt0103064", R.drawable.tt0103064);
			photoIds.put("tt0211915", R.drawable.tt0211915);
			photoIds.put("tt0910970", R.drawable.tt0910970);
			photoIds.put("tt0078748", R.drawable.tt0078748);
			photoIds.put("tt0120815", R.drawable.tt0120815);
			photoIds.put("tt0066921", R.drawable.tt0066921);
			photoIds.put("tt0081505", R.drawable.tt0081505);
			photoIds.put("tt0050825", R.drawable.tt0050825);
			photoIds.put("tt0407887", R.drawable.tt0407887);
			photoIds.put("tt0056592", R.drawable.tt0056592);
			photoIds.put("tt0253474", R.drawable.tt0253474);
			photoIds.put("tt0090605", R.drawable.tt0090605);
			photoIds.put("tt0245429", R.drawable.tt0245429);
			photoIds.put("tt0405094", R.drawable.tt0405094);
			photoIds.put("tt0022100", R.drawable.tt0022100);
			photoIds.put("tt0036775", R.drawable.tt0036775);
			photoIds.put("tt0338013", R.drawable.tt0338013);
			photoIds.put("tt0499549", R.drawable.tt0499549);
			photoIds.put("tt0071315", R.drawable.tt0071315);
			photoIds.put("tt0180093", R.drawable.tt0180093);
			photoIds.put("tt0041959", R.drawable.tt0041959);
			photoIds.put("tt0119488", R.drawable.tt0119488);
			photoIds.put("tt0105236", R.drawable.tt0105236);
			photoIds.put("tt0040897", R.drawable.tt0040897);
			photoIds.put("tt0082096", R.drawable.tt0082096);
			photoIds.put("tt0071853", R.drawable.tt0071853);
			photoIds.put("tt0021749", R.drawable.tt0021749);
			photoIds.put("tt0457430", R.drawable.tt0457430);
			photoIds.put("tt0050212", R.drawable.tt0050212);
			photoIds.put("tt0361748", R.drawable.tt0361748);
			photoIds.put("tt0081398", R.drawable.tt0081398);
			photoIds.put("tt1049413", R.drawable.tt1049413);
			photoIds.put("tt0482571", R.drawable.tt0482571);
			photoIds.put("tt0062622", R.drawable.tt0062622);
			photoIds.put("tt0045152", R.drawable.tt0045152);
			photoIds.put("tt0118799", R.drawable.tt0118799);
			photoIds.put("tt0088763", R.drawable.tt0088763);
			photoIds.put("tt0027977", R.drawable.tt0027977);
			photoIds.put("tt0053291", R.drawable.tt0053291);
			photoIds.put("tt0363163", R.drawable.tt0363163);
			photoIds.put("tt0086879", R.drawable.tt0086879);
			photoIds.put("tt0033870", R.drawable.tt0033870);
			photoIds.put("tt0093058", R.drawable.tt0093058);
			photoIds.put("tt1205489", R.drawable.tt1205489);
			photoIds.put("tt0042876", R.drawable.tt0042876);
			photoIds.put("tt0095765", R.drawable.tt0095765);
			photoIds.put("tt0112573", R.drawable.tt0112573);
			photoIds.put("tt0087843", R.drawable.tt0087843);
			photoIds.put("tt0042192", R.drawable.tt0042192);
			photoIds.put("tt1010048", R.drawable.tt1010048);
			photoIds.put("tt0017136", R.drawable.tt0017136);
			photoIds.put("tt0120689", R.drawable.tt0120689);
			photoIds.put("tt0080678", R.drawable.tt0080678);
			photoIds.put("tt0401792", R.drawable.tt0401792);
			photoIds.put("tt0032976", R.drawable.tt0032976);
			photoIds.put("tt0032553", R.drawable.tt0032553);
			photoIds.put("tt0053604", R.drawable.tt0053604);
			photoIds.put("tt0070735", R.drawable.tt0070735);
			photoIds.put("tt0097576", R.drawable.tt0097576);
			photoIds.put("tt0057115", R.drawable.tt0057115);
			photoIds.put("tt0172495", R.drawable.tt0172495);
			photoIds.put("tt0086190", R.drawable.tt0086190);
			photoIds.put("tt0040522", R.drawable.tt0040522);
			photoIds.put("tt0105695", R.drawable.tt0105695);
			photoIds.put("tt0372784", R.drawable.tt0372784);
			photoIds.put("tt0073195", R.drawable.tt0073195);
			photoIds.put("tt0083658", R.drawable.tt0083658);
			photoIds.put("tt0395169", R.drawable.tt0395169);
			photoIds.put("tt0031679", R.drawable.tt0031679);
			photoIds.put("tt0095016", R.drawable.tt0095016);
			photoIds.put("tt0477348", R.drawable.tt0477348);
			photoIds.put("tt0047296", R.drawable.tt0047296);
			photoIds.put("tt0364569", R.drawable.tt0364569);
			photoIds.put("tt0052311", R.drawable.tt0052311);
			photoIds.put("tt1136608", R.drawable.tt1136608);
			photoIds.put("tt0050976", R.drawable.tt0050976);
			photoIds.put("tt0116282", R.drawable.tt0116282);
			photoIds.put("tt0119698", R.drawable.tt0119698);
			photoIds.put("tt0032138", R.drawable.tt0032138);
			photoIds.put("tt0059578", R.drawable.tt0059578);
			photoIds.put("tt0113277", R.drawable.tt0113277);
			photoIds.put("tt0044079", R.drawable.tt0044079);
			photoIds.put("tt0246578", R.drawable.tt0246578);
			photoIds.put("tt0061512", R.drawable.tt0061512);
			photoIds.put("tt0044706", R.drawable.tt0044706);
			photoIds.put("tt0038787", R.drawable.tt0038787);
			photoIds.put("tt0469494", R.drawable.tt0469494);
			photoIds.put("tt0167404", R.drawable.tt0167404);
			photoIds.put("tt1125849", R.drawable.tt1125849);
			photoIds.put("tt0056218", R.drawable.tt0056218);
			photoIds.put("tt0075686", R.drawable.tt0075686);
			photoIds.put("tt0077416", R.drawable.tt0077416);
			photoIds.put("tt0266697", R.drawable.tt0266697);
			photoIds.put("tt0208092", R.drawable.tt0208092);
			photoIds.put("tt0091763", R.drawable.tt0091763);
			photoIds.put("tt0017925", R.drawable.tt0017925);
			photoIds.put("tt0758758", R.drawable.tt0758758);
			photoIds.put("tt0052618", R.drawable.tt0052618);
			photoIds.put("tt0118715", R.drawable.tt0118715);
			photoIds.put("tt0038355", R.drawable.tt0038355);
			photoIds.put("tt0055630", R.drawable.tt0055630);
			photoIds.put("tt0405159", R.drawable.tt0405159);
			photoIds.put("tt0089881", R.drawable.tt0089881);
			photoIds.put("tt0025316", R.drawable.tt0025316);
			photoIds.put("tt0110357", R.drawable.tt0110357);
			photoIds.put("tt0440963", R.drawable.tt0440963);
			photoIds.put("tt0079470", R.drawable.tt0079470);
			photoIds.put("tt0064115", R.drawable.tt0064115);
			photoIds.put("tt0051201", R.drawable.tt0051201);
			photoIds.put("tt0796366", R.drawable.tt0796366);
			photoIds.put("tt0050986", R.drawable.tt0050986);
			photoIds.put("tt0266543", R.drawable.tt0266543);
			photoIds.put("tt0117951", R.drawable.tt0117951);
			photoIds.put("tt0061722", R.drawable.tt0061722);
			photoIds.put("tt0092005", R.drawable.tt0092005);
			photoIds.put("tt0088247", R.drawable.tt0088247);
			photoIds.put("tt0031381", R.drawable.tt0031381);
			photoIds.put("tt0114709", R.drawable.tt0114709);
			photoIds.put("tt0107048", R.drawable.tt0107048);
			photoIds.put("tt0086250", R.drawable.tt0086250);
			photoIds.put("tt0382932", R.drawable.tt0382932);
			photoIds.put("tt0245712", R.drawable.tt0245712);
			photoIds.put("tt0084787", R.drawable.tt0084787);
			photoIds.put("tt0072890", R.drawable.tt0072890);
			photoIds.put("tt0434409", R.drawable.tt0434409);
			photoIds.put("tt0083987", R.drawable.tt0083987);
			photoIds.put("tt0056801", R.drawable.tt0056801);
			photoIds.put("tt0015864", R.drawable.tt0015864);
			photoIds.put("tt0032551", R.drawable.tt0032551);
			photoIds.put("tt0120735", R.drawable.tt0120735);
			photoIds.put("tt0114746", R.drawable.tt0114746);
			photoIds.put("tt0046268", R.drawable.tt0046268);
			photoIds.put("tt0046911", R.drawable.tt0046911);
			photoIds.put("tt0048424", R.drawable.tt0048424);
			photoIds.put("tt0112641", R.drawable.tt0112641);
			photoIds.put("tt0093779", R.drawable.tt0093779);
			photoIds.put("tt0317705", R.drawable.tt0317705);
			photoIds.put("tt0095327", R.drawable.tt0095327);
			photoIds.put("tt0055031", R.drawable.tt0055031);
			photoIds.put("tt0049406", R.drawable.tt0049406);
			photoIds.put("tt0041546", R.drawable.tt0041546);
			photoIds.put("tt0065214", R.drawable.tt0065214);
			photoIds.put("tt0206634", R.drawable.tt0206634);
			photoIds.put("tt0780536", R.drawable.tt0780536);
			photoIds.put("tt0070047", R.drawable.tt0070047);
			photoIds.put("tt0018455", R.drawable.tt0018455);
			photoIds.put("tt0050783", R.drawable.tt0050783);
			photoIds.put("tt0036868", R.drawable.tt0036868);
			photoIds.put("tt0054997", R.drawable.tt0054997);
			photoIds.put("tt0012349", R.drawable.tt0012349);
			photoIds.put("tt0042546", R.drawable.tt0042546);
			photoIds.put("tt1130884", R.drawable.tt1130884);
			photoIds.put("tt0109707", R.drawable.tt0109707);
			photoIds.put("tt0046912", R.drawable.tt0046912);
			photoIds.put("tt0119217", R.drawable.tt0119217);
			photoIds.put("tt0063522", R.drawable.tt0063522);
			photoIds.put("tt0024216", R.drawable.tt0024216);
			photoIds.put("tt0319061", R.drawable.tt0319061);
			photoIds.put("tt1139797", R.drawable.tt1139797);
			photoIds.put("tt0498380", R.drawable.tt0498380);
			photoIds.put("tt0036342", R.drawable.tt0036342);
			photoIds.put("tt0044081", R.drawable.tt0044081);
			photoIds.put("tt0069281", R.drawable.tt0069281);
			photoIds.put("tt0378194", R.drawable.tt0378194);
			photoIds.put("tt0046359", R.drawable.tt0046359);
			photoIds.put("tt0175880", R.drawable.tt0175880);
			photoIds.put("tt0037558", R.drawable.tt0037558);
			photoIds.put("tt0375679", R.drawable.tt0375679);
			photoIds.put("tt0401383", R.drawable.tt0401383);
			photoIds.put("tt0075148", R.drawable.tt0075148);
			photoIds.put("tt0327056", R.drawable.tt0327056);
			photoIds.put("tt0043265", R.drawable.tt0043265);
			photoIds.put("tt0421715", R.drawable.tt0421715);
			photoIds.put("tt0023969", R.drawable.tt0023969);
			photoIds.put("tt0074958", R.drawable.tt0074958);
			photoIds.put("tt0040746", R.drawable.tt0040746);
			photoIds.put("tt0061418", R.drawable.tt0061418);
			photoIds.put("tt0079522", R.drawable.tt0079522);
			photoIds.put("tt0325980", R.drawable.tt0325980);
			photoIds.put("tt0047528", R.drawable.tt0047528);
			photoIds.put("tt0190332", R.drawable.tt0190332);
			photoIds.put("tt0066206", R.drawable.tt0066206);
			photoIds.put("tt0824747", R.drawable.tt0824747);
			photoIds.put("tt0449059", R.drawable.tt0449059);
			photoIds.put("tt0058946", R.drawable.tt0058946);
			photoIds.put("tt0029843", R.drawable.tt0029843);
			photoIds.put("tt0071360", R.drawable.tt0071360);
			photoIds.put("tt0063442", R.drawable.tt0063442);
			photoIds.put("tt0107688", R.drawable.tt0107688);
			photoIds.put("tt0072684", R.drawable.tt0072684);
			photoIds.put("tt0020629", R.drawable.tt0020629);
			photoIds.put("tt0061184", R.drawable.tt0061184);
			photoIds.put("tt0365748", R.drawable.tt0365748);
			photoIds.put("tt0166924", R.drawable.tt0166924);
			photoIds.put("tt0052561", R.drawable.tt0052561);
			photoIds.put("tt0030341", R.drawable.tt0030341);
			photoIds.put("tt0054331", R.drawable.tt0054331);
			photoIds.put("tt0097441", R.drawable.tt0097441);
			photoIds.put("tt0032904", R.drawable.tt0032904);
			photoIds.put("tt0053198", R.drawable.tt0053198);
			photoIds.put("tt0198781", R.drawable.tt0198781);
			photoIds.put("tt0096283", R.drawable.tt0096283);
			photoIds.put("tt0120363", R.drawable.tt0120363);
			photoIds.put("tt0120382", R.drawable.tt0120382);
			photoIds.put("tt0036613", R.drawable.tt0036613);
			photoIds.put("tt1250777", R.drawable.tt1250777);
			photoIds.put("tt0892769", R.drawable.tt0892769);
			photoIds.put("tt1305806", R.drawable.tt1305806);
			photoIds.put("tt0095953", R.drawable.tt0095953);			
		}
		return photoIds;		
	}
	
	/**
	 * Chooses the poster in three steps: the bundled drawable when the id is in the map, else a
	 * file at getMovieImagePath, else the not_photo placeholder, so the result is never null.
	 */
	public Drawable getMoviePhoto(TopMovie top){
		Integer i= this.getPhotoMap().get(top.id);
		Drawable img=null;
		if(i!=null){
			img=this.getResources().getDrawable(i);
		}else{
			// A failure reading the external file is only logged, and the null result falls
			// through to the placeholder.
			try{		
				img=this.getMovieImageFromSdcard(top);
			}catch(Exception e){
				Log.d("imdb", e.getMessage());
			}
			if(img==null){
				img=this.getResources().getDrawable(R.drawable.not_photo);
			}
		}
		return img;
	}
	
	
	/**
	 * Builds the external poster path from the photo version. For example, with version "1" the
	 * path is DATA_ROOT_PATH + "/photos/<id>.jpg", and with version "3" it is DATA_ROOT_PATH +
	 * "/photos/<id>_3.jpg".
	 */
	public String getMovieImagePath(TopMovie top){
		if("1".equals(top.photoVersion)){
			return new StringBuilder(DATA_ROOT_PATH).append("/photos/")
					.append(top.id)
					.append(".jpg").toString();
			
		}else{
			return new StringBuilder(DATA_ROOT_PATH).append("/photos/")
					.append(top.id).append("_").append(top.photoVersion)
					.append(".jpg").toString();
		}
		
		
	}
	
	/**
	 * Returns null both when the file is missing and when decoding throws, so callers need a
	 * fallback for each case.
	 */
	public Drawable getMovieImageFromSdcard(TopMovie top){
		Drawable img=null;
		try{		
			String myPath=getMovieImagePath(top);
			File imageFile = new File( myPath );
			if (!imageFile.exists()){
				return null;
			} 
			img=BitmapDrawable.createFromPath(myPath);
		}catch(Exception e){
			e.printStackTrace();
			Log.d("imdb", e.getMessage());
		}
		
		return img;
	}
	
	/**
	 * Lists the movies that have neither a bundled drawable nor a poster file on disk, which are
	 * the ones a download could fill. Each call checks the file system again for every movie not
	 * in the map.
	 */
	public ArrayList<TopMovie> getNotPhotoMovie(){
		ArrayList<TopMovie> all=this.getTopMovies();
		ArrayList<TopMovie> results=new ArrayList<TopMovie>();
		HashMap<String,Integer> map=this.getPhotoMap();
		for(TopMovie curr:all){
			if(map.get(curr.id)==null){
				if(!(new File(getMovieImagePath(curr)).exists())){
					results.add(curr);
				}
			}
		}
		return results;
	}
	
	public void downloadFile(TopMovie top){
		// Passes the movie id, its photo version and the same path getMovieImagePath builds, so a
		// saved file is the one getMovieImageFromSdcard looks for.
		RemoteServer.downloadFile(top.id, top.photoVersion, getMovieImagePath(top));
	}
	
	/**
	 * Splits the stored tab-joined string and drops blank and duplicate entries. For example,
	 * "a\t\tb\ta\t" gives [a, b], and a missing key reads as "" and gives an empty list.
	 */
	private ArrayList<String> getStringListFromPref(String key){
		SharedPreferences settings=this.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
		String s=settings.getString(key, "");
		String[] ids_=s.split("\t");
		ArrayList<String> ids=new ArrayList<String>(ids_.length);
		for(String curr:ids_){
			if(curr!=null&&!curr.trim().equals("")&&!ids.contains(curr)){
				ids.add(curr);
			}
		}
		return ids;
	}
	
	
	/**
	 * Writes each id followed by a tab, so [a, b] is stored as "a\tb\t"; getStringListFromPref
	 * ignores the trailing empty piece. An empty list stores "". commit writes synchronously
	 * before returning.
	 */
	public void persistStringListToPref(ArrayList<String> list,String key){
		StringBuffer sb=new StringBuffer();
		for(String curr:list){
			sb.append(curr).append("\t");
		}
		SharedPreferences settings=this.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor =settings.edit();
		editor.putString(key, sb.toString());
		editor.commit();
	}
	
	/**
	 * Reads the liked ids fresh from the preferences on every call; the result is a new list, so
	 * changing it does not change what is stored.
	 */
	public ArrayList<String> getLikeTopMovieIds(){
		return this.getStringListFromPref(LIKE_KEY);
	}
	/**
	 * Adds the id only if it is not already stored, so repeated calls write once. The movie's own
	 * isLike flag is not changed here.
	 */
	public void persistLikeMovie(TopMovie movie){
		ArrayList<String> ids=this.getLikeTopMovieIds();
		if(!ids.contains(movie.id)){
			ids.add(movie.id);
			this.persistStringListToPref(ids, LIKE_KEY);
		}
		 
	}
	/**
	 * Removes the id and writes back only when it was present; the cached isLike flag stays as it
	 * was until refreshSeenLikeOfTopMovie runs.
	 */
	public void persistUnLikeMovie(TopMovie movie){
		ArrayList<String> ids=this.getLikeTopMovieIds();
		if(ids.contains(movie.id)){
			ids.remove(movie.id);
			this.persistStringListToPref(ids, LIKE_KEY);
		}
	}
	
	
	/**
	 * Same storage format as the like list, under SEEN_KEY.
	 */
	public ArrayList<String> getSeenTopMovieIds(){
		return getStringListFromPref(SEEN_KEY);
	}
	
	
	
	/**
	 * Appends the id once and saves; callers that show filtered lists must refresh the cached
	 * flags afterwards to see the movie move.
	 */
	public void persistSeenMovie(TopMovie movie){
		ArrayList<String> ids=this.getSeenTopMovieIds();
		if(!ids.contains(movie.id)){
			ids.add(movie.id);
			this.persistStringListToPref(ids, SEEN_KEY);
		}
		 
	}
	
	/**
	 * Removes one id and saves; when the id is absent nothing is written.
	 */
	public void persistUnSeenMovie(TopMovie movie){
		ArrayList<String> ids=this.getSeenTopMovieIds();
		if(ids.contains(movie.id)){
			ids.remove(movie.id);
			this.persistStringListToPref(ids, SEEN_KEY);
		}
	}
	/**
	 * Saves the id synchronously; a null id is stored as given.
	 */
	public void persistenceLastViewId(String id){
		SharedPreferences settings=this.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor =settings.edit();
		editor.putString(KEY_LAST_VIEW_ID, id);
		editor.commit();
	}
	/**
	 * Returns null when no id has ever been saved.
	 */
	public String getLastViewId(){
		SharedPreferences settings=this.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
		return settings.getString(KEY_LAST_VIEW_ID, null);
	}
}
