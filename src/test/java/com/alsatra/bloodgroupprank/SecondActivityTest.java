/*
 * Exercises the result screen under Robolectric: the image it shows, the share popup with its
 * Save, Share and Cancel buttons, and the two ways to close the screen. Each test gets a freshly
 * set-up activity. openSharePopup clicks the share button and returns the application's latest
 * popup; assertMainViews checks that the image and both buttons have one given visibility,
 * invisible while the popup first shows and visible after Save, Share or Cancel. Images are
 * compared by drawable resource id through MainActivityTest.shown.
 */
package com.alsatra.bloodgroupprank;

import static com.alsatra.bloodgroupprank.MainActivityTest.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SecondActivityTest
{
	private ActivityController<SecondActivity> controller;
	private SecondActivity activity;

	@Before
	public void setUp()
	{
		controller = Robolectric.buildActivity(SecondActivity.class).setup();
		activity = controller.get();
	}

	private View mainView(int id)
	{
		return activity.findViewById(id);
	}

	private void assertMainViews(int visibility)
	{
		assertEquals(visibility, mainView(R.id.img).getVisibility());
		assertEquals(visibility, mainView(R.id.share_btn).getVisibility());
		assertEquals(visibility, mainView(R.id.again_btn).getVisibility());
	}

	private PopupWindow openSharePopup()
	{
		mainView(R.id.share_btn).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void showsTheImageAtImgNo()
	{
		// img_no must be a valid index into Utils.Images, and the shown drawable is the entry at
		// that index.
		assertTrue(activity.img_no >= 0 && activity.img_no < Utils.Images.length);
		assertEquals(Utils.Images[activity.img_no], shown(activity.getWindow().getDecorView(), R.id.img));
		// The banner takes only its own height, leaving the image room to show.
		assertTrue(mainView(R.id.img).getHeight() > 0);
		assertTrue(((LinearLayout) mainView(R.id.adLayout)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void shareButtonOpensPopupWithTheSameImage()
	{
		PopupWindow popup = openSharePopup();
		assertTrue(popup.isShowing());
		assertMainViews(View.INVISIBLE);
		View content = popup.getContentView();
		// The popup repeats the same image as the main screen.
		assertEquals(Utils.Images[activity.img_no], shown(content, R.id.res_img));
		assertEquals("Save", ((Button) content.findViewById(R.id.dialog_save_btn)).getText().toString());
		assertEquals("Share", ((Button) content.findViewById(R.id.dialog_share_btn)).getText().toString());
		assertEquals("Cancel", ((Button) content.findViewById(R.id.dialog_cancel_btn)).getText().toString());
	}

	@Test
	public void saveWritesPngAndClosesPopup() throws Exception
	{
		PopupWindow popup = openSharePopup();
		popup.getContentView().findViewById(R.id.dialog_save_btn).performClick();

		// A single file in this folder means one Save click wrote one file.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Blood Group Scanner").listFiles();
		assertEquals(1, saved.length);
		// Three groups of one or two digits joined by hyphens, then .png: 4-7-31.png matches,
		// 123-1-1.png does not.
		assertTrue(saved[0].getName().matches("\\d{1,2}-\\d{1,2}-\\d{1,2}\\.png"));
		// The first four bytes must open the PNG signature, so the file holds encoded PNG data.
		byte[] header = Arrays.copyOf(Files.readAllBytes(saved[0].toPath()), 4);
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, header);
		// The toast gives the file's absolute path after the fixed prefix.
		assertEquals("saved at: " + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		assertFalse(popup.isShowing());
		assertMainViews(View.VISIBLE);
	}

	@Test
	public void shareStartsChooserAndKeepsPopupOpen() throws Exception
	{
		PopupWindow popup = openSharePopup();
		popup.getContentView().findViewById(R.id.dialog_share_btn).performClick();

		// The share button starts a chooser, not the send intent directly.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share This Image Via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The actual ACTION_SEND intent rides inside the chooser as EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The path's last segment is the numeric resource id of the shown image, not a resource
		// name.
		assertEquals(Uri.parse("android.resource://com.alsatra.bloodgroupprank/drawable/" + Utils.Images[activity.img_no]),
				image);
		// Android resolves a numeric name in a resource URI as the id itself.
		assertArrayEquals(activity.getResources().openRawResource(Utils.Images[activity.img_no]).readAllBytes(),
				activity.getContentResolver().openInputStream(image).readAllBytes());
		// The share text must end with a newline followed by exactly this address.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
				.endsWith("\nhttps://play.google.com/store/apps/details?id=com.example.sampleapp"));
		// Sharing leaves the popup showing while the main views are visible again.
		assertTrue(popup.isShowing());
		assertMainViews(View.VISIBLE);
	}

	@Test
	public void cancelClosesPopup()
	{
		PopupWindow popup = openSharePopup();
		popup.getContentView().findViewById(R.id.dialog_cancel_btn).performClick();
		assertFalse(popup.isShowing());
		assertMainViews(View.VISIBLE);
	}

	@Test
	public void againAndBackCloseResultScreen()
	{
		mainView(R.id.again_btn).performClick();
		assertTrue(activity.isFinishing());

		// A second activity is built because the first is already finishing, so the back press is
		// tried on a live one.
		SecondActivity other = Robolectric.buildActivity(SecondActivity.class).setup().get();
		other.onBackPressed();
		assertTrue(other.isFinishing());
	}
}
