/*
 * Static helpers used across the app for formatting file sizes and dates, posting notifications,
 * listing .mp4 files in a folder, querying the media store, changing the touch-indicator system
 * setting, and launching share, store and file-picker intents. The methods keep no shared state;
 * each takes the Context or Activity it needs from the caller. The notification for a finished
 * file also passes that file to refeshGallery, so the media scanner indexes it and it appears in
 * gallery apps.
 */
package com.app.dev.team.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.app.dev.team.activity.VideoActivity;
import com.app.dev.team.model.Item;
import com.app.dev.team.receiver.NotificationReceiver;
import com.app.dev.team.screenrecorder.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Utils {
	
	@SuppressLint("SimpleDateFormat")
	public static String readableFileSize(long size) {
	    // Non-positive sizes return early because log10 of zero is negative infinity, which would
	    // turn into an invalid unit index.
	    if (size <= 0) return "0 B";
	    final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
	    // The unit index is the whole part of log base 1024 of the size; for 1,500,000 bytes, 6.18
	    // / 3.01 = 2.05 gives index 2 (MB), and 1,500,000 / 1,048,576 formats as 1.4.
	    int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
	    String strSize = new DecimalFormat("###0.0").format(size / Math.pow(1024, digitGroups));
	    try {
	        // A value with three or more digits before the decimal point loses its fraction, so
	        // 512.3 KB shows as 512 KB while 51.2 KB keeps its decimal.
	        if (strSize.lastIndexOf(".") >= 3) {
		        int subIdx = strSize.lastIndexOf(".");
		        strSize = strSize.substring(0, subIdx);
	        }
	    } catch (Exception ex) {}
	    return strSize + " " + units[digitGroups];
	}
	
	@SuppressLint("SimpleDateFormat")
	public static int compareDate(String strDate1, String strDate2) {
	    // Both strings must be in yyyy-MM-dd form; the result is negative, zero or positive as
	    // with Date.compareTo.
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	    Date date1 = null;
	    Date date2 = null;
	    int result = 0;
	    try {
			date1 = formatter.parse(strDate1);
			date2 = formatter.parse(strDate2);
			result = date1.compareTo(date2);
		} catch (ParseException e) {
			// On a parse failure the trace is printed and 0 is returned, the same result as two
			// equal dates.
			e.printStackTrace();
		}
	    return result;
	}
	
	public static void notifyUser(final Context activity, final String header, final String message, String path) {
		
		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);
		Intent intent = new Intent(activity, VideoActivity.class);
		// Using the current time as the request code gives each notification its own
		// PendingIntent, so FLAG_UPDATE_CURRENT cannot overwrite the path extra held by an earlier
		// notification.
		int requestID = (int) System.currentTimeMillis();
		intent.putExtra("path", path);
		PendingIntent pIntent = PendingIntent.getActivity(activity, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification noti = new android.support.v7.app.NotificationCompat.Builder(activity)
		.setContentTitle(header + " " + activity.getString(R.string.finished))
		.setStyle(new NotificationCompat.BigTextStyle().bigText(message + "\n" + path))
		.setContentText(message + "\n" + path).setContentIntent(pIntent).setTicker(header + " " + activity.getString(R.string.finished))
		.setAutoCancel(true)
		.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
		.setSmallIcon(R.drawable.ic_video_library_white_24dp)
		.build();
		// The fixed id 2 means a newer finished-file notification replaces the previous one
		// instead of stacking.
		notificationManager.notify(2, noti);
		// Scans the new file so it shows up in media apps.
		refeshGallery(activity, path);
	}
	
	/**
	 * Posts a minimum-priority notification whose tap broadcasts NotificationReceiver.STOP_ACTION;
	 * its id 21 lets it sit beside the id-2 notification, and posting again replaces it.
	 */
	public static void notifyUser(final Activity activity, final String header, final String message) {
		
		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);
		Intent intent = new Intent(activity, NotificationReceiver.class);
		intent.setAction(NotificationReceiver.STOP_ACTION);
		// Request code 0 with no flags means repeated calls match and reuse the same broadcast
		// PendingIntent.
		PendingIntent pIntent = PendingIntent.getBroadcast(activity, 0, intent, 0);
		android.app.Notification noti = new android.app.Notification.Builder(activity)
								.setContentTitle(header)
								.setContentText(message).setSmallIcon(R.drawable.ic_videocam_white_24dp)
								.setTicker(message)
								.setContentIntent(pIntent).setAutoCancel(true)
								.setPriority(Notification.PRIORITY_MIN)
								.build();
		notificationManager.notify(21, noti);
	}
	
	public static ArrayList<Item> getListFiles(File parentDir, Activity activity) {
        ArrayList<Item> listItem = new ArrayList<Item>();
        File[] files = parentDir.listFiles();
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy - HH:mm:ss");
        if (files != null) {
        	for (File file : files) {
	            // The match is case-sensitive, so a name ending in .MP4 is skipped.
	            if (file.getName().endsWith(".mp4")) {
	                // The last-modified time is formatted for display, for example Mar 05 2020 -
	                // 14:03:09, and the size is stored in bytes.
	                Item i = new Item(file.getName(), file.length(), file.getPath(), sdf.format(file.lastModified()), 0);
	                listItem.add(i);
	            }
        	}
        	return listItem;
		}
        // A missing or unreadable directory makes listFiles return null, which yields the empty
        // list here.
        return listItem;
    }
	
	@SuppressWarnings("unused")
	private static long getVideoIdFromFilePath(String filePath, Activity activity) {
	    long videoId = -1;
	    Log.d("Utils","Loading file " + filePath);
	    Uri videosUri = MediaStore.Video.Media.getContentUri("external");
	    Log.d("Utils","videosUri = " + videosUri.toString());
	    String[] projection = { MediaStore.Video.VideoColumns._ID };

	    String selection = MediaStore.Video.VideoColumns.DATA + " LIKE ?";
	    String[] selectionArgs = new String[] { filePath };
	    String sortOrder = null;
	    Cursor cursor = activity.getContentResolver().query(videosUri, 
	            projection, selection, selectionArgs, sortOrder);

	    cursor.moveToFirst();
	    int vidsIndex = cursor.getColumnIndex( projection[0]);
	    if (cursor.getCount() > 0) {
	        videoId = cursor.getLong( vidsIndex );
	    }
	    Log.d("Utils","Video ID is " + videoId);
	    cursor.close();
	    return videoId;
	}
	
	public static String getForderPhoto(String forderName) {
		// Builds the path from the external storage root plus the folder name; nothing is created
		// here.
		String forderPath = Environment.getExternalStorageDirectory().getPath() + "/" + forderName;
		return forderPath;
	}
	
	public static void setShowTouches(boolean isVisible, Context context) {
	    if (isVisible) {
	    	// Writes 1 or 0 to the show_touches key of Settings.System, which turns the on-screen
	    	// touch indicators on or off.
	    	Settings.System.putInt(context.getContentResolver(), "show_touches", 1);
	    } else {
	    	Settings.System.putInt(context.getContentResolver(), "show_touches", 0);
	    }
	}
	
	public static void openFolder(Activity context) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        String rawPath = getForderPhoto(context.getString(R.string.screen_recorder));

        Uri selectedUri = Uri.parse(rawPath); 
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setDataAndType(selectedUri, "*/*");
        try {
        	// The result comes back to the activity's onActivityResult under request code 12.
        	context.startActivityForResult(intent, 12);
        } catch (ActivityNotFoundException ane) {
            Toast.makeText(context, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * Creates the folder and any missing parents under the external storage root; it returns true
	 * if the folder already existed or was made, and false only when mkdirs fails.
	 */
	public static boolean createDirIfNotExists(String path) {
		boolean ret = true;
		File file = new File(Environment.getExternalStorageDirectory(), path);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				Log.e("TravellerLog :: ", "Problem creating Image folder");
				ret = false;
			}
		}
		return ret;
	}
	
	@SuppressWarnings({ "deprecation", "unused" })
	public static Bitmap getThumbnail(ContentResolver cr, String path) throws Exception {
	    Cursor ca = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=?",
	            new String[] {path}, null);
	    int id;
	    Bitmap bitmap = null;
	    if (ca != null && ca.moveToFirst()) {
	        int columnIndex = ca.getColumnIndex(MediaStore.Images.ImageColumns._ID);
	        id = ca.getInt(columnIndex);
	        ca.close();

	        bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, null );
	    } else if (ca != null) {
	        ca.close();
	    }
	    return bitmap;
	}
	
	public static void shareVideo(String pathVideo, Context context) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("video/*");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(pathVideo)));
		// The chooser makes the user pick the receiving app on every share.
		context.startActivity(Intent.createChooser(share, "Share via"));
	}
	
	public static void rateApp(Activity activity) {
		String mAppPackageName = activity.getPackageName();
		Intent i = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id="
						+ mAppPackageName));
		activity.startActivity(i);
	}
	
	@SuppressLint("DefaultLocale")
	public static void shareApp(Activity activity) {
		Intent lintent = new Intent();
		lintent.setAction(Intent.ACTION_SEND);
		lintent.putExtra(
				Intent.EXTRA_TEXT,
				"#share Apps "
						+ "https://play.google.com/store/apps/details?id="
						+ activity.getPackageName());
		lintent.setType("text/plain");
		activity.startActivity(Intent.createChooser(lintent, activity.getResources().getString(R.string.share_via)));
	}
	
	public static void moreApps(Context context) {
		// Tries the market: scheme first; if no app handles it, the caught
		// ActivityNotFoundException switches to the web URL for the same publisher.
		try {
			String dev = "Example Studio";
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://search?q=pub:" + dev)));
		} catch (ActivityNotFoundException e) {
			String dev = "Example Studio";
			context.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/developer?id="
							+ dev)));
		}

	}
	
	public static void refeshGallery(Context context, String path) {
		// Scans the given file. The callback only logs the result.
		String[] paths = new String[] { path };
		// A null MIME type lets the scanner infer the type from the file extension; the scan runs
		// asynchronously, so this method returns before it finishes.
		MediaScannerConnection.scanFile(context, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
		
			@Override
			public void onScanCompleted(String path, Uri uri) {
			    Log.i("ExternalStorage", "Scanned " + path + ":");
			    Log.i("ExternalStorage", "-> uri=" + uri);
			}
		});
	}
}
