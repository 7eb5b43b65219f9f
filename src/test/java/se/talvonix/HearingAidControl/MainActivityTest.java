/*
 * Robolectric tests that drive MainActivity the way a user would, by clicking pad buttons,
 * pressing keys, opening menu items and leaving and coming back, and then check the tones,
 * vibration, dialogs and started intents that result. Each test gets a freshly set up activity and
 * its default SharedPreferences from start(). Tone timing is tested by moving the paused main
 * looper's clock forward with idle() and reading the tone types the shadow ToneGenerator recorded.
 */
package se.talvonix.HearingAidControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.ToneGenerator;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Kept so that tests can push the activity through later lifecycle steps, as comeBack() and
	 * the closing test do.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private SharedPreferences prefs;

	@Before
	public void start() {
		// setup() runs create, start and resume, so the stored defaults exist and the timing has
		// been read before any test body runs.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	/**
	 * Reduces the recorded tones to their ToneGenerator type constants, so that tests can compare
	 * them with a List.of(...) in playing order.
	 */
	private List<Integer> playedTones() {
		List<Integer> types = new ArrayList<>();
		for (ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones()) {
			types.add(tone.type());
		}
		return types;
	}

	/**
	 * Scheduled tones only play when the looper clock passes their time, so tests decide exactly
	 * how much simulated time has gone by.
	 */
	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Back to MainActivity from another screen, which re-reads the timing in onStart. */
	private void comeBack() {
		// The stop and restart path makes onStart run again, which is where the activity re-reads
		// preferences that were changed while it was away.
		controller.pause().stop().restart().start().resume();
	}

	@Test
	public void startsWithTheSixPadButtonsAndTheStoredDefaults() {
		for (int i = 0; i < 6; i++) {
			assertTrue(activity.findViewById(activity.getResources().getIdentifier(
					"imageButton" + i, "id", activity.getPackageName())).isShown());
		}
		// These stored values show that the defaults are written on first start and not only shown
		// in settings.
		assertEquals("600", prefs.getString("wakeToneMsPref", null));
		assertEquals("**", prefs.getString("wakePref", null));
	}

	@Test
	public void wakeTapPlaysItsTonesInOrderAfterTheDelay() {
		prefs.edit().putString("wakePref", "*#").apply();
		activity.findViewById(R.id.imageButton4).performClick();
		// With the default toneSecPref of "2", the first tone is due at 2000 ms, so at 1999 ms
		// nothing may have played yet.
		idle(1999);
		assertTrue(playedTones().isEmpty());
		idle(1);
		assertEquals(List.of(ToneGenerator.TONE_DTMF_S), playedTones());
		// The 600 ms step matches the wakeToneMsPref default, which is the gap between tones, so
		// '*' (DTMF_S) plays and then '#' (DTMF_P) follows.
		idle(600);
		assertEquals(List.of(ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_P), playedTones());
	}

	@Test
	public void emptyCodePlaysNothingAndLeavesTheButtonUsable() {
		prefs.edit().putString("volPlusPref", "").apply();
		activity.findViewById(R.id.imageButton0).performClick();
		idle(2000);
		assertTrue(playedTones().isEmpty());
		// Still being clickable shows that an empty code does not leave the button in a disabled
		// state.
		assertTrue(activity.findViewById(R.id.imageButton0).isClickable());
	}

	@Test
	public void vibratesOnlyWhenTheSettingHoldsOne() {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		prefs.edit().putString("vibrationPref", "0").apply();
		activity.findViewById(R.id.imageButton5).performClick();
		// With "0" a click must not vibrate. The later "1" must give a vibration of exactly 50 ms.
		assertFalse(shadowOf(vibrator).isVibrating());
		prefs.edit().putString("vibrationPref", "1").apply();
		activity.findViewById(R.id.imageButton5).performClick();
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(50, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void hardwareKeyPressesAndReleasesItsPadButton() {
		// A key-down shows the matching pad button as pressed, and the key-up releases it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
		assertTrue(activity.findViewById(R.id.imageButton1).isPressed());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1));
		assertFalse(activity.findViewById(R.id.imageButton1).isPressed());
		// Keys 6 to 9, star and pound have no pad button here.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_6));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_6));
		idle(2000);
		// Key 6 lights no button but still plays a code, here a single DTMF 8, once the 2 s delay
		// has passed.
		assertEquals(List.of(ToneGenerator.TONE_DTMF_8), playedTones());
	}

	@Test
	public void closingReleasesThePlayerSoAPendingCodeIsNotPlayed() {
		activity.findViewById(R.id.imageButton0).performClick();
		// Destroying the activity before the 2000 ms delay runs out must cancel the scheduled
		// tone.
		controller.pause().stop().destroy();
		idle(2000);
		assertTrue(playedTones().isEmpty());
	}

	@Test
	public void settingsItemOpensTheNineValuesWithTheirDefaults() {
		shadowOf(activity).clickMenuItem(R.id.settings);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
		Preferences settings = Robolectric.buildActivity(Preferences.class, intent).setup().get();
		String[][] defaults = { { "vibrationPref", "1" }, { "toneSecPref", "2" }, { "wakeToneMsPref", "600" },
				{ "volPlusPref", "2" }, { "volMinusPref", "8" }, { "memPlusPref", "4" },
				{ "memMinusPref", "6" }, { "wakePref", "**" }, { "mutePref", "0" } };
		// The screen must hold exactly these nine preferences. The key is passed as the assert
		// message, so a failure names the preference whose default is wrong.
		assertEquals(defaults.length, settings.getPreferenceScreen().getPreferenceCount());
		for (String[] keyAndDefault : defaults) {
			EditTextPreference preference = (EditTextPreference) settings.findPreference(keyAndDefault[0]);
			assertEquals(keyAndDefault[0], keyAndDefault[1], preference.getText());
		}
	}

	@Test
	public void changedCodeAndDelayApplyOnReturn() {
		prefs.edit().putString("volPlusPref", "#3").putString("toneSecPref", "0").apply();
		comeBack();
		activity.findViewById(R.id.imageButton0).performClick();
		// With toneSecPref "0" there is no start delay, so '#' plays at once and '3' plays one 600
		// ms gap later.
		idle(600);
		assertEquals(List.of(ToneGenerator.TONE_DTMF_P, ToneGenerator.TONE_DTMF_3), playedTones());
	}

	@Test
	public void nonNumericGapIsWarnedAndFallsBackTo350() {
		prefs.edit().putString("wakeToneMsPref", "fast").apply();
		comeBack();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Check you settings for correct values!"));
		// A gap that is not a number shows a toast on return and is read as 350 ms.
		assertEquals(350, MainActivity.getMillisecondsPref(prefs));
	}

	@Test
	public void infoShowsTheAppText() {
		shadowOf(activity).clickMenuItem(R.id.info);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("DTMF tone control"));
	}

	@Test
	public void privacyShowsThePolicyLink() {
		shadowOf(activity).clickMenuItem(R.id.privacy);
		// Here the message is a custom TextView, and the test expects its first URLSpan to hold
		// the policy link.
		TextView message = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
		assertEquals("http://www.appmaker.example/privacy_policy_hearing_aid_control.html", links[0].getURL());
	}

	@Test
	public void backShowsThePopupWhoseBuyOpensTheStoreAndFinishes() {
		// Back does not close the activity. It shows a popup, and that popup's buy button is what
		// finishes the activity and opens the store listing.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.findViewById(R.id.buyButton).performClick();
		assertTrue(activity.isFinishing());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.example.android.hearingaidcontrolpremium", intent.getDataString());
	}
}
