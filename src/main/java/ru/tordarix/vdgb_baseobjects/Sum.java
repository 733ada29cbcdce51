package ru.tordarix.vdgb_baseobjects;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Locale;

/**
 * Класс для работы различными значениями сумм. Предоставляет методы для форматирования под локальную культуру пользователя.
 * Содержит расширения для работы как с string (в том числе и мн. валют), так и с double.
 */
@SuppressWarnings({"WeakerAccess"})
public class Sum implements Parcelable, Serializable
{
	// Required by Parcelable. Creates a Sum through the private Parcel constructor.
	public static final Parcelable.Creator<Sum> CREATOR = new Creator<Sum>()
	{
		public Sum createFromParcel(Parcel p)
		{
			return new Sum(p);
		}

		public Sum[] newArray(int size)
		{
			return new Sum[size];
		}
	};

	/**
	 * Значение суммы
	 */
	private double mSum;
	/**
	 * Символ разделения целой и дробной части
	 */
	private char mDecimalSeparator = ',';
	/**
	 * Символ разделитель тысяч
	 */
	private char mGroupingSeparator = ' ';
	/**
	 * Разделитель между значением и постфиксом
	 */
	private String mPostfixSeparator = " ";
	/**
	 * Буквенный постфикс
	 */
	private String mPostfix = "";

	/**
	 * Простой конструктор
	 *
	 * @param sum Значение суммы
	 */
	public Sum(double sum)
	{
		// The separators and postfix keep their field defaults: ',' for decimals, a space for
		// grouping, a space before the postfix, and an empty postfix.
		mSum = sum;
	}

	/**
	 * Конструктор со всеми полями в параметрах
	 *
	 * @param sum                 Значение суммы
	 * @param decimalSeparator    Символ разделения целой и дробной части
	 * @param groupingSeparator   Символ разделитель тысяч
	 * @param postfixSeparator    Разделитель между значением и постфиксом
	 * @param postfix             Буквенный постфикс
	 */
	public Sum(double sum, char decimalSeparator, char groupingSeparator, String postfixSeparator, String postfix)
	{
		mSum = sum;
		mDecimalSeparator = decimalSeparator;
		mGroupingSeparator = groupingSeparator;
		mPostfixSeparator = postfixSeparator;
		mPostfix = postfix;
	}

	/**
	 * Конструктор из Parcel
	 *
	 * @param parcel Parcel для восстановления
	 */
	private Sum(Parcel parcel)
	{
		// Fields must be read in exactly the order writeToParcel writes them: sum, postfix,
		// decimal separator, grouping separator, postfix separator. Changing one side without the
		// other corrupts the restored object.
		mSum = parcel.readDouble();
		mPostfix = parcel.readString();
		// The chars are written as int, so they are narrowed back to char here.
		mDecimalSeparator = (char) parcel.readInt();
		mGroupingSeparator = (char) parcel.readInt();
		mPostfixSeparator = parcel.readString();
	}

	/**
	 * Конструктор из символьной строки
	 *
	 * @param value Строка с суммой
	 */
	public Sum(String value)
	{
		// Only digits are kept, and both ',' and '.' become '.'. For example, "1 234,50 ₽" becomes
		// "1234.50", which is 1234.5. Any other character, including the minus sign, is dropped.
		// If no digits remain, parseDouble throws NumberFormatException.
		StringBuilder sumBuilder = new StringBuilder();
		for (char ch : value.toCharArray())
		{
			if (Character.isDigit(ch))
			{
				sumBuilder.append(ch);
			}
			else if (ch == ',' || ch == '.')
			{
				sumBuilder.append('.');
			}
		}
		mSum = Double.parseDouble(sumBuilder.toString());
	}

