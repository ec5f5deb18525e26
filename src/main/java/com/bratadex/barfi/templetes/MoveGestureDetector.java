/*
 * Declares a type with no fields or methods.
 */
package com.bratadex.barfi.templetes;

public class MoveGestureDetector {
}
