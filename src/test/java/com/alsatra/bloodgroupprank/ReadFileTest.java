/*
 * Checks that LoadData gives an empty string, not null or an exception, for an asset that does not
 * exist.
 */
package com.alsatra.bloodgroupprank;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReadFileTest
{
	@Test
	public void missingAssetGivesEmptyText()
	{
		assertEquals("", new Read_File(RuntimeEnvironment.getApplication()).LoadData("missing.txt"));
	}
}
