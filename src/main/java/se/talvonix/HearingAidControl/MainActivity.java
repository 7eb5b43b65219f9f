/*
 * Sets up the main screen: a banner ad, a DialPadView that plays tone codes, and settings read
 * from the default shared preferences. Settings are read once in onCreate, and on every onStart
 * the delay in seconds and the pause in milliseconds are pushed to the dial pad again. Digit, star
 * and pound keys are forwarded to the pad, with presses in onKeyDown and releases in onKeyUp. The
 * options menu opens the settings screen, an info dialog and a privacy dialog. Back replaces the
 * content with a popup whose buttons either open a store listing or end the process. The static
 * mContext, set in onCreate, is what the static getters use to show their error toasts.
 */
package se.talvonix.HearingAidControl;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity {

	private AdView  adView;
	private Button  buyButton;
	private Button  exitButton;
	/**
	 * Keeps pointing at the dial pad even after the popup layout replaces the content view, so
	 * onDestroy can still release its tone player.
	 */
	DialPadView  mDialPadView;
	/**
	 * Static so the static getters can reach it; it is null until onCreate runs, so those getters
	 * must not be called before then.
	 */
	private static Context mContext;
	private  SharedPreferences prefs;
	/**
	 * Read once in onCreate; only the seconds and milliseconds values are read again later, in
	 * onStart.
	 */
	private  int sendVibration;
	private  int sendToneSecs;
	private  int sendWakeToneMs;
	private  String  sendVolPlus;
	private  String  sendVolMinus;
	private  String  sendMemPlus;
	private  String  sendMemMinus;
	private  String  sendWake;
	private  String  sendMute;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main);
		// Must come before the getter calls below, which show toasts through mContext when a
		// stored value does not parse.
		mContext = getApplicationContext();

		//AdMob requires to initialize Mobile Ads once per app launch
		MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");
		//Ad Mob banner logic
		adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		//Start buttons logic
		mDialPadView = findViewById(R.id.dialpad);
		//Allow control of volume via the hard buttons on the side
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// With readAgain true, the XML defaults are written for any key that has no stored value
		// yet, and values the user already saved are kept.
		PreferenceManager.setDefaultValues(this,R.xml.checkboxpref,true);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		sendVibration = getVibrationPref(prefs);
		sendToneSecs = getSecondsPref(prefs);
		sendWakeToneMs = getMillisecondsPref(prefs);
		sendVolPlus = getVolPlusPref(prefs);
		sendVolMinus = getVolMinusPref(prefs);
		sendMemPlus = getMemoryPlusPref(prefs);
		sendMemMinus = getMemoryMinusPref(prefs);
		sendWake = getWakePref(prefs);
		sendMute = getMutePref(prefs);
		Log.d("TAG", "sendWake!!:"+sendWake);
	}

	/**
	 * Parses the stored string: "0" yields 0, while a non-number such as "on" shows a toast and
	 * the default 1 is returned.
	 */
	public static int getVibrationPref(SharedPreferences pref) {
		int vibration=1;

		try {
			vibration = Integer.valueOf(pref.getString("vibrationPref", "1"));
		} catch (NumberFormatException e){
			Toast lToast = Toast.makeText(mContext, "Check you settings for correct values! " + e, Toast.LENGTH_LONG);
			lToast.show();
		}
		return vibration;
	}

	/**
	 * Parses the stored string the same way as getVibrationPref; an unparsable entry shows a toast
	 * and 0 is returned.
	 */
	public static int getSecondsPref(SharedPreferences pref) {

		int toneSecs=0;
		try {
			toneSecs = Integer.valueOf (pref.getString("toneSecPref","0"));
		} catch (NumberFormatException e) {
			Toast lToast = Toast.makeText(mContext, "Check you settings for correct values! " + e, Toast.LENGTH_LONG);
			lToast.show();
		}

		return toneSecs;
	}

	/**
	 * Pause in milliseconds for the tone sequence; a missing key or an unparsable value yields 350.
	 */
	public static int getMillisecondsPref(SharedPreferences pref) {

		int toneMillis=350;
		try {
			toneMillis =  Integer.valueOf(pref.getString("wakeToneMsPref","350"));
		} catch (NumberFormatException e) {
		Toast lToast = Toast.makeText(mContext, "Check you settings for correct values! " + e, Toast.LENGTH_LONG);
		lToast.show();
	}
		return toneMillis;
	}

	/**
	 * The code getters return the raw stored string without any checking; the second argument is
	 * used only when the key was never saved.
	 */
	public static String getVolPlusPref(SharedPreferences pref) {
		return pref.getString("volPlusPref","2");
	}

	public static String getVolMinusPref(SharedPreferences pref) {
		return pref.getString("volMinusPref","8");
	}

	public static String getMemoryPlusPref(SharedPreferences pref) {
		return pref.getString("memPlusPref","6");
	}

	public static String getMemoryMinusPref(SharedPreferences pref) {
		return pref.getString("memMinusPref","4");
	}

	public static String getWakePref(SharedPreferences pref) {
		return pref.getString("wakePref","*");
	}

	public static String getMutePref(SharedPreferences pref) {
		return pref.getString("mutePref","0");
	}


	@Override
	protected void onStart() {
		super.onStart();

		// onStart runs again each time the activity comes back into view, including when the
		// settings screen closes, so new delay and pause values reach the dial pad without a
		// restart. setType receives the resource identifier itself.
		mDialPadView.setType(R.integer.TONE);
		mDialPadView.setSecs(getSecondsPref(prefs));
		mDialPadView.setMillisecs (getMillisecondsPref(prefs));

	}

	//Calls to set up menu when called
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.app_menu, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
			case R.id.settings:
				// Opens the settings screen; onStart applies its changes when this activity
				// returns.
				Intent settingsActivity = new Intent(getBaseContext(), Preferences.class);
				startActivity(settingsActivity);
				return true;
			case R.id.info:
				AlertDialog.Builder builder = new AlertDialog.Builder( this );
				// Html.fromHtml turns the br, b and u tags into line breaks, bold and underlined
				// text inside the dialog message.
				builder.setIcon(R.drawable.ic_menu_info_details).setTitle( R.string.app_name ).setMessage(Html.fromHtml("This simple application allows control of any hearing aid supporting DTMF tone control, such as Starkeys T2 Remote enabled hearing aids or Specsavers hearing aids. " +
				"" +
				"<br><br>" +
				"<br>" +
				"<b><u>Please note that too high volume may damage your ear and hearing!<br><br>Test the tone intensity prior to moving the device close to your ear!" +
				"<br></u></b>" +
				"<br>Control your hearing aid with only 6 large buttons. " +
				"<br>Each button can be individually configured. " +
				"<br>Assign each button the code sequence valid for your hearing aid. " +
				"<br>Refer to the hearing aid manufacturer's manual to get the codes valid for your device. " +
				"<br><br>" +
				"You can also set the number of seconds you want to delay the DTMF tone sequence prior to playback, in order to have time to move the phone to the ear. Default is 2 seconds. " +
				"<br>" +
				"Additionally, you can also set the duration (in milliseconds) between each tone code. Default is 600 milliseconds, configurable in the Settings menu. " +
				"<br><br>" +
				"The tone volume intensity can be controlled and adjusted with the volume buttons at the side of your phone or tablet." +
				"<br>" +
				"<br>" +
				"You can also set vibration at key button press to on (1) or off (0), configurable in the Settings menu." +
				"<br><br>" +
				"At start, the application is preconfigured for Starkey T2 Remote enabled hearing aids, but can easily be changed to your codes in the Settings menu." +
				"<br><br>" +
				"If experiencing any problems, ensure that DTMF control is valid and enabled for your hearing aid." +
				"<br><br>" +
				"Refer to your audiologist or hearing aid manufacturer to find the DTMF tone codes valid for your hearing aid." +
				"<br><br>" +
				"<b><u>Note that we do NOT provide support on any particular hearing aid equipment type or issue regarding the operation of it.<br></u></b>" +
				"")).setPositiveButton("Back", new DialogInterface.OnClickListener() {
					// The listener is empty, but it still adds the Back button, and tapping that
					// button dismisses the dialog.
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				AlertDialog infoDialog = builder.create();
				infoDialog.show();
				return true;

			case R.id.privacy:
				final TextView message = new TextView(this);
				final SpannableString s =
						new SpannableString("Privacy Policy (external link): \nhttp://www.appmaker.example/privacy_policy_hearing_aid_control.html");
				// Linkify marks the URL as a link span, and LinkMovementMethod makes it tappable;
				// without the movement method the link is shown but does not open.
				Linkify.addLinks(s, Linkify.WEB_URLS);
				message.setText(s);
				message.setMovementMethod(LinkMovementMethod.getInstance());

				new AlertDialog.Builder(this)
						.setIcon( R.drawable.ic_menu_info_details )
						.setTitle( R.string.app_name )
						.setView( message )
						.setPositiveButton( "Back",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								} )
						.create()
						.show();
				return true;
			default:
			// If we got here, the user's action was not recognized.
			// Invoke the superclass to handle it.
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyUp (int keyCode, KeyEvent event) {
		Log.d("TAG","onKeyUp!!");

		// Releases the pad button pressed in onKeyDown, using the same mapping: digits go to their
		// own index 0 to 9, pound to 10 and star to 11. For example, KEYCODE_STAR releases button
		// 11.
		switch(keyCode){
			case KeyEvent.KEYCODE_1:
			{mDialPadView.releaseImageButtonClick(1);
				break;}
			case KeyEvent.KEYCODE_2:{
				mDialPadView.releaseImageButtonClick(2);
				break;}
			case KeyEvent.KEYCODE_3:
			{mDialPadView.releaseImageButtonClick(3);
				break;}
			case KeyEvent.KEYCODE_4:
			{mDialPadView.releaseImageButtonClick(4);
				break;}
			case KeyEvent.KEYCODE_5:
			{mDialPadView.releaseImageButtonClick(5);
				break;}
			case KeyEvent.KEYCODE_6:
			{mDialPadView.releaseImageButtonClick(6);
				break;}
			case KeyEvent.KEYCODE_7:
			{mDialPadView.releaseImageButtonClick(7);
				break;}
			case KeyEvent.KEYCODE_8:
			{mDialPadView.releaseImageButtonClick(8);
				break;}
			case KeyEvent.KEYCODE_9:
			{mDialPadView.releaseImageButtonClick(9);
				break;}
			case KeyEvent.KEYCODE_0:
			{Log.d("TAG","was here4!!");
				mDialPadView.releaseImageButtonClick(0);
				break;}
			case KeyEvent.KEYCODE_STAR:
			{mDialPadView.releaseImageButtonClick(11);
				break;}
			case KeyEvent.KEYCODE_POUND:
			{mDialPadView.releaseImageButtonClick(10);
				break;}
			default:
				// Unmapped keys return false, so they are not consumed here and the framework
				// still gets to handle them.
				return false;
		}
		return true;
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event){
		Log.d("TAG","onKeyDown!!");


		// Works in pairs with onKeyUp, which releases the button pressed here, so both switches
		// must keep the same key-to-index mapping.
		switch (keyCode) {

			case KeyEvent.KEYCODE_1: {
			mDialPadView.performImageButtonClick(1);
			break;
		}
			case KeyEvent.KEYCODE_2: {
				mDialPadView.performImageButtonClick(2);
				break;
			}
			case KeyEvent.KEYCODE_3: {
				mDialPadView.performImageButtonClick(3);
				break;
			}
			case KeyEvent.KEYCODE_4: {
				mDialPadView.performImageButtonClick(4);
				break;
			}
			case KeyEvent.KEYCODE_5: {
				mDialPadView.performImageButtonClick(5);
				break;
			}
			case KeyEvent.KEYCODE_6: {
				mDialPadView.performImageButtonClick(6);

				break;
			}
			case KeyEvent.KEYCODE_7: {
				mDialPadView.performImageButtonClick(7);
				break;
			}
			case KeyEvent.KEYCODE_8: {
				mDialPadView.performImageButtonClick(8);
				break;
			}
			case KeyEvent.KEYCODE_9: {
				mDialPadView.performImageButtonClick(9);
				break;
			}
			case KeyEvent.KEYCODE_0: {
				Log.d("TAG","was here3!!");
				mDialPadView.performImageButtonClick(0);
				break;
			}
			case KeyEvent.KEYCODE_STAR: {
				mDialPadView.performImageButtonClick(11);
				break;
			}
			case KeyEvent.KEYCODE_POUND: {
				mDialPadView.performImageButtonClick(10);
				break;
			}
			case KeyEvent.KEYCODE_BACK:
			{
				//Override the default back button behaviour and present the purchase dialog instead
				setContentView(R.layout.popup);
				// Must follow setContentView, because the buy and exit buttons exist only in the
				// popup layout.
				addListenerOnButtons();
				break;
			}
			default:
				return false;

	}
		return true;
	}

	@Override
	public void onBackPressed() {
		Log.d("TAG","BackPressed!!");

		// Does the same swap as the BACK case in onKeyDown; each call inflates the popup again and
		// wires its buttons again.
		setContentView(R.layout.popup);
		addListenerOnButtons();
	}

	@Override
	public void onStop() {
		Log.d("TAG","onStop!!");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// adView is assigned only in onCreate, so it is checked before it is destroyed.
		if (adView != null) {
			adView.destroy();
		}
		// Frees the dial pad's tone player before super.onDestroy. mDialPadView is not
		// null-checked, so this relies on onCreate having assigned it.
		mDialPadView.releaseTonePlayer();
		super.onDestroy();
	}

	private void addListenerOnButtons() {
		// findViewById searches the current content view, so this only finds the buttons after the
		// popup layout has been set; otherwise they would be null.
		buyButton = findViewById(R.id.buyButton);

		buyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				//Call google play using market URL scheme to launch premium directly
				MainActivity.this.finish();
				try {
					// Tries the market URI scheme first. If no installed app handles it, the
					// ActivityNotFoundException leads to opening the same listing over https
					// instead.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.android.hearingaidcontrolpremium")));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.android.hearingaidcontrolpremium")));
				}
			}

		});

		exitButton = findViewById(R.id.exitButton);

		exitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MainActivity.this.finish();
				// finish closes this activity, and System.exit(0) then ends the whole process.
				System.exit(0);
			}

		});
	}

}