	/**
	 * Конструктор из символьной строки с валютным постфиксом
	 *
	 * @param value           Строка с суммой
	 * @param postfixSeparator Разделитель между значением и постфиксом
	 */
	public Sum(String value, String postfixSeparator)
	{
		// String.split treats postfixSeparator as a regular expression, so characters with regex
		// meaning match as a pattern rather than literally.
		String[] split = value.split(postfixSeparator);
		StringBuilder sumBuilder = new StringBuilder();
		char[] sumString;
		// With the separator " ", "1 234,50 руб" splits into ["1", "234,50", "руб"]. The leading
		// parts join to "1234,50", which is 1234.5, and "руб" becomes the postfix. A last part with
		// a digit is part of the number, so "1 234,50" has no postfix.
		int numberParts = split.length > 1 && !split[split.length - 1].matches(".*\\d.*") ? split.length - 1 : split.length;
		if (numberParts > 1)
		{
			// Все части, кроме постфикса, относятся к числу
			StringBuilder partsBuilder = new StringBuilder();
			for (int i = 0; i < numberParts; i++)
			{
				partsBuilder.append(split[i]);
			}
			sumString = partsBuilder.toString().toCharArray();
		}
		else
		{
			sumString = split[0].toCharArray();
		}
		for (char ch : sumString)
		{
			if (Character.isDigit(ch))
			{
				sumBuilder.append(ch);
			}
			else if (ch == ',' || ch == '.')
			{
				sumBuilder.append('.');
			}
		}
		mSum = Double.parseDouble(sumBuilder.toString());
		// Without a postfix part mPostfix stays "".
		if (numberParts < split.length)
		{
			setPostfix(split[split.length - 1]);
		}
		mPostfixSeparator = postfixSeparator;
	}

	/**
	 * Конструктор из символьной строки с валютным постфиксом и настройкой форматирования
	 *
	 * @param value            Строка с суммой
	 * @param decimalSeparator    Символ разделения целой и дробной части
	 * @param groupingSeparator   Символ разделитель тысяч
	 * @param postfixSeparator Разделитель между значением и постфиксом
	 */
	public Sum(String value, char decimalSeparator, char groupingSeparator, String postfixSeparator)
	{
		// Parsing happens first. The separators set afterwards only affect formatting, not how
		// value was read.
		this(value, postfixSeparator);
		mDecimalSeparator = decimalSeparator;
		mGroupingSeparator = groupingSeparator;
	}

	/**
	 * Метод расширения, позволяющий добавить валютное обозначение
	 *
	 * @param postfix Валютное обозначение
	 */
	public void setPostfix(String postfix)
	{
		mPostfix = postfix;
	}

	/**
	 * Метод расширения, позволяющий установить символ разделения целой и дробной части
	 *
	 * @param separator Символ разделения целой и дробной части
	 */
	public void setDecimalSeparator(char separator)
	{
		mDecimalSeparator = separator;
	}

	/**
	 * Метод расширения, позволяющий установить символ разделения между тысяч
	 *
	 * @param separator Символ разделения между тысяч
	 */
	public void setGroupingSeparator(char separator)
	{
		mGroupingSeparator = separator;
	}

	/**
	 * Метод расширения, позволяющий установить символ разделения между значением и валютной отметкой
	 *
	 * @param separator Символ разделения между значением и валютной отметкой
	 */
	public void setPostfixSeparator(String separator)
	{
		mPostfixSeparator = separator;
	}

	/**
	 * Метод для получения строкового текущего значения. Включает в себя постфикс с разделителем
	 *
	 * @param minFractionDigits Минимальная точность дробной части
	 * @param maxFractionDigits Максимальная точность дробной части
	 * @return Возвращает строку с отформатированной суммой с заданными разделителями
	 */
	public String stringValue(int minFractionDigits, int maxFractionDigits)
	{
		String result;
		// DoubleExts applies the digit limits and separators. The postfix and its separator are
		// appended only when the postfix is non-empty, for example "1 234,5 руб".
		result = DoubleExts.toString(mSum, minFractionDigits, maxFractionDigits, mDecimalSeparator, mGroupingSeparator);
		if (!StringExts.isNullOrEmpty(mPostfix))
		{
			result += mPostfixSeparator + mPostfix;
		}
		return result;
	}

	/**
	 * Метод для получения строкового текущего значения. Включает в себя постфикс с разделителем
	 *
	 * @param maxFractionDigits Максимальная точность дробной части
	 * @return Возвращает строку с отформатированной суммой с заданными разделителями
	 */
	public String stringValue(int maxFractionDigits)
	{
		return stringValue(0, maxFractionDigits);
	}

	/**
	 * Конвертация в double. Все данные о постфиксе теряются
	 *
	 * @return Число
	 */
	public double doubleValue()
	{
		return mSum;
	}

	/**
	 * Метод для получения числового текущего значения. НЕ включает в себя постфикс с разделителем
	 *
	 * @return Возвращает строку с отформатированной суммой с локальной культурой
	 */
	public String numberValue()
	{
		// A null locale is passed to DoubleExts, and the separators stored in this Sum are not
		// used.
		return DoubleExts.toString(mSum, 0, 15, null);
	}

