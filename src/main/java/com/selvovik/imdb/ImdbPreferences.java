/*
 * Shows the settings screen and lets the user back up the seen and liked movie id lists held by
 * the application object to a text file on external storage, or restore them from it. A click on
 * either preference opens a confirmation dialog through showDialog and onCreateDialog, and that
 * dialog's OK button runs backupDataToFile or restoreDataFromFile. The file holds two lines, seen
 * ids and then liked ids, each a tab-joined list written by listToTString and parsed by
 * tstringToList. Both operations report success, or the exception message, in a toast.
 */
package com.selvovik.imdb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;
import com.selvovik.imdb.util.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class ImdbPreferences extends PreferenceActivity implements
		Preference.OnPreferenceClickListener {
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; they must stay distinct.
	 */
	private static final int BACKUP_DIALOG = 0;
	private static final int RESTORE_DIALOG = 1;
	private ImdbApp imdbApp;
	private Preference backupPref;
	private Preference restorePref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.imdbApp = (ImdbApp) getApplication();
		this.addPreferencesFromResource(R.xml.preferences);
		this.backupPref = this.findPreference("backup_pref");// Seen & like data
																// backup
		this.restorePref = this.findPreference("restore_pref");// Seen & like
																// data restore.
		this.backupPref.setOnPreferenceClickListener(this);
		this.restorePref.setOnPreferenceClickListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (this.backupPref.equals(preference)) {
			this.showDialog(BACKUP_DIALOG);
		} else if (this.restorePref.equals(preference)) {
			// Restore is offered only when the backup exists as a regular file, so a missing
			// backup yields a toast instead of a confirmation.
			File file = new File(this.getBackupPath());
			if (file.exists() && !file.isDirectory()) {
				this.showDialog(RESTORE_DIALOG);
			} else {
				Toast.makeText(this, "can't find backup data.",
						Toast.LENGTH_SHORT).show();
			}
		}
		// Returning false reports the click as not handled by this listener.
		return false;
	}

	/**
	 * Backup and restore share this one fixed location under the external storage root, so each
	 * backup overwrites the previous one.
	 */
	private String getBackupPath() {
		return new StringBuilder(Environment.getExternalStorageDirectory()
				.getAbsolutePath()).append("/imdbtop250/data/backup.txt")
				.toString();
	}

	/**
	 * Appends a tab after each non-blank entry and drops null and whitespace-only ones, so ["a", "
	 * ", null, "b"] becomes "a\tb\t" and an empty list becomes "".
	 */
	private String listToTString(ArrayList<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String curr : list) {
			if (curr != null && !curr.trim().equals(""))
				sb.append(curr).append("\t");
		}
		return sb.toString();
	}

	/**
	 * Inverse of listToTString that also removes duplicates: "a\tb\ta\t" splits into [a, b, a],
	 * because split drops the trailing empty piece, and the second a is skipped, giving [a, b].
	 */
	private ArrayList<String> tstringToList(String value) {
		String[] arr = value.split("\t");
		ArrayList<String> result = new ArrayList<String>(arr.length);
		for (String curr : arr) {
			if (curr != null && !curr.trim().equals("")
					&& !result.contains(curr))
				result.add(curr);
		}
		return result;
	}

	private void backupDataToFile() {
		OutputStreamWriter ow = null;
		try {
			ArrayList<String> list = this.imdbApp.getSeenTopMovieIds();
			ArrayList<String> likeList = this.imdbApp.getLikeTopMovieIds();
			File file = new File(this.getBackupPath());
			// Creates the directory chain on the first backup, since opening the output stream
			// needs the parent directory to exist.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			ow = new OutputStreamWriter(
					new FileOutputStream(file), "utf-8");
			ow.write(listToTString(list));
			// The newline separates the two lists, so ids containing tabs or newlines would be
			// split differently on restore.
			ow.write("\n");
			ow.write(listToTString(likeList));
			ow.flush();
			ow.close();
			Toast.makeText(this, "backup success", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(this, "backup data error:" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		} finally {
			IOUtils.closeStream(ow);
		}
	}

	private void restoreDataFromFile() {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(
					new FileInputStream(new File(this.getBackupPath())),
					"utf-8"));
			String seen = br.readLine();
			// A missing or blank line leaves the matching stored list unchanged rather than
			// clearing it.
			if (seen != null && !seen.trim().equals("")) {
				ArrayList<String> seenList = this.tstringToList(seen);
				this.imdbApp.persistStringListToPref(seenList, ImdbApp.SEEN_KEY);
			}
			String like = br.readLine();
			if (like != null && !like.trim().equals("")) {
				ArrayList<String> likeList = this.tstringToList(like);
				this.imdbApp.persistStringListToPref(likeList, ImdbApp.LIKE_KEY);
			}
			br.close();
			// Called after both lists are persisted, so it runs on the restored data.
			this.imdbApp.refreshSeenLikeOfTopMovie();
			Toast.makeText(this, "restore success", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(this, "restore data error:" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		} finally {
			IOUtils.closeStream(br);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Android reuses the dialog it created for an id, so the message text is built once per
		// activity instance.
		switch (id) {
		case BACKUP_DIALOG:
			dialog = new AlertDialog.Builder(ImdbPreferences.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Are you Sure?")
					.setMessage(
							"Backup [seen][like] data to sdcard.\npath:"
									+ this.getBackupPath())
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							ImdbPreferences.this.backupDataToFile();
						}
					})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								// Cancel does nothing beyond the default dismissal.
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case RESTORE_DIALOG:
			dialog = new AlertDialog.Builder(ImdbPreferences.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Are you Sure?")
					.setMessage(
							"Restore [seen][like] data from sdcard.\npath:"
									+ this.getBackupPath())
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							ImdbPreferences.this.restoreDataFromFile();
						}
					})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		}
		return dialog;
	}

}
