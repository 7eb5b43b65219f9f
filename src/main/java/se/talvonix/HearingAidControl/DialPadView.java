/*
 * Shows six image buttons that, when tapped, play a stored DTMF code sequence through a
 * ToneGenerator on the music stream. The two-argument constructor inflates the layout, wires the
 * click listeners and loads the default shared preferences. onClick reads the tapped button's code
 * string from preferences, disables that button and hands the string to setParametersAndPlay,
 * which calls play and then re-enables it. play schedules the first tone after sendAfterSecs
 * seconds and each later one sendAfterMs apart, mapping characters through getToneSound. Callers
 * set the delays and sound type through setSecs, setMillisecs and setType, and call
 * releaseTonePlayer to free the generator.
 */
package se.talvonix.HearingAidControl;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class DialPadView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * Six buttons, indexed 0 to 5, filled by addListenerOnButtons from the view IDs imageButton0
	 * through imageButton5.
	 */
	private ImageButton imageButtons[];
	/**
	 * sendAfterSecs delays the first tone in seconds and sendAfterMs spaces later tones in
	 * milliseconds; both stay 0 until the setters run. k counts the tones handled in the current
	 * run.
	 */
	private int selectedButton, toneSound = 0, sendAfterMs, sendAfterSecs,
			typeOfSound = R.integer.TONE, k = 0;

	private String btnID, selectedCodeSeq = null, vibrationSetting = null;
	/**
	 * Replaced on each play call whose sound type is TONE and whose sequence is non-empty, and set
	 * to null when creation fails or releaseTonePlayer runs; the runnables scheduled in play test
	 * it for null before each tone.
	 */
	private ToneGenerator tone = null;
	private SharedPreferences prefs;

	/**
	 * Indexed by getToneSound: slots 0 to 9 hold the digit tones, 10 the star tone and 11 the
	 * pound tone.
	 */
	private final static int[] aToneSound = {
			ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_1,
			ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3,
			ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5,
			ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7,
			ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_9,
			ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_P };
	private ArrayList<Handler> handlerArray = null;
	private Vibrator vibrator = null;
	boolean playTone = false;

	/**
	 * Builds no layout and no buttons, so imageButtons, prefs and vibrator stay null; the other
	 * methods rely on the two-argument constructor.
	 */
	public DialPadView(Context context) {
		super(context);
	}

	public DialPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into this view must come before addListenerOnButtons, which looks the buttons
		// up by ID among the inflated children.
		li.inflate(R.layout.dialpadview, this);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		addListenerOnButtons();
		this.setFocusable(true);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	private void addListenerOnButtons() {
		imageButtons = new ImageButton[6];

		for (int i = 0; i < imageButtons.length; i++) {
			btnID = "imageButton" + i;
			Log.d("TAG", btnID);
			// Resolves the ID by name within the given package; if the layout lacks that ID,
			// findViewById yields null and the listener calls below throw.
			int resID = getResources().getIdentifier(btnID, "id", "se.talvonix.HearingAidControl");
			Log.d("TAG", "resID: " + resID);
			imageButtons[i] = this.findViewById(resID);
			imageButtons[i].setOnClickListener(this);
			imageButtons[i].setOnLongClickListener(this);
			imageButtons[i].setClickable(true);
			Log.d("TAG", "imageButtons[i]: " + imageButtons[i]);
		}
	}

	public void setType(int type) {
		typeOfSound = type;
	}

	/**
	 * Because the method is synchronized, a second call waits until the first has scheduled its
	 * tones. play only posts delayed runnables, so the button becomes clickable again right after
	 * scheduling, before any tone sounds. Exceptions from play are printed and swallowed, which
	 * skips the re-enable.
	 */
	private synchronized void setParametersAndPlay(String codeSeq) {
			try {
				Log.d("TAG", "setParametersAndPlay");
				play(typeOfSound, codeSeq);
				imageButtons[selectedButton].setClickable(true);
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
	}

	public void performImageButtonClick(int buttonIndex) {
		// Only indices at or past the array length are ignored; performClick runs onClick, and the
		// pressed state stays until releaseImageButtonClick clears it.
		if (buttonIndex >= imageButtons.length) return;
		imageButtons[buttonIndex].performClick();
		imageButtons[buttonIndex].setPressed(true);
	}

	public void releaseImageButtonClick(int buttonIndex) {
		if (buttonIndex < imageButtons.length && imageButtons[buttonIndex].isPressed()) {
			imageButtons[buttonIndex].setPressed(false);
		}
	}

	/**
	 * Schedules the first tone after sendAfterSecs seconds, using one Handler per character. When
	 * that tone plays, it posts each remaining character on the next Handler with the same
	 * sendAfterMs delay, and all of these runnables share the toneSound field. The starting
	 * character comes from the current k, which this method does not reset.
	 */
	public void play2(int sound, final String codeSeq) throws IllegalArgumentException, IllegalStateException, IOException {
		final char[] chArray = codeSeq.toCharArray();
		final int chArrayLength = chArray.length;
		handlerArray = new ArrayList<Handler>();
		for (int i = 0; i < chArrayLength; i++) {
			handlerArray.add(new Handler());
		}
		final Iterator<Handler> itr = handlerArray.iterator();

		Log.d("TAG", "chArrayLength: " + chArrayLength);
		Log.d("TAG", "chArray: " + chArray.toString());

		if (sound == R.integer.TONE && chArrayLength > 0) {
			if (tone != null) {
				tone.stopTone();
				tone = null;
			}

			synchronized (this) {
				try {
					tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
				} catch (RuntimeException e) {
					Log.d("TAG", "Exception caught while creating local tone generator: " + e);
					Log.e("TAG", "tone: " + tone);
					tone = null;
				}
			}

			Log.d("TAG", "toneSound_in_play: " + toneSound);
			Log.d("TAG", "sendAfterSecs: " + sendAfterSecs);
			Log.d("TAG", "sendAfterMs: " + sendAfterMs);
			Log.d("TAG", "initial k: " + k);
			toneSound = getToneSound(chArray, k);
			(itr.next()).postDelayed(new Runnable() {
				@Override
				public void run() {
					if (tone != null) {
						tone.startTone(toneSound, 200);
						Log.d("TAG", "Played toneSound: " + toneSound);
						k++;
						while (itr.hasNext()) {
							Log.d("TAG", "k: " + k);
							toneSound = getToneSound(chArray, k);
							(itr.next()).postDelayed(
								new Runnable() {
									@Override
									public void run() {
										synchronized (this) {
											Log.d("TAG", "Played toneSound: " + toneSound);
											tone.startTone(toneSound, 200);
											toneSound = 0;
										}
									}
								}, sendAfterMs);
							k++;
						}
					}
				}
			}, sendAfterSecs * 1000);
		}
	}

	public void play(int sound, final String codeSeq) throws IllegalArgumentException, IllegalStateException, IOException {
		synchronized (this) {
			// Reset so that each run starts from the first character.
			k = 0;
			final char[] chArray = codeSeq.toCharArray();
			final int chArrayLength = chArray.length;
			handlerArray = new ArrayList<Handler>();
			for (int i = 0; i < chArrayLength; i++) {
				handlerArray.add(new Handler());
			}

			Log.d("TAG", "chArrayLength: " + chArrayLength);
			Log.d("TAG", "chArray: " + chArray.toString());

			if (sound == R.integer.TONE && chArrayLength > 0) {
				// The previous generator is stopped and released before a new one is built, so its
				// native resources are freed rather than dropped on reassignment.
				if (tone != null) {
					tone.stopTone();
					tone.release();
					tone = null;
				}

				synchronized (this) {
					try {
						// Construction can throw a RuntimeException; tone then stays null and each
						// runnable scheduled below plays nothing.
						tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
					} catch (RuntimeException e) {
						Log.d("TAG", "Exception caught while creating local tone generator: " + e);
						Log.e("TAG", "tone: " + tone);
						tone = null;
					}
				}

				Log.d("TAG", "toneSound_in_play: " + toneSound);
				Log.d("TAG", "sendAfterSecs: " + sendAfterSecs);
				Log.d("TAG", "sendAfterMs: " + sendAfterMs);
				Log.d("TAG", "initial k: " + k);
				// Worked example: with sendAfterSecs 2, sendAfterMs 300 and sequence "123", the
				// "1" sounds at 2000 ms. The loop then posts "2" 300 ms later and "3" 600 ms
				// later, so they sound at 2300 and 2600 ms, each lasting 200 ms.
				toneSound = getToneSound(chArray, k);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (tone != null) {
							tone.startTone(toneSound, 200);
							Log.d("TAG", "Played toneSound: " + toneSound);
							k++;
							if (chArrayLength > 1) {
								// Remaining tones are posted one after another, sendAfterMs apart
								for (int i = 1; i < chArrayLength; i++) {
									Log.d("TAG", "k: " + k);
									// Held in a final local so that each runnable keeps its own
									// tone instead of reading the shared toneSound field.
									final int nextToneSound = getToneSound(chArray, i);
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											// Checked again because releaseTonePlayer or a later
											// play call may have cleared the generator before this
											// runnable fires.
											if (tone != null) {
												tone.startTone(nextToneSound, 200);
												Log.d("TAG", "Played toneSound: " + nextToneSound);
											}
										}
									}, i * sendAfterMs);
									k++;
								}
							}
							Thread.yield();
						}
					}
				}, sendAfterSecs * 1000);
			}
		}
	}

	/**
	 * Any character not listed falls through to the '0' case, so unknown characters play the zero
	 * tone. An empty sequence throws on the array access, so play skips it.
	 */
	public int getToneSound(char[] chArray, int k) {

		Log.d("TAG", "chArray[k]: " + chArray[k]);
		Log.d("TAG", "getToneSound k: " + k);

		// Maps a dial character to its index in aToneSound
		int i;
		switch (chArray[k]) {
			default:
			case '0':
				i = 0;
				break;
			case '1':
				i = 1;
				break;
			case '2':
				i = 2;
				break;
			case '3':
				i = 3;
				break;
			case '4':
				i = 4;
				break;
			case '5':
				i = 5;
				break;
			case '6':
				i = 6;
				break;
			case '7':
				i = 7;
				break;
			case '8':
				i = 8;
				break;
			case '9':
				i = 9;
				break;
			case '*':
			case 's':
				i = 10;
				break;
			case '#':
			case 'p':
				i = 11;
				break;
		}

		Log.d("TAG", "i: " + i);

		// Besides returning the tone, this overwrites the shared toneSound field.
		toneSound = aToneSound[i];
		Log.d("TAG", "toneSound: " + toneSound);
		return toneSound;
	}

	@Override
	public void onClick(View iB) {
		// Any stored value containing "1" turns on a 50 ms vibration, and the default "1" leaves
		// vibration on until the preference changes.
		vibrationSetting = prefs.getString("vibrationPref", "1");
		if (vibrationSetting.contains("1")) {
			vibrator.vibrate(50);
		}

		// Each button reads its own preference key, which has a built-in default code; for
		// example, button 4 falls back to "**", which plays the star tone twice.
		switch (iB.getId()) {
			case R.id.imageButton0:
				selectedCodeSeq = prefs.getString("volPlusPref", "2");
				selectedButton = 0;
				break;
			case R.id.imageButton1:
				selectedCodeSeq = prefs.getString("volMinusPref", "8");
				selectedButton = 1;
				break;
			case R.id.imageButton2:
				selectedCodeSeq = prefs.getString("memMinusPref", "6");
				selectedButton = 2;
				break;
			case R.id.imageButton3:
				selectedCodeSeq = prefs.getString("memPlusPref", "4");
				selectedButton = 3;
				break;
			case R.id.imageButton4:
				selectedCodeSeq = prefs.getString("wakePref", "**");
				selectedButton = 4;
				break;
			case R.id.imageButton5:
				selectedButton = 5;
				selectedCodeSeq = prefs.getString("mutePref", "0");
				break;
			default:
				break;
		}

		Log.d("TAG", "selectedCodeSeq: " + selectedCodeSeq);
		// setParametersAndPlay clicks the button back on once play returns.
		imageButtons[selectedButton].setClickable(false);
		setParametersAndPlay(selectedCodeSeq);
		// Cleared so that the next click starts with no sequence carried over from this one.
		selectedCodeSeq = null;
	}

	public void setSecs(int delayTime) {
		sendAfterSecs = delayTime;
	}

	public void setMillisecs(int delayMs) {
		sendAfterMs = delayMs;
	}

	public void setCodeSequence(String codeSequence) {
		selectedCodeSeq = codeSequence;
	}

	/**
	 * Stops and frees the generator; tones that play has already scheduled are then skipped,
	 * because their runnables find tone null.
	 */
	public void releaseTonePlayer() {
		Log.d("TAG", "releaseTonePlayer");
		if (tone != null) {
			tone.stopTone();
			tone.release();
			tone = null;
			Log.d("TAG", "Released the tone player!!!");
		}
	}

	@Override
	public boolean onLongClick(View particularButton) {
		Log.d("TAG", "Clicked:"+particularButton.toString());
		// Returning false leaves the long press unconsumed, so the normal click still fires when
		// the button is released.
		return false;
	}
}
