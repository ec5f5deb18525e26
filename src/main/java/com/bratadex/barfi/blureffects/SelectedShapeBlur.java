/*
 * Keeps two public static int values, each starting at 1, which any code can read or change.
 */
package com.bratadex.barfi.blureffects;

public class SelectedShapeBlur {

	public static int shape_no = 1;
	public static int custom_shape = 1;
}
