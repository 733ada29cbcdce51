package ru.tordarix.vdgb_baseobjects;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.StringJoiner;

/**
 * Static helpers for null-tolerant string checks and joining. Null is treated as empty wherever a
 * parameter is marked Nullable.
 */
public class StringExts
{
	/**
	 * Проверяет что строка пустая либо null
	 *
	 * @param value Строка
	 * @return true - строка пустая либо null
	 */
	public static boolean isNullOrEmpty(String value)
	{
		return value == null || value.isEmpty();
	}

	/**
	 * Проверяет что строка пустая, null или содержит только пробелы.
	 *
	 * @param value Строка
	 * @return true - строка содержит только пробелы либо пустая или null.
	 */
	public static boolean isNullOrSpaces(String value)
	{
		if (isNullOrEmpty(value))
		{
			return true;
		}
		// Only the plain space character counts as blank. Tabs and line breaks make the string
		// non-blank. The loop counts length down to zero while i walks forward, so every character
		// is checked exactly once.
		for (int i = 0, length = value.length(); length != 0; i++, --length)
		{
			char ch = value.charAt(i);

			if (ch != ' ')
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Метод добавляет к строке суффикс если он не пустой
	 *
	 * @param value  основная строка
	 * @param suffix добавляемый суффикс
	 * @return склеенная строка
	 */
	public static String append(@NonNull String value, @Nullable String suffix)
	{
		// A null or empty suffix leaves value unchanged, so no "null" text ever appears in the
		// result.
		if (!isNullOrEmpty(suffix))
		{
			value += suffix;
		}
		return value;
	}

	/**
	 * Метод добавляет к строке префикс если он не пустой
	 *
	 * @param value  основная строка
	 * @param prefix добавляемый префикс
	 * @return склеенная строка
	 */
	public static String appendToBeginString(@NonNull String value, @Nullable String prefix)
	{
		// A null or empty prefix leaves value unchanged.
		if (!isNullOrEmpty(prefix))
		{
			value = prefix + value;
		}
		return value;
	}

	/**
	 * Метод добавляет к строке суффикс через разделитель если он не пустой
	 *
	 * @param value     основная строка
	 * @param separator разделитель между строками
	 * @param suffix    добавляемый суффикс
	 * @return склеенная строка
	 */
	public static String append(@NonNull String value, @NonNull String separator, @Nullable String suffix)
	{
		// The separator is added only together with a non-empty suffix, so an empty suffix never
		// leaves a trailing separator. For example, ("a", ", ", "b") gives "a, b" and ("a", ", ",
		// "") gives "a".
		if (!isNullOrEmpty(suffix))
		{
			value = String.format("%s%s%s", value, separator, suffix);
		}
		return value;
	}

	/**
	 * Метод добавляет к строке префикс через разделитель если он не пустой
	 *
	 * @param value     основная строка
	 * @param separator разделитель между строками
	 * @param prefix    добавляемый префикс
	 * @return склеенная строка
	 */
	public static String appendToBeginString(@NonNull String value, @NonNull String separator, @Nullable String prefix)
	{
		// The separator is added only together with a non-empty prefix, so an empty prefix never
		// leaves a leading separator.
		if (!isNullOrEmpty(prefix))
		{
			value = String.format("%s%s%s", prefix, separator, value);
		}
		return value;
	}

	/**
	 * Метод соединяет строки через разделитель
	 *
	 * @param separator разделитель строк
	 * @param values    массив строк к соединению
	 * @return строка, полученная соединением
	 */
	public static String implode(@NonNull String separator, String... values)
	{
		// A null array gives null rather than "", so callers can tell "nothing passed" from "empty
		// list".
		if (values == null)
		{
			return null;
		}
		else if (values.length == 0)
		{
			return "";
		}
		else if (values.length == 1)
		{
			// A single element is returned as is, with no separator and no trimming.
			return values[0];
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			return String.join(separator, values);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			StringJoiner joinerBuilder = new StringJoiner(separator);
			for (String value : values)
			{
				joinerBuilder.add(value);
			}
			return joinerBuilder.toString();
		}
		else
		{
			// This branch runs below API 24. It skips earlier entries that are null or only spaces
			// and trims the last entry, so ("a", " ", "b ") with "," gives "a,b". The newer
			// branches keep every entry unchanged.
			StringBuilder resultBuilder = new StringBuilder();
			for (int i = 0; i < values.length - 1; i++)
			{
				if (!isNullOrSpaces(values[i]))
				{
					resultBuilder.append(values[i]);
					resultBuilder.append(separator);
				}
			}

			resultBuilder.append(noNull(values[values.length - 1]).trim());
			return resultBuilder.toString();
		}
	}

	/**
	 * Функция для использования при @NonNull-ветке кода, когда передается строка, которая может содержать null,
	 * но мы уверенны что в этом месте null быть не может
	 *
	 * @param value Строка, которая может быть null
	 * @return Строка, которая не будет null. Value или empty string. Если верить @NonNull
	 */
	public static String noNull(@Nullable String value)
	{
		// The result is never null, which lets it be passed where a non-null string is expected.
		return value == null ? "" : value;
	}
}
