/*
 * Empty class with no fields or methods, so it adds no behavior.
 */
package com.rallevik.android.views;

public class CustomDrawable {

}
