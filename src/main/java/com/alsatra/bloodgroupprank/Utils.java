/*
 * Holds the eight blood group result images that SecondActivity picks from at random by index.
 */
package com.alsatra.bloodgroupprank;

public class Utils
{

	private static final String DEV_HASH = "76BHYBEB6J2RT5D84766VFBYQJUEI";

	public static int[] Images =
	{ R.drawable.a_neg, R.drawable.a_pos,
			R.drawable.b_pos, R.drawable.b_neg, R.drawable.ab_pos,
			R.drawable.ab_neg, R.drawable.o_neg, R.drawable.o_pos };
}
