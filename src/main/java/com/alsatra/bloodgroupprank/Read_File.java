package com.alsatra.bloodgroupprank;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file of the app's assets into a String.
 */
public class Read_File
{

	private Context context;

	public Read_File(Context context)
	{
		this.context = context;
	}

	/**
	 * Returns the whole asset as UTF-8 text, or an empty string when it cannot be read.
	 */
	public String LoadData(String fileName)
	{
		try (InputStream in = context.getAssets().open(fileName))
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		}
		catch (IOException e)
		{
			Log.e("Read_File", "Cannot read " + fileName, e);
			return "";
		}
	}
}
