/*
 * Declares an empty class with no fields or methods.
 */
package com.rallevik.android.db;

public class Db {
}
