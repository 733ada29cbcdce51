package ru.tordarix.vdgb_baseobjects;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.Iterator;
import java.util.List;

/**
 * Parsing helpers that return a default instead of throwing on null, empty or malformed input.
 */
public class Utils
{
	/**
	 * Null and "" go straight to the default without attempting to parse.
	 */
	private static boolean isInvalid(String value)
	{
		return StringExts.isNullOrEmpty(value);
	}

	/**
	 * Перегрузка для парсинга байта из строки с проверками на null & Exception
	 *
	 * @param value  Строковое значение
	 * @param defVal Значение по умолчанию
	 * @return byte значение строки или defVal в случае ошибки
	 */
	public static byte safeParseByte(String value, byte defVal)
	{
		// Byte.parseByte accepts only -128..127. A value out of that range throws
		// NumberFormatException, so defVal is returned.
		if (isInvalid(value)) return defVal;
		try
		{
			return Byte.parseByte(value);
		}
		catch (NumberFormatException ignore)
		{
			return defVal;
		}
	}

	/**
	 * Перегрузка для парсинга байта из строки с проверками на null & Exception
	 *
	 * @param value  Строковое значение
	 * @param pos    Основание системы счисления
	 * @param defVal Значение по умолчанию
	 * @return byte значение строки или defVal в случае ошибки
	 */
	public static byte safeParseByte(String value, int pos, byte defVal)
	{
		// pos is passed on as the radix. A radix outside the range Character allows also raises
		// NumberFormatException, which is caught, so defVal is returned.
		if (isInvalid(value)) return defVal;
		try
		{
			return Byte.parseByte(value, pos);
		}
		catch (NumberFormatException ignore)
		{
			return defVal;
		}
	}

	/**
	 * Перегрузка для парсинга short из строки с проверками на null & Exception
	 *
	 * @param value  Строковое значение
	 * @param defVal Значение по умолчанию
	 * @return short значение строки или defVal в случае ошибки
	 */
	public static short safeParseShort(String value, short defVal)
	{
		if (isInvalid(value)) return defVal;
		try
		{
			// A value outside -32768..32767 yields defVal.
			return Short.parseShort(value);
		}
		catch (NumberFormatException ignore)
		{
			return defVal;
		}
	}

	/**
	 * Перегрузка для парсинга short из строки с проверками на null & Exception
	 *
	 * @param value  Строковое значение
	 * @param pos    Основание системы счисления
	 * @param defVal Значение по умолчанию
	 * @return short значение строки или defVal в случае ошибки
	 */
	public static short safeParseShort(String value, int pos, short defVal)
	{
		if (isInvalid(value)) return defVal;
		try
		{
			// pos is the radix. Both a bad radix and a bad digit for that radix yield defVal.
			return Short.parseShort(value, pos);
		}
		catch (NumberFormatException ignore)
		{
			return defVal;
		}
	}

	/**
	 * Перегрузка для парсинга int из строки с проверками на null & Exception
	 *
	 * @param value  Строковое значение
	 * @param defVal Значение по умолчанию
	 * @return int значение строки или defVal в случае ошибки
	 */
	public static int safeParseInt(String value, int defVal)
	{
		if (isInvalid(value)) return defVal;
		try
		{
			// Surrounding spaces are not accepted, so " 5" yields defVal.
			return Integer.parseInt(value);
		}
		catch (NumberFormatException ignore)
		{
			return defVal;
		}
	}

	/**
	 * Перегрузка для парсинга int из строки с проверками на null & Exception
	 *
	 * @param value  Строковое значение
	 * @param pos    Основание системы счисления
	 * @param defVal Значение по умолчанию
	 * @return int значение строки или defVal в случае ошибки
	 */
	public static int safeParseInt(String value, int pos, int defVal)
	{
		if (isInvalid(value)) return defVal;
		try
		{
			// pos is the radix. For example, ("ff", 16, 0) gives 255.
			return Integer.parseInt(value, pos);
		}
		catch (NumberFormatException ignore)
		{
			return defVal;
		}
	}

	/**
	 * Перегрузка для парсинга long из строки с проверками на null & Exception
	 *
	 * @param value  Строковое значение
	 * @param defVal Значение по умолчанию
	 * @return long значение строки или defVal в случае ошибки
	 */
	public static long safeParseLong(String value, long defVal)
	{
		if (isInvalid(value)) return defVal;
		try
		{
			// A value beyond the long range yields defVal.
			return Long.parseLong(value);
		}
		catch (NumberFormatException ignore)
		{
			return defVal;
		}
	}

	/**
	 * Перегрузка для парсинга long из строки с проверками на null & Exception
	 *
	 * @param value  Строковое значение
	 * @param pos    Основание системы счисления
	 * @param defVal Значение по умолчанию
	 * @return long значение строки или defVal в случае ошибки
	 */
	public static long safeParseLong(String value, int pos, long defVal)
	{
		if (isInvalid(value)) return defVal;
		try
		{
			// pos is the radix. A bad radix or bad digits yield defVal.
			return Long.parseLong(value, pos);
		}
		catch (NumberFormatException ignore)
		{
			return defVal;
		}
	}

