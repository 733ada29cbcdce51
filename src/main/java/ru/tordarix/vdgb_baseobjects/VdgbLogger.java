/*
 * Passes log calls to android.util.Log only while the public static flag for that level is true,
 * so callers can silence a level at runtime by clearing its flag. Each level has a plain form and
 * a form that also logs a Throwable.
 */
package ru.tordarix.vdgb_baseobjects;

import android.util.Log;

public class VdgbLogger
{
	/**
	 * The flags are read on every call, so a change takes effect from the next log call onward.
	 */
	public static boolean sIsError = true;
	public static boolean sIsWarning = true;
	public static boolean sIsInfo = true;
	public static boolean sIsDebug = true;
	/**
	 * Verbose output starts off, while the other four levels start enabled.
	 */
	public static boolean sIsVerbose = false;

	public static void v(String tag, String text)
	{
		if (sIsVerbose)
		{
			Log.v(tag, text);
		}
	}

	public static void v(String tag, String text, Throwable e)
	{
		if (sIsVerbose)
		{
			Log.v(tag, text, e);
		}
	}

	public static void d(String tag, String text)
	{
		if (sIsDebug)
		{
			Log.d(tag, text);
		}
	}

	public static void d(String tag, String text, Throwable e)
	{
		if (sIsDebug)
		{
			Log.d(tag, text, e);
		}
	}

	public static void i(String tag, String text)
	{
		if (sIsInfo)
		{
			Log.i(tag, text);
		}
	}

	public static void i(String tag, String text, Throwable e)
	{
		if (sIsInfo)
		{
			Log.i(tag, text, e);
		}
	}

	public static void w(String tag, String text)
	{
		if (sIsWarning)
		{
			Log.w(tag, text);
		}
	}

	public static void w(String tag, String text, Throwable e)
	{
		if (sIsWarning)
		{
			Log.w(tag, text, e);
		}
	}

	public static void e(String tag, String text)
	{
		if (sIsError)
		{
			Log.e(tag, text);
		}
	}

	public static void e(String tag, String text, Throwable e)
	{
		if (sIsError)
		{
			Log.e(tag, text, e);
		}
	}
}