	/**
	 * Метод для получения числового текущего значения. НЕ включает в себя постфикс с разделителем
	 *
	 * @param locale Инстанция локальной культуры
	 * @return Возвращает строку с отформатированной суммой с указанной локальной культурой
	 */
	public String numberValue(Locale locale)
	{
		return DoubleExts.toString(mSum, 0, 15, locale);
	}

	/**
	 * Метод для получения числового текущего значения. НЕ включает в себя постфикс с разделителем
	 *
	 * @param maxFractionDigits Максимальная точность дробной части
	 * @return Возвращает строку с отформатированной суммой с локальной культурой
	 */
	public String numberValue(int maxFractionDigits)
	{
		return DoubleExts.toString(mSum, 0, maxFractionDigits, null);
	}

	/**
	 * Метод для получения числового текущего значения. НЕ включает в себя постфикс с разделителем
	 *
	 * @param maxFractionDigits Максимальная точность дробной части
	 * @param locale              Инстанция локальной культуры
	 * @return Возвращает строку с отформатированной суммой с указанной локальной культурой
	 */
	public String numberValue(int maxFractionDigits, Locale locale)
	{
		return DoubleExts.toString(mSum, 0, maxFractionDigits, locale);
	}

	/**
	 * Метод для получения числового текущего значения. НЕ включает в себя постфикс с разделителем
	 *
	 * @param minFractionDigits Минимальная точность дробной части
	 * @param maxFractionDigits Максимальная точность дробной части
	 * @return Возвращает строку с отформатированной суммой с локальной культурой
	 */
	public String numberValue(int minFractionDigits, int maxFractionDigits)
	{
		return DoubleExts.toString(mSum, minFractionDigits, maxFractionDigits, null);
	}

	/**
	 * Метод для получения числового текущего значения. НЕ включает в себя постфикс с разделителем
	 *
	 * @param minFractionDigits Минимальная точность дробной части
	 * @param maxFractionDigits Максимальная точность дробной части
	 * @param locale            Инстанция локальной культуры
	 * @return Возвращает строку с отформатированной суммой с указанной локальной культурой
	 */
	public String numberValue(int minFractionDigits, int maxFractionDigits, Locale locale)
	{
		return DoubleExts.toString(mSum, minFractionDigits, maxFractionDigits, locale);
	}

	/**
	 * Переопределение метода toString. Максимальная точность дробной части - 15
	 *
	 * @return Возвращает строку с отформатированной суммой с настройками по умолчанию
	 */
	@Override
	public String toString()
	{
		// Uses the stored separators and postfix, with no forced fraction digits and at most 15.
		return stringValue(0, 15);
	}

	/**
	 * Операция сложения двух сумм
	 *
	 * @param first  Первый операнд
	 * @param second Второй операнд
	 * @return Результат сложения
	 */
	public static Sum plus(Sum first, Sum second)
	{
		// The result is a new Sum with default separators and no postfix. The operands' formatting
		// settings are not carried over.
		return new Sum(first.doubleValue() + second.doubleValue());
	}

	/**
	 * Операция вычитания двух сумм
	 *
	 * @param first  Первый операнд
	 * @param second Второй операнд
	 * @return Результат вычитания
	 */
	public static Sum minus(Sum first, Sum second)
	{
		// The result is a new Sum with default formatting, like plus.
		return new Sum(first.doubleValue() - second.doubleValue());
	}

	/**
	 * Операция умножения двух сумм
	 *
	 * @param first  Первый операнд
	 * @param second Второй операнд
	 * @return Результат умножения
	 */
	public static Sum multiply(Sum first, Sum second)
	{
		// The result is a new Sum with default formatting, like plus.
		return new Sum(first.doubleValue() * second.doubleValue());
	}

	/**
	 * Операция деления двух сумм
	 *
	 * @param first  Первый операнд
	 * @param second Второй операнд
	 * @return Результат деления
	 */
	public static Sum divide(Sum first, Sum second)
	{
		// A divisor that DoubleExts.isZero treats as zero is rejected with
		// IllegalArgumentException instead of producing Infinity or NaN.
		if (DoubleExts.isZero(second.doubleValue()))
		{
			throw new IllegalArgumentException("divide by zero");
		}
		return new Sum(first.doubleValue() / second.doubleValue());
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		// The write order must match the Parcel constructor's read order exactly.
		parcel.writeDouble(mSum);
		parcel.writeString(mPostfix);
		parcel.writeInt(mDecimalSeparator);
		parcel.writeInt(mGroupingSeparator);
		parcel.writeString(mPostfixSeparator);
	}

	// Changes only the amount and leaves the formatting settings as they are.
	protected void setSum(double value)
	{
		mSum = value;
	}
}
