/*
 * Base for response beans that fill themselves from a JSON string through parser, with an error
 * code field that some subclasses set.
 */
package com.rallevik.android.api;

public abstract class BaseBean {

	public int error;

	public abstract boolean parser(String source);

}
