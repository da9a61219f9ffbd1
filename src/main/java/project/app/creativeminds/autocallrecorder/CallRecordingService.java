/*
 * Records one call's audio to a file and, when the call ends, enters it into the recordings
 * database and posts a notification. onStartCommand reads the number and direction from the start
 * intent and looks up the contact name and photo when notifications are enabled. It then goes
 * foreground on Android O and later and starts a MediaRecorder on the call audio source, falling
 * back to voice communication. Stopping the service triggers onDestroy and stopRecording, which
 * finish the file, measure its length and keep only recordings of at least one second. The file
 * name, database key and notification text all come from fields set in onStartCommand.
 */
package project.app.creativeminds.autocallrecorder;

import Constants.Constants;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

// This Service class records the call that is being dialled or received.

public class CallRecordingService extends Service {

	/**
	 * phoneNumber names the file and the database key; notificationNumber is the contact name, or
	 * the number when no contact matches, and is shown in notifications.
	 */
	String phoneNumber, notificationNumber;
	boolean isIncoming;
	/**
	 * Set in onStartCommand; the contact lookups and stopRecording use it, so they rely on that
	 * method having run first.
	 */
	Context mContext;
	MediaRecorder recorder;
	/**
	 * recDate holds epoch milliseconds as text, recDateStr the dd-MM-yyyy folder name, recTime the
	 * h:mm a display time, and recTimeTemp the HH_mm part of the file name.
	 */
	String recDate, recTime, recDateStr, recTimeTemp;
	Bitmap contactImage;

	public CallRecordingService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered; the service is only started and stopped.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		mContext = this;
		Context context = getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// With a null intent, the fields keep their earlier values and no foreground notification
		// is posted.
		if (intent != null) {
			phoneNumber = intent.getExtras().getString("number");
			isIncoming = intent.getBooleanExtra("incoming",false);
			if (phoneNumber == null) {
				// A call without a number is filed under "No Name", from its file name on.
				phoneNumber = "No Name";
				notificationNumber = "No Name";
			} else if (prefs.getBoolean("pref_notification",true)) {
				notificationNumber = getContactName(phoneNumber);
				if (notificationNumber == null) {
					notificationNumber = phoneNumber;
				}
				contactImage = retrieveContactPhoto(phoneNumber);
			}

			// CHANNEL_2 carries the ongoing "Recording call" notification, separate from the
			// CHANNEL_1 used for finished recordings.
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				String NOTIFICATION_CHANNEL_ID = "CHANNEL_2";           //  Unique id
				String channelName = "Example channel 2";          //  Name to display in settings

				makeNotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);

				NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
						.setSmallIcon(R.drawable.ic_notification)
						.setColor(getResources().getColor(R.color.colorPrimary))
						.setLargeIcon(contactImage)
						.setContentTitle("Recording call..")
						.setContentText(notificationNumber);

