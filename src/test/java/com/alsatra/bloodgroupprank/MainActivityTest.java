/*
 * Drives the scan screen under Robolectric and checks what it shows and does: the launcher entry,
 * the how-to popup, a held scan that runs the sweep into the result screen, a scan cut short by
 * lifting the thumb, and the reset after coming back. Each test gets a fresh activity, built after
 * the media info provider is set, so the player made on a touch reports a 6000 ms sound; one test
 * swaps the provider before its first touch. Helpers read a shown drawable's resource id through
 * its shadow, send bare touch events to the scanner, and read the private mediaPlayer field by
 * reflection.
 */
package com.alsatra.bloodgroupprank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private Application app;
	/**
	 * Kept so a test can drive the same activity through pause, stop, restart and resume.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		// The host's media player knows the scanning sound: 6 s, longer than the 4 s sweep.
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(6000, 0));
		// setup() runs create, start, resume and visible, so views are laid out and listeners set
		// before any test touches them.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Static so SecondActivityTest can import it. It takes any root, a popup's content view
	 * included, and returns the resource id the ImageView's drawable was created from, so tests
	 * compare against R.drawable constants. findViewById also matches the root itself, which the
	 * sweep test relies on when it passes the thermometer view directly.
	 */
	static int shown(View activityOrPopup, int id)
	{
		ImageView view = activityOrPopup.findViewById(id);
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private int shown(int id)
	{
		return shown(activity.getWindow().getDecorView(), id);
	}

	private void touchScanner(int action)
	{
		// A bare event at the view's origin with zero times and meta state; the tests only vary
		// the action.
		activity.findViewById(R.id.scanner).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/**
	 * null here is how the tests observe that the activity holds no player, and isPlaying on the
	 * result shows whether the sound is running.
	 */
	private MediaPlayer player() throws Exception
	{
		Field field = MainActivity.class.getDeclaredField("mediaPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(activity);
	}

	/**
	 * Robolectric's shadow of this service records the duration of the last vibrate call, read
	 * back with getMilliseconds.
	 */
	private Vibrator vibrator()
	{
		return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Test
	public void launcherOpensScanScreen() throws Exception
	{
		// Resolving the launch intent through the package manager, rather than naming
		// MainActivity, also checks that the manifest's launcher entry points at this activity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		String name = app.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
		Activity started = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch)
				.setup().get();

		assertTrue(started instanceof MainActivity);
		// FLAG_FULLSCREEN is one bit among the window flags, so it is tested by masking.
		assertTrue((started.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		View root = started.getWindow().getDecorView();
		assertEquals(R.drawable.box_red, shown(root, R.id.scanner));
		assertEquals(R.drawable.red_thumb, shown(root, R.id.print_icon));
		assertEquals(View.VISIBLE, started.findViewById(R.id.info).getVisibility());
		assertTrue(((LinearLayout) started.findViewById(R.id.adLayout)).getChildAt(0) instanceof AdView);
		assertEquals(View.INVISIBLE, started.findViewById(R.id.seekbarImg1).getVisibility());
	}

	@Test
	public void infoPopupShowsHowToUseAndBlocksScanning() throws Exception
	{
		View info = activity.findViewById(R.id.info);
		info.performClick();
		// The application shadow returns the popup shown most recently.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		assertEquals("How to Use", ((TextView) content.findViewById(R.id.pop_up_gun)).getText().toString());
		String text = ((TextView) content.findViewById(R.id.scroll_text)).getText().toString();
		assertTrue(text.startsWith("Hold your thumb on the scanner"));
		// The popup text must equal the whole info.txt asset decoded as UTF-8, the same decoding
		// Read_File.LoadData uses.
		assertEquals(new String(app.getAssets().open("info.txt").readAllBytes(), "UTF-8"), text);
		// The info view stays unclickable until the popup's dismiss button is clicked.
		assertFalse(info.isClickable());

		// A touch while the popup shows must leave the scanner red, start no scan-line animation
		// and make no player.
		touchScanner(MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.box_red, shown(R.id.scanner));
		assertNull(activity.findViewById(R.id.scan_line).getAnimation());
		assertNull(player());

		content.findViewById(R.id.dismiss).performClick();
		assertFalse(popup.isShowing());
		assertTrue(info.isClickable());
		touchScanner(MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.box_green, shown(R.id.scanner));
	}

	@Test
	public void heldScanOpensResultScreen() throws Exception
	{
		// Records the thermometer's image at every frame of the sweep.
		Set<Integer> rays = new HashSet<>();
		View thermometer = activity.findViewById(R.id.seekbarImg1);
		// The callback re-posts itself while the scan line is animating, so it samples the
		// thermometer image at every frame until the sweep ends.
		Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback()
		{
			@Override
			public void doFrame(long frameTimeNanos)
			{
				rays.add(shown(thermometer, R.id.seekbarImg1));
				// Once the scan line has no animation the sweep is over, so sampling stops and
				// idle() can return.
				if (activity.findViewById(R.id.scan_line).getAnimation() != null)
				{
					Choreographer.getInstance().postFrameCallback(this);
				}
			}
		});

		touchScanner(MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.box_green, shown(R.id.scanner));
		assertEquals(R.drawable.green_thumb, shown(R.id.print_icon));
		assertTrue(player().isPlaying());
		assertNotNull(activity.findViewById(R.id.scan_line).getAnimation());

		// Each frame moves the clock on, so one idle runs the whole sweep and its ray ticks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, thermometer.getVisibility());
		// Exactly ray_1 to ray_7: every ray image appeared at some frame and no other image did.
		assertEquals(Set.of(R.drawable.ray_1, R.drawable.ray_2, R.drawable.ray_3, R.drawable.ray_4,
				R.drawable.ray_5, R.drawable.ray_6, R.drawable.ray_7), rays);
		// The 6000 ms sound outlasts the 4 s sweep, so a stopped player here shows the activity
		// stops it when the sweep ends.
		assertFalse(player().isPlaying());
		assertEquals(R.drawable.box_green, shown(R.id.scanner));
		assertEquals(100, shadowOf(vibrator()).getMilliseconds());
		// The cast makes a dialog of any other type fail with ClassCastException.
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Calculating ...", shadowOf(dialog).getMessage().toString());

		Intent next = null;
		// Each round sleeps 50 ms of wall time, idles the main looper to run posted work and
		// checks for a started activity; 100 rounds cap the wait near 5 s.
		for (int i = 0; i < 100 && next == null; i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull(next);
		assertEquals(SecondActivity.class.getName(), next.getComponent().getClassName());
		// The progress dialog must be gone once the result screen has been started.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void soundEndingBeforeTheSweepLeavesScanWorking() throws Exception
	{
		// A sound shorter than the sweep has completed, and its player is gone, when the sweep ends
		// and when the thumb is lifted.
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		touchScanner(MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(player());
		assertEquals(100, shadowOf(vibrator()).getMilliseconds());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		touchScanner(MotionEvent.ACTION_UP);
		assertEquals(R.drawable.box_red, shown(R.id.scanner));
		assertEquals(R.drawable.red_thumb, shown(R.id.print_icon));
	}

	@Test
	public void liftingEarlyStopsTheScan() throws Exception
	{
		// With the choreographer paused, the one-second idle catches the scan part-way through the
		// 4 s sweep, with the thermometer shown and the sound playing.
		ShadowChoreographer.setPaused(true);
		touchScanner(MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.seekbarImg1).getVisibility());
		MediaPlayer player = player();
		assertTrue(player.isPlaying());

		touchScanner(MotionEvent.ACTION_UP);
		assertFalse(player.isPlaying());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.seekbarImg1).getVisibility());
		assertEquals(R.drawable.box_red, shown(R.id.scanner));
		assertEquals(R.drawable.red_thumb, shown(R.id.print_icon));

		// Ten seconds is well past the sweep, so nothing the cancelled scan scheduled may fire: no
		// dialog, no vibration (0 ms recorded) and no result screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(0, shadowOf(vibrator()).getMilliseconds());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void returningFromResultShowsRedIdleState()
	{
		touchScanner(MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.box_green, shown(R.id.scanner));
		// The thumb was never lifted, yet leaving and re-entering the activity must return it to
		// the red idle state.
		controller.pause().stop();
		controller.restart().start().resume();
		assertEquals(R.drawable.box_red, shown(R.id.scanner));
		assertEquals(R.drawable.red_thumb, shown(R.id.print_icon));
	}
}
