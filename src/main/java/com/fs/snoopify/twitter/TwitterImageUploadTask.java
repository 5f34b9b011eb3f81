package com.fs.snoopify.twitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.fs.snoopify.CollageActivity;

import java.io.File;
import java.net.URL;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Posts a saved collage to Twitter with the share text. The result is the new status's id, or -1.
 */
public class TwitterImageUploadTask extends AsyncTask<URL, Integer, Long> {
	private static final String tag = "TwitterImageUploadTask";
	private final Activity activity;
	private final String filePath;
	private final ProgressDialog progressDialog;

	public TwitterImageUploadTask(Activity activity, String filePath, ProgressDialog progressDialog) {
		this.activity = activity;
		this.filePath = filePath;
		this.progressDialog = progressDialog;
	}

	@Override
	protected void onPreExecute() {
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	@Override
	protected Long doInBackground(URL... urls) {
		try {
			Twitter twitter = new TwitterFactory(new ConfigurationBuilder()
					.setOAuthConsumerKey(CollageActivity.twitterConsumerKey)
					.setOAuthConsumerSecret(CollageActivity.twitterConsumerSecret).build()).getInstance();
			StatusUpdate update = new StatusUpdate(CollageActivity.DEFAULT_SHARE_TEXT);
			update.setMedia(new File(filePath));
			return twitter.updateStatus(update).getId();
		} catch (Exception e) {
			Log.e(tag, "Upload failed", e);
			return -1L;
		}
	}

	@Override
	protected void onPostExecute(Long result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Toast.makeText(activity, result < 0 ? "Twitter upload failed" : "Posted to Twitter", Toast.LENGTH_SHORT).show();
	}
}