				Notification notification = notificationBuilder.build();
				// This must follow the receiver's startForegroundService call, or the system
				// treats the service start as failed. Id 1001 differs from the 1002 used for
				// finished recordings, so neither notification replaces the other.
				startForeground(1001,notification);
			}
		}

		try
		{
			Date now = Calendar.getInstance().getTime();
			recDate = System.currentTimeMillis()+"";
			// All four strings come from the same instant; for example, a call at 14:05 gives
			// recTime "2:05 PM" and recTimeTemp "14_05".
			recDateStr = new SimpleDateFormat("dd-MM-yyyy").format(now);
			recTime = new SimpleDateFormat("h:mm a").format(now.getTime());
			recTimeTemp = new SimpleDateFormat("HH_mm").format(now.getTime());

			recorder = new MediaRecorder();
			// If this source cannot be used, a later call throws and the catch retries with
			// VOICE_COMMUNICATION.
			recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			File sampleDir = new File(Constants.DirectoryPath + File.separator + recDateStr);
			if (!sampleDir.exists()) {
				sampleDir.mkdirs();
			}

			File file = new File(sampleDir.getAbsolutePath() + File.separator + phoneNumber + "@" + recTimeTemp + ".amr");
			if (!file.exists())
				file.createNewFile();

			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			// Set before start so that stopRecording knows there is a recorder to stop.
			recording = true;
			recorder.start();
		}
		catch (final Exception e)
		{
			e.printStackTrace();
			// Fall back to the voice communication source
			try {
				// The failed recorder is released before a new one is built on the other source;
				// the folder and file path are rebuilt the same way.
				recorder.release();
				recorder = new MediaRecorder();
				recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				File sampleDir = new File(Constants.DirectoryPath + File.separator + recDateStr);
				if (!sampleDir.exists()) {
					sampleDir.mkdirs();
				}

				File file = new File(sampleDir.getAbsolutePath() + File.separator + phoneNumber + "@" + recTimeTemp + ".amr");
				if (!file.exists())
					file.createNewFile();

				recorder.setOutputFile(file.getAbsolutePath());
				recorder.prepare();
				recording = true;
				recorder.start();
			} catch (Exception e1) {
				e1.printStackTrace();
				// Nothing is being recorded, so the service leaves the foreground.
				stopSelf();
			}
		}
		// The system does not recreate the service after killing it, so it never restarts in the
		// middle of a call with a null intent.
		return START_NOT_STICKY;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Runs both after stopService from the receiver and after stopSelf when both recorder
		// setups failed.
		stopRecording();
	}

	private boolean recording = false;// indicates whether or not call is being recorded

	void stopRecording() {

		// Only a recorder that was marked as started gets stopped; otherwise nothing is saved.
		if (recording && recorder != null)
	    {
			try {
				recorder.stop();
				recorder.release();
				recording = false;

				// Rebuilds the path written in onStartCommand from the same fields, so the
				// duration can be read back.
				Uri uri = Uri.parse(Constants.DirectoryPath + File.separator + recDateStr + File.separator + phoneNumber + "@" + recTimeTemp + ".amr");
				MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
				metaRetriever.setDataSource(mContext, uri);
				String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				metaRetriever.release();
				// The duration is text in milliseconds: 850 gives 0 seconds and is not entered in
				// the database, while 1500 gives 1 and is; the file stays on disk either way.
				if(TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(duration))>0)
				{
					int isIn = 0;
					if(isIncoming)
						isIn = 1;
					// The key phoneNumber@recTimeTemp matches the file's base name; isIn is 1 for
					// an incoming call and 0 for an outgoing one.
					Recordings rec = new Recordings(phoneNumber+"@"+recTimeTemp, notificationNumber, duration,
							recDate, recTime, isIn, 0,
							null, recDateStr);
					// A new DatabaseManager is made for each recording; addRecording closes its
					// database itself.
					DatabaseManager dbm = new DatabaseManager(mContext);
					dbm.addRecording(rec);
					dbm.close();
					Context context = getApplicationContext();
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					if (prefs.getBoolean("pref_notification",true)) {
						showNotification(rec);
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				// stop() throws when nothing valid was recorded; the recorder is released anyway.
				recorder.release();
			}
	    }
	}

	/**
	 * Starts from the bundled default image and replaces it only when a contact with that number
	 * has a photo. A missing contacts permission raises SecurityException, which is caught, so the
	 * default is returned.
	 */
	public Bitmap retrieveContactPhoto(String number) {
		Bitmap photo = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.contact_default_notification);
		ContentResolver contentResolver = mContext.getContentResolver();
		String contactId = null;
		try{
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(number));
			String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
			Cursor cursor = contentResolver.query(uri, projection, null, null, null);
			if (cursor != null) {
				// If several contacts match, the loop keeps the last one's id.
				while (cursor.moveToNext()) {
					contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
				}
				cursor.close();
			}
			InputStream inputStream = null;
			if (contactId != null) {
				inputStream = ContactsContract.Contacts.openContactPhotoInputStream(mContext.getContentResolver(),
						ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)));
			}
			if (inputStream != null) {
				photo = BitmapFactory.decodeStream(inputStream);
				if (inputStream != null) {
					inputStream.close();
				}
			}
		}
		catch (IOException | SecurityException e){
			e.printStackTrace();
		}
		return photo;
	}

	/**
	 * Returns the display name of the first contact matching the number, or null when none matches
	 * or the query fails; the caller then shows the raw number.
	 */
	public String getContactName(String phoneNumber) {
		String contactName = null;
		try{
			String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phoneNumber));
			Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
				}
				cursor.close();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return contactName;
	}

	/**
	 * Needs Android O or later, and both callers check for that. Creating a channel whose id
	 * already exists does not add a second channel.
	 */
	@SuppressLint("WrongConstant")
	void makeNotificationChannel(String id, String name, int importance)
	{
		NotificationChannel channel = new NotificationChannel(id, name, importance);
		channel.setShowBadge(true); // set false to disable badges, Oreo exclusive
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(channel);
	}

	/**
	 * Posts the finished-recording notification. On Android O and later, tapping it opens
	 * HomeActivity; on older versions it opens PlayerActivity with this recording and its parent
	 * activities on the back stack.
	 */
	void showNotification(Recordings ref) {

		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			String NOTIFICATION_CHANNEL_ID = "CHANNEL_1";           //  Unique id
			String channelName = "Example channel";          //  Name to display in settings

			makeNotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
		}

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "CHANNEL_1");

		PendingIntent pendingIntent;
		// The request code changes with each call, so FLAG_UPDATE_CURRENT does not overwrite the
		// extras of an earlier notification's PendingIntent; the cast keeps only the low 32 bits
		// of the millisecond clock.
		int oneTimeID = (int)System.currentTimeMillis();

		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			Intent i = new Intent(getApplicationContext(), HomeActivity.class);
			pendingIntent = PendingIntent.getActivity(getApplicationContext(), oneTimeID, i, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			Intent playerIntent = new Intent(getApplicationContext(), PlayerActivity.class);
			playerIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			Bundle extras = new Bundle();
			extras.putString("whichFragment", "Inbox");
			extras.putSerializable("Recordings", ref);
			playerIntent.putExtras(extras);

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());

			stackBuilder.addNextIntentWithParentStack(playerIntent);

			// Get the PendingIntent containing the entire back stack
			pendingIntent =
					stackBuilder.getPendingIntent(oneTimeID, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		notificationBuilder.setSmallIcon(R.drawable.ic_notification)
				.setColor(getResources().getColor(R.color.colorPrimary))
				.setLargeIcon(contactImage)
				.setContentTitle("Call Recorded")
				.setContentText(notificationNumber)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);

		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Because the id 1002 is fixed, a newer finished-recording notification replaces the
		// previous one.
		notificationManager.notify(1002, notificationBuilder.build());
	}

}