	/**
	 * Перегрузка для парсинга float из строки с проверками на null & Exception
	 *
	 * @param value  Строковое значение
	 * @param defVal Значение по умолчанию
	 * @return float значение строки или defVal в случае ошибки
	 */
	public static float safeParseFloat(String value, float defVal)
	{
		if (isInvalid(value)) return defVal;
		try
		{
			// Float.parseFloat accepts leading and trailing whitespace, "NaN" and "Infinity", so
			// these do not fall back to defVal.
			return Float.parseFloat(value);
		}
		catch (NumberFormatException ignore)
		{
			return defVal;
		}
	}

	/**
	 * Перегрузка для парсинга double из строки с проверками на null & Exception
	 *
	 * @param value  Строковое значение
	 * @param defVal Значение по умолчанию
	 * @return double значение строки или defVal в случае ошибки
	 */
	public static double safeParseDouble(String value, double defVal)
	{
		if (isInvalid(value)) return defVal;
		try
		{
			// The decimal separator must be '.', so "1,5" yields defVal.
			return Double.parseDouble(value);
		}
		catch (NumberFormatException ignore)
		{
			return defVal;
		}
	}

	/**
	 * Перегрузка для парсинга BigInteger из строки с проверками на null & Exception
	 *
	 * @param value  Строковое значение
	 * @param defVal Значение по умолчанию
	 * @return BigInteger значение строки или defVal в случае ошибки
	 */
	public static BigInteger safeParseBigInteger(String value, BigInteger defVal)
	{
		if (isInvalid(value)) return defVal;
		try
		{
			return new BigInteger(value);
		}
		catch (NumberFormatException ignore)
		{
			return defVal;
		}
	}

	/**
	 * Перегрузка для парсинга BigInteger из строки с проверками на null & Exception
	 *
	 * @param value  Строковое значение
	 * @param pos    Основание системы счисления
	 * @param defVal Значение по умолчанию
	 * @return BigInteger значение строки или defVal в случае ошибки
	 */
	public static BigInteger safeParseBigInteger(String value, int pos, BigInteger defVal)
	{
		if (isInvalid(value)) return defVal;
		try
		{
			// pos is the radix. A bad radix or bad digits yield defVal.
			return new BigInteger(value, pos);
		}
		catch (NumberFormatException ignore)
		{
			return defVal;
		}
	}

	/**
	 * Перегрузка для парсинга BigDecimal из строки с проверками на null & Exception
	 *
	 * @param value  Строковое значение
	 * @param defVal Значение по умолчанию
	 * @return BigDecimal значение строки или defVal в случае ошибки
	 */
	public static BigDecimal safeParseBigDecimal(String value, BigDecimal defVal)
	{
		if (isInvalid(value)) return defVal;
		try
		{
			return new BigDecimal(value);
		}
		catch (NumberFormatException ignore)
		{
			return defVal;
		}
	}

	/**
	 * Перегрузка для парсинга BigDecimal из строки с проверками на null & Exception
	 *
	 * @param value       Строковое значение
	 * @param mathContext Параметры точности преобразования строки.
	 * @param defVal      Значение по умолчанию
	 * @return BigDecimal значение строки или defVal в случае ошибки
	 */
	public static BigDecimal safeParseBigDecimal(String value, MathContext mathContext, BigDecimal defVal)
	{
		if (isInvalid(value)) return defVal;
		try
		{
			// The value is rounded to mathContext precision while parsing. For example, "1.2345"
			// with a precision of 3 gives 1.23.
			return new BigDecimal(value, mathContext);
		}
		catch (NumberFormatException ignore)
		{
			return defVal;
		}
	}

	/**
	 * Шаблоный метод который функционально дублирует {@link String#join(CharSequence, Iterable)} с api 26
	 * @param delimiter Разделитель
	 * @param collection Колекция для склеивания
	 * @return Склеенная строка или пустая строка, если коллекция null или пуста
	 * @param <T> Параметр может быть как простой тип, так и любой объект унаследованный от {@link Object}
	 */
	public static <T> String implode(String delimiter, List<T> collection)
	{
		StringBuilder sb;
		// A null or empty list gives "" rather than null.
		if (collection != null && !collection.isEmpty())
		{
			Iterator<T> iter = collection.iterator();
			sb = new StringBuilder();
			// The first element is appended before the loop, so the delimiter appears only between
			// elements. Null elements are written as the text "null".
			sb.append(iter.next());
			while (iter.hasNext())
			{
				sb.append(delimiter);
				sb.append(iter.next());
			}
			return sb.toString();
		}
		return "";
	}
}
