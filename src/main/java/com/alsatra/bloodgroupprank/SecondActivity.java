/*
 * Shows one blood group image picked at random from Utils.Images and offers to scan again, share
 * it or save it. The share button hides the screen's image and buttons and opens a popup whose
 * save, share and cancel buttons each bring them back, show the interstitial ad if it has loaded
 * and run their own action. The interstitial is requested on create and again after every close,
 * so a later action can find a fresh one, and a banner ad sits in adLayout. The again button
 * finishes this activity, returning to the screen that started it.
 */
package com.alsatra.bloodgroupprank;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Random;

public class SecondActivity extends Activity
{

	ImageView img;
	Button share_btn, again_btn;
	/**
	 * Index into Utils.Images chosen once in onCreate; the popup, share and save all use it, so
	 * they refer to the same image.
	 */
	public int img_no;

	private LinearLayout adLayout;
	private AdView adview;
	InterstitialAd mInterstitialAd;
	private static final String DEV_HASH = "76BHYBEB6J2RT5D84766VFBYQJUEI";
	/**
	 * Folder appended to the external storage root when saving; it starts and ends with a slash so
	 * plain string concatenation forms the path.
	 */
	private String newFolder = "/Blood Group Scanner/";
	public static String sign;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.second_activity);

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.adMobInterstitialId));

		// The first load starts before the listener is attached; the listener only acts once an ad
		// has been shown and closed.
		requestNewInterstitial();
		mInterstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdClosed()
			{
				requestNewInterstitial();
				super.onAdClosed();
			}
		});

		adview = new AdView(this);
		adview.setAdSize(AdSize.BANNER);
		adview.setAdUnitId(getString(R.string.adMobId));
		adLayout = findViewById(R.id.adLayout);
		adLayout.addView(adview);
		AdRequest adRequest = new AdRequest.Builder().build();
		adview.loadAd(adRequest);
		img = findViewById(R.id.img);
		share_btn = findViewById(R.id.share_btn);
		again_btn = findViewById(R.id.again_btn);

		Random ran = new Random();
		// nextInt returns 0 up to length-1, so with eight images any index from 0 to 7.
		img_no = ran.nextInt(Utils.Images.length);
		try
		{
			img.setImageResource(Utils.Images[img_no]);
		}
		catch (Exception e)
		{
			// If setting the picked image throws, a_pos is shown instead while img_no keeps the
			// picked index.
			img.setImageResource(R.drawable.a_pos);
		}
		again_btn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Finishing returns to the activity that started this one, whose onStart turns the
				// scanner red again.
				SecondActivity.this.finish();
			}
		});

		share_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{

				// The main image and buttons stay hidden while the popup shows its own copy of the
				// same image.
				img.setVisibility(View.INVISIBLE);
				share_btn.setVisibility(View.INVISIBLE);
				again_btn.setVisibility(View.INVISIBLE);

				LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				final View popupView = layoutInflater.inflate(R.layout.share_dialog, null);
				final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
				ImageView res_img = popupView.findViewById(R.id.res_img);
				Button btnSave = popupView.findViewById(R.id.dialog_save_btn);
				Button btnShare = popupView.findViewById(R.id.dialog_share_btn);
				Button btnDismiss = popupView.findViewById(R.id.dialog_cancel_btn);

				res_img.setImageResource(Utils.Images[img_no]);

				btnSave.setOnClickListener(new Button.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{

						// The file is written before the ad shows and the popup closes.
						saveToGallery();
						if (mInterstitialAd.isLoaded())
						{
							mInterstitialAd.show();
						}

						img.setVisibility(View.VISIBLE);
						share_btn.setVisibility(View.VISIBLE);
						again_btn.setVisibility(View.VISIBLE);
						popupWindow.dismiss();

					}
				});

				btnShare.setOnClickListener(new Button.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{

						if (mInterstitialAd.isLoaded())
						{
							mInterstitialAd.show();
						}

						img.setVisibility(View.VISIBLE);
						share_btn.setVisibility(View.VISIBLE);
						again_btn.setVisibility(View.VISIBLE);
						btnShareOnClick();
					}
				});

				btnDismiss.setOnClickListener(new Button.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{

						if (mInterstitialAd.isLoaded())
						{
							mInterstitialAd.show();
						}

						img.setVisibility(View.VISIBLE);
						share_btn.setVisibility(View.VISIBLE);
						again_btn.setVisibility(View.VISIBLE);
						popupWindow.dismiss();

					}
				});

				popupWindow.showAtLocation(share_btn, Gravity.CENTER, 0, 0);

			}
		});

	}

	// Image Share Function
	private void btnShareOnClick()
	{

		String url = "https://play.google.com/store/apps/details?id=com.example.sampleapp";
		// The stream URI uses the android.resource scheme with the package name and the value from
		// Utils.Images, and the read-permission flag is added for the receiving app.
		Uri imageUri = Uri.parse("android.resource://" + getPackageName() + "/drawable/" + Utils.Images[img_no]);

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, "Finger Blood Pressure");
		shareIntent.putExtra(Intent.EXTRA_TEXT, "Finger Blood Pressure Available here..Play Link \n" + url);
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
		shareIntent.setType("image/*");
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		// createChooser makes the user pick the target app each time.
		startActivity(Intent.createChooser(shareIntent, "Share This Image Via"));

	}

	// Image Save

	public void saveToGallery()
	{

		// Decoded at full size from the resource; this same bitmap is written to the file below.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), Utils.Images[img_no]);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		byte[] byteArray = stream.toByteArray();

		try
		{
			String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
			File createFolder = new File(Environment.getExternalStorageDirectory() + newFolder);
			// mkdirs also creates missing parents and just returns false when the folder already
			// exists; the write below goes ahead either way.
			createFolder.mkdirs();

			Calendar c = Calendar.getInstance();
			int seconds = c.get(Calendar.SECOND);
			int hour = c.get(Calendar.HOUR);
			int min = c.get(Calendar.MINUTE);
			// Calendar.HOUR runs 0 to 11, so 3:07:09 pm gives 3-7-9.png; two saves with the same
			// hour, minute and second map to one file, which FileOutputStream truncates and writes
			// over.
			String time = hour + "-" + min + "-" + seconds;

			File file = new File(extStorageDirectory, newFolder + time + ".png");
			OutputStream fOut = new FileOutputStream(file);

			bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
			// Shown only once the file is written; a failed write skips it.
			Toast.makeText(SecondActivity.this, "saved at: " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed()
	{
		// super.onBackPressed finishes the activity first; the interstitial then shows only if it
		// has loaded.
		super.onBackPressed();
		if (mInterstitialAd.isLoaded())
		{
			mInterstitialAd.show();
		}

	}

	private void requestNewInterstitial()
	{
		// The request also registers one test device; isLoaded() stays false until this load
		// completes.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("oF6W1BDMSVWF8kywvUKdnR5Z1ic=").build();
		mInterstitialAd.loadAd(adRequest);
	}

}
