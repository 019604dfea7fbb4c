/*
 * Runs a fake fingerprint scan: holding a finger on the scanner view plays a sound and starts the
 * scan-line animation, while animate() ticks every 100 ms to cycle ray images on the thermometer
 * view. If the finger stays down until the animation ends, the box turns green, the phone vibrates
 * for 100 ms, and CalculateTask shows a progress dialog for about a second before opening
 * SecondActivity. Lifting early stops the sound, hides the rays and resets the box and print icon
 * to red. The touch listener, the animation listener and the repeating tick share the flag and
 * counter fields, and the info popup turns touch handling off while it is open.
 */
package com.alsatra.bloodgroupprank;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity
{

	ImageView scanner;
	/**
	 * Set to true by onAnimationEnd only when the finger was not lifted, and only then does the
	 * scan go on to the result; both ACTION_DOWN and ACTION_UP clear it.
	 */
	Boolean checkStatus = true;
	/**
	 * Cleared by ACTION_DOWN and set by ACTION_UP, so it tells onAnimationEnd whether the current
	 * press ended before the animation did.
	 */
	Boolean lifted = false;
	SeekBar seek;
	double counter;
	double checker;
	ImageView thermometer;
	/**
	 * Remaining 21-tick blocks of ray cycling; once animate() finds it below zero, cycling stops.
	 */
	int count = 0;
	int ticksLeft = 0;
	/**
	 * Grows by 8 on each cycling tick and selects the ray frame; it goes back to 0 only on
	 * ACTION_UP.
	 */
	int count1 = 0;
	ImageView ScanLine, PrintIcon;
	private ProgressDialog dialog;
	/**
	 * Gate for animate(), set by onAnimationStart and cleared on ACTION_UP or when count runs out.
	 * Because it starts true, the first tick after launch also runs: count 0 drops to -1, count1
	 * becomes 8 and ray_1 is set, then the next tick turns cycling off.
	 */
	private Boolean cycleRays = true;
	/**
	 * False while the info popup is open; the scanner's touch listener then returns false and the
	 * touch is not consumed.
	 */
	private Boolean touch_check = true;
	ImageView info;

	private AdView adview;
	private LinearLayout adLayout;
	/**
	 * Player for the current scan sound, or null; written only by playSound and its completion
	 * listener.
	 */
	private MediaPlayer mediaPlayer;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, which follows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		// The banner ad is built in code, added to the adLayout container, and loaded with a
		// default request.
		adview = new AdView(this);
		adview.setAdSize(AdSize.BANNER);
		adview.setAdUnitId(getString(R.string.adMobId));
		adLayout = findViewById(R.id.adLayout);
		adLayout.addView(adview);
		AdRequest adRequest = new AdRequest.Builder().build();
		adview.loadAd(adRequest);

		ScanLine = findViewById(R.id.scan_line);
		PrintIcon = findViewById(R.id.print_icon);
		scanner = findViewById(R.id.scanner);
		thermometer = findViewById(R.id.seekbarImg1);
		info = findViewById(R.id.info);

		// Info popup

		info.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{

				// Turning touch_check off and making info unclickable keep the scanner from
				// reacting and stop a second popup from stacking on this one; the dismiss button
				// restores both.
				touch_check = false;
				info.setClickable(false);
				LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				final View popupView = layoutInflater.inflate(R.layout.popup, null);
				final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
				TextView popupTitle = popupView.findViewById(R.id.pop_up_gun);
				TextView scroll_text = popupView.findViewById(R.id.scroll_text);
				scroll_text.setTextSize(10);
				scroll_text.setTextColor(Color.WHITE);
				popupTitle.setText("How to Use");
				scroll_text.setText(new Read_File(getBaseContext()).LoadData("info.txt"));

				Button btnDismiss = popupView.findViewById(R.id.dismiss);
				btnDismiss.setOnClickListener(new Button.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						touch_check = true;
						info.setClickable(true);
						popupWindow.dismiss();

					}
				});
				// Shown centred on the screen; info is passed only as the anchor view for the
				// window.
				popupWindow.showAtLocation(info, Gravity.CENTER, 0, 0);
			}
		});

		// Starts the 100 ms tick loop once; it keeps re-posting itself for the life of the
		// activity.
		animate();

		// One Animation object is reused for every press, so this listener sees each scan that
		// starts it.
		final Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.move_anim);
		anim1.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				// count 4 with ticksLeft 0 gives about 86 ticks of 100 ms (roughly 8.6 s) before
				// animate() stops cycling the ray images.
				count = 4;
				ticksLeft = 0;
				cycleRays = true;
				thermometer.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
				Toast.makeText(getApplicationContext(), "Repeat Method", Toast.LENGTH_SHORT).show();
				Log.e("Repeat Method", "Repeat Method");
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				Log.e("Animation End", "Animation End");
				if (mediaPlayer != null)
				{
					mediaPlayer.stop();
				}
				// lifted is true only if ACTION_UP came after the last ACTION_DOWN, so a scan
				// whose finger was lifted never reaches the result.
				if (!lifted)
				{
					checkStatus = true;
				}

				// checkStatus can be true here only when lifted is false, because both touch
				// actions clear it.
				if (checkStatus)
				{

					scanner.setImageResource(R.drawable.box_green);
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(100);
					new CalculateTask().execute();

				}
				counter = 0;

			}
		});
		scanner.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				if (touch_check)
				{
					// Runs for every event, moves included, so the box turns green each time;
					// ACTION_UP below then sets it back to red.
					scanner.setImageResource(R.drawable.box_green);
					PrintIcon.setVisibility(View.VISIBLE);
					ScanLine.bringToFront();

					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:

							PrintIcon.setImageResource(R.drawable.green_thumb);
							playSound(R.raw.scanning);
							// Starting the animation leads to onAnimationStart, which resets count
							// and ticksLeft and turns cycleRays on.
							ScanLine.startAnimation(anim1);

							lifted = false;
							// Both flags are cleared so a new press starts undecided;
							// onAnimationEnd then decides from lifted.
							checkStatus = false;

							break;
						case MotionEvent.ACTION_UP:

							Log.e("Action up", "Action up");
							checkStatus = false;
							if (mediaPlayer != null)
							{
								mediaPlayer.stop();
							}
							cycleRays = false;

							// Resetting count1 makes the next scan begin its ray sequence at
							// ray_1.
							count1 = 0;
							thermometer.setVisibility(View.INVISIBLE);
							scanner.setImageResource(R.drawable.box_red);
							PrintIcon.setImageResource(R.drawable.red_thumb);

							// checkStatus was just set to false, so every ACTION_UP marks the
							// press as lifted.
							if (!checkStatus)
							{
								lifted = true;
							}

							scanner.setImageResource(R.drawable.box_red);
							PrintIcon.setImageResource(R.drawable.red_thumb);

							ScanLine.clearAnimation();

							break;
					}

					// Consuming ACTION_DOWN is what lets the view receive the later ACTION_UP of
					// the same gesture.
					return true;
				}
				else
				{
					return false;
				}
			}
		});

	}

	// Re-posts itself every 100 ms; while scanning, cycles the ray images
	private void animate()
	{
		// A Handler binds to the calling thread's looper; animate() is first called from onCreate
		// on the main thread and then from its own runnable, so every tick runs on the UI thread
		// and may change views.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{

				if (cycleRays)
				{
					ticksLeft--;
					// count is tested before the branch that lowers it, so cycling runs one more
					// tick after count reaches -1 and stops on the tick after that.
					if (count < 0)
					{
						cycleRays = false;

					}
					else
					{

						// ticksLeft refills to 20 each time it goes negative, so count drops once
						// every 21 ticks.
						if (ticksLeft < 0)
						{
							ticksLeft = 20;
							count--;
						}
						// Each tick adds 8, so the chain below walks ray_1 to ray_7 every 7 ticks
						// and repeats up to 336, reached on tick 42; a scan cycles for about 85
						// ticks, so beyond that no branch matches and the thermometer keeps its
						// last frame.
						count1 = count1 + 8;
						if (count1 == 8)
						{
							thermometer.setImageResource(R.drawable.ray_1);

						}
						else if (count1 == 16)
						{
							thermometer.setImageResource(R.drawable.ray_2);
						}
						else if (count1 == 24)
						{
							thermometer.setImageResource(R.drawable.ray_3);
						}
						else if (count1 == 32)
						{
							thermometer.setImageResource(R.drawable.ray_4);
						}
						else if (count1 == 40)
						{
							thermometer.setImageResource(R.drawable.ray_5);
						}
						else if (count1 == 48)
						{
							thermometer.setImageResource(R.drawable.ray_6);
						}
						else if (count1 == 56)
						{
							thermometer.setImageResource(R.drawable.ray_7);
						}
						else if (count1 == 64)
						{
							thermometer.setImageResource(R.drawable.ray_1);
						}
						else if (count1 == 72)
						{
							thermometer.setImageResource(R.drawable.ray_2);
						}
						else if (count1 == 80)
						{
							thermometer.setImageResource(R.drawable.ray_3);
						}
						else if (count1 == 88)
						{
							thermometer.setImageResource(R.drawable.ray_4);
						}
						else if (count1 == 96)
						{
							thermometer.setImageResource(R.drawable.ray_5);
						}
						else if (count1 == 104)
						{
							thermometer.setImageResource(R.drawable.ray_6);
						}
						else if (count1 == 112)
						{
							thermometer.setImageResource(R.drawable.ray_7);
						}
						else if (count1 == 120)
						{
							thermometer.setImageResource(R.drawable.ray_1);
						}
						else if (count1 == 128)
						{
							thermometer.setImageResource(R.drawable.ray_2);
						}
						else if (count1 == 136)
						{
							thermometer.setImageResource(R.drawable.ray_3);
						}
						else if (count1 == 144)
						{
							thermometer.setImageResource(R.drawable.ray_4);
						}
						else if (count1 == 152)
						{
							thermometer.setImageResource(R.drawable.ray_5);
						}
						else if (count1 == 160)
						{
							thermometer.setImageResource(R.drawable.ray_6);
						}
						else if (count1 == 168)
						{
							thermometer.setImageResource(R.drawable.ray_7);
						}
						else if (count1 == 176)
						{
							thermometer.setImageResource(R.drawable.ray_1);
						}
						else if (count1 == 184)
						{
							thermometer.setImageResource(R.drawable.ray_2);
						}
						else if (count1 == 192)
						{
							thermometer.setImageResource(R.drawable.ray_3);
						}
						else if (count1 == 200)
						{
							thermometer.setImageResource(R.drawable.ray_4);
						}
						else if (count1 == 208)
						{
							thermometer.setImageResource(R.drawable.ray_5);
						}
						else if (count1 == 216)
						{
							thermometer.setImageResource(R.drawable.ray_6);
						}
						else if (count1 == 224)
						{
							thermometer.setImageResource(R.drawable.ray_7);
						}
						else if (count1 == 232)
						{
							thermometer.setImageResource(R.drawable.ray_1);
						}
						else if (count1 == 240)
						{
							thermometer.setImageResource(R.drawable.ray_2);
						}
						else if (count1 == 248)
						{
							thermometer.setImageResource(R.drawable.ray_3);
						}
						else if (count1 == 256)
						{
							thermometer.setImageResource(R.drawable.ray_4);
						}
						else if (count1 == 264)
						{
							thermometer.setImageResource(R.drawable.ray_5);
						}
						else if (count1 == 272)
						{
							thermometer.setImageResource(R.drawable.ray_6);
						}
						else if (count1 == 280)
						{
							thermometer.setImageResource(R.drawable.ray_7);
						}
						else if (count1 == 288)
						{
							thermometer.setImageResource(R.drawable.ray_1);
						}
						else if (count1 == 296)
						{
							thermometer.setImageResource(R.drawable.ray_2);
						}
						else if (count1 == 304)
						{
							thermometer.setImageResource(R.drawable.ray_3);
						}
						else if (count1 == 312)
						{
							thermometer.setImageResource(R.drawable.ray_4);
						}
						else if (count1 == 320)
						{
							thermometer.setImageResource(R.drawable.ray_5);
						}
						else if (count1 == 328)
						{
							thermometer.setImageResource(R.drawable.ray_6);
						}
						else if (count1 == 336)
						{
							thermometer.setImageResource(R.drawable.ray_7);
						}
					}
				}
				// Re-arms for the next 100 ms tick through a new Handler each time, until the
				// activity is destroyed.
				if (!isDestroyed())
				{
					animate();
				}
			}
		}, 100);

	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Runs each time the activity becomes visible again, such as on return from
		// SecondActivity, so the scanner is shown red once more.
		scanner.setImageResource(R.drawable.box_red);
		PrintIcon.setImageResource(R.drawable.red_thumb);

	}

	/**
	 * Releases the previous player and replaces mediaPlayer with a new one for the given raw
	 * resource.
	 */
	public void playSound(int sound)
	{
		try
		{
			if (mediaPlayer != null)
			{
				mediaPlayer.release();
			}
			// create() prepares the player itself, so start() can follow directly; any exception
			// from these calls is caught and dropped, and the scan then goes on without sound.
			mediaPlayer = MediaPlayer.create(this, sound);
			mediaPlayer.seekTo(0);
			mediaPlayer.start();
			// Runs when playback ends on its own: the player is released and the field cleared, so
			// later stop() calls skip it.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				public void onCompletion(MediaPlayer mp)
				{
					mp.stop();
					mp.release();
					mediaPlayer = null;
				}
			});

		}
		catch (Exception e)
		{
		}

	}

	/**
	 * Holds the result screen back by about a second: the dialog is shown on the UI thread, the
	 * worker thread only sleeps, and the dismissal and SecondActivity launch run back on the UI
	 * thread.
	 */
	private class CalculateTask extends AsyncTask<Void, Void, Void>

	{

		@Override
		protected void onPreExecute()
		{
			dialog = ProgressDialog.show(MainActivity.this, "", "Calculating ...", true);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params)
		{

			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				// An interruption only cuts the wait short; the result screen still opens.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			dialog.dismiss();
			Intent nextIntent = new Intent(getApplicationContext(), SecondActivity.class);
			startActivity(nextIntent);

		}
	}
}
