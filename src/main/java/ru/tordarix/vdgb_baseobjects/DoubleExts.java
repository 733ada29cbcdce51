package ru.tordarix.vdgb_baseobjects;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Вспомогательный класс работы с {@code double}, в частности, точности сравнения двух значений.
 * Сравниваю с точностью 10 в степени -13.
 */
public class DoubleExts {

    /**
     * Absolute tolerance of 1e-13 used by every overload without an explicit precision; it does
     * not scale with magnitude, so for values near 1e4 and above it is smaller than the gap
     * between adjacent doubles and comparisons become exact.
     */
    private static final double sPrecision = 0.0000000000001;

    /**
     * Результат проверки - левый операнд больше правого.
     * @param left левый операнд
     * @param rigth правый операнд
     * @return {@code true} - левый операнд больше правого.
     */
    public static boolean isMore(double left, double rigth){
        return isMore(left, rigth, sPrecision);
    }

    /**
     * Результат проверки - левый операнд меньше правого.
     * @param left левый операнд
     * @param rigth правый операнд
     * @return {@code true} - левый операнд меньше правого.
     */
    public static boolean isLess(double left, double rigth){
        return isLess(left, rigth, sPrecision);
    }

    /**
     * Результат проверки - равны ли оба операнда.
     * @param left левый операнд
     * @param rigth правый операнд
     * @return {@code true} - равны.
     */
    public static boolean isEqual(double left, double rigth){
        return Math.abs(left - rigth) < sPrecision;
    }


    /**
     * Результат проверки - левый операнд больше правого с точностью {@code precision}.
     * @param left левый операнд
     * @param rigth правый операнд
     * @param precision точность сравнения
     * @return {@code true} - левый операнд больше правого.
     */
    public static boolean isMore(double left, double rigth, double precision){
        // Strictly greater and not within precision: with precision 0.01, isMore(1.005, 1.0) is
        // false because the difference 0.005 counts as equal.
        return left > rigth && !isEqual(left, rigth, precision);
    }

    /**
     * Результат проверки - левый операнд меньше правого с точностью {@code precision}.
     * @param left левый операнд
     * @param rigth правый операнд
     * @param precision точность сравнения
     * @return {@code true} - левый операнд меньше правого.
     */
    public static boolean isLess(double left, double rigth, double precision){
        // Mirror of isMore: strictly less and outside the tolerance band, so isLess and isEqual
        // are never both true for the same operands and precision.
        return left < rigth && !isEqual(left, rigth, precision);
    }

    /**
     * Результат проверки - равны ли оба операнда с точностью {@code precision}.
     * @param left левый операнд
     * @param rigth правый операнд
     * @param precision точность сравнения
     * @return {@code true} - равны.
     */
    public static boolean isEqual(double left, double rigth, double precision){
        // Strict less-than, so a difference exactly equal to precision is not equal. Any NaN
        // operand makes this false, and so are isMore and isLess, since NaN compares false
        // everywhere.
        return Math.abs(left - rigth) < precision;
    }

    /**
     * Результат проверки - равно ли значение нулю.
     * @param value сравниваемое значение
     * @return {@code true} - равно.
     */
    public static boolean isZero(double value){
        return isZero(value, sPrecision);
    }

    /**
     * Результат проверки - равно ли значение нулю с точностью {@code precision}.
     * @param value сравниваемое значение
     * @param precision точность сравнения
     * @return {@code true} - равно.
     */
    public static boolean isZero(double value, double precision){
        // Same as isEqual against 0, so values in the open range (-precision, precision) count as
        // zero.
        return isEqual(value, 0, precision);
    }

    /**
     * Возвращает значение "value", преобразованное к строке с отображением от 0 до numberDecimalDigits знаков после
     * запятой.
     * @param value форматируемое число
     * @param numberDecimalDigits количество знаков после запятой
     * @param decimalSeparator разделитель целой и дробной части
     * @param groupingSeparator разделитель групп разрядов
     * @return форматированное число
     */
    public static String toString(double value, int numberDecimalDigits, char decimalSeparator, char groupingSeparator){
        // Limit of 15 digits matches the two-argument-range overload, which would reject the same
        // value; checking here reports only numberDecimalDigits in the message.
        if(numberDecimalDigits < 0 || numberDecimalDigits > 15){
            throw new IllegalArgumentException(String.format(
                    "numberDecimalDigits = \"%s\"", numberDecimalDigits));
        }
        return toString(value, 0, numberDecimalDigits, decimalSeparator, groupingSeparator);
    }

    /**
     * Возвращает значение "value", преобразованное к строке с отображением от {@code minNumberDecimalDigits} до
     * {@code numberDecimalDigits} знаков после запятой.
     * @param value форматируемое число
     * @param minNumberDecimalDigits минимальное количество знаков после запятой
     * @param numberDecimalDigits максимальное количество знаков после запятой
     * @param decimalSeparator разделитель целой и дробной части
     * @param groupingSeparator разделитель групп разрядов
     * @return форматированное число
     */
    public static String toString(double value, int minNumberDecimalDigits, int numberDecimalDigits,
                                  char decimalSeparator, char groupingSeparator){
        // Copy of the default-locale symbols with only the two separators replaced; minus sign and
        // other symbols still follow the default locale.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setGroupingSeparator(groupingSeparator);
        symbols.setDecimalSeparator(decimalSeparator);
        if(minNumberDecimalDigits < 0 || minNumberDecimalDigits > 15
                || numberDecimalDigits < 0 || numberDecimalDigits > 15){
            throw new IllegalArgumentException(String.format(
                    "minNumberDecimalDigits \"%s\", numberDecimalDigits = \"%s\"",
                    minNumberDecimalDigits, numberDecimalDigits));
        }
        if(minNumberDecimalDigits > numberDecimalDigits){
            throw new IllegalArgumentException(String.format(
                    "minNumberDecimalDigits \"%s\" должно быть не больше, чем numberDecimalDigits = \"%s\"",
                    minNumberDecimalDigits, numberDecimalDigits));
        }
        // No fractional part requested: the pattern has no decimal point, so DecimalFormat rounds
        // to an integer with its default HALF_EVEN mode (2.5 gives "2").
        if(numberDecimalDigits == 0){
            return new DecimalFormat("###,###", symbols).format(value);
        }
        // Whole value within 1e-13: the fractional part is skipped and, if a minimum is set, zeros
        // are appended by hand, because "#" digits would print nothing. Example: 1234.0 with min
        // 2, separators ',' and ' ' gives "1 234,00".
        if(isEqual(value, Math.floor(value))){
            if(minNumberDecimalDigits > 0){
                return String.format(
                        "%s%s%s",
                        getFormatter("###,###.", minNumberDecimalDigits, symbols).format(value),
                        decimalSeparator,
                        getDecimalZeroNumber(minNumberDecimalDigits));
            }
            return new DecimalFormat("###,###", symbols).format(value);
        }
        // Scans the first minNumberDecimalDigits-1 places for where the fraction ends, then pads
        // with zeros up to the minimum. Example: 1.5 with min 3 finds i=1 and gives "1.5" + "00" =
        // "1.500".
        double localNum = value;
        for(int i = 1; i < minNumberDecimalDigits; i++){
            localNum *= 10;
            if(isEqual(localNum, Math.floor(localNum))){
                return getFormatter("###,###.", i, symbols).format(value)
                         + getDecimalZeroNumber(minNumberDecimalDigits - i);
            }
        }
        // Otherwise up to numberDecimalDigits digits with trailing zeros dropped down to the
        // minimum, so 1.5 with min 0 and max 3 gives "1.5" and 1.0001 with min 2 and max 3 "1.00".
        DecimalFormat formatter = getFormatter("###,###.", numberDecimalDigits, symbols);
        formatter.setMinimumFractionDigits(minNumberDecimalDigits);
        return formatter.format(value);
    }

    /**
     * Возвращает значение "value", преобразованное к строке с отображением от 0 до
     * {@code numberDecimalDigits} знаков после запятой.
     * @param value форматируемое число
     * @param numberDecimalDigits количество знаков после запятой
     * @param locale локаль для форматирования числа
     * @return форматированное число
     */
    public static String toString(double value, int numberDecimalDigits, Locale locale){
        if(numberDecimalDigits < 0 || numberDecimalDigits > 15){
            throw new IllegalArgumentException(String.format(
                    "numberDecimalDigits = \"%s\"", numberDecimalDigits));
        }
        return toString(value, 0, numberDecimalDigits, locale);
    }

    /**
     * Возвращает значение "value", преобразованное к строке с отображением от {@code minNumberDecimalDigits} до
     * {@code numberDecimalDigits} знаков после запятой.
     * @param value число, генерируемое в строку
     * @param minNumberDecimalDigits минимальное количество знаков после запятой
     * @param numberDecimalDigits максимальное количество знаков после запятой
     * @param locale локаль для форматирования числа, при {@code null} используется локаль по умолчанию
     * @return строковое представление числа
     */
    public static String toString(double value, int minNumberDecimalDigits, int numberDecimalDigits, Locale locale){
        if(minNumberDecimalDigits < 0 || minNumberDecimalDigits > 15
                || numberDecimalDigits < 0 || numberDecimalDigits > 15){
            throw new IllegalArgumentException(String.format(
                    "minNumberDecimalDigits \"%s\", numberDecimalDigits = \"%s\"",
                    minNumberDecimalDigits, numberDecimalDigits));
        }
        if(minNumberDecimalDigits > numberDecimalDigits){
            throw new IllegalArgumentException(String.format(
                    "minNumberDecimalDigits \"%s\" должно быть не больше, чем numberDecimalDigits = \"%s\"",
                    minNumberDecimalDigits, numberDecimalDigits));
        }
        // Whole value: exactly minNumberDecimalDigits zeros, e.g. 3.0 with min 2 gives "3.00" (or
        // "3,00" under a comma locale).
        if(isEqual(value, Math.floor(value))){
            return String.format(locale == null ? Locale.getDefault() : locale,
                    "%." + minNumberDecimalDigits + "f", value);
        }
        // Starts from minNumberDecimalDigits places and stops at the first count that represents
        // the value; at step i localNum is the value scaled by 10^i.
        double localNum = value * Math.pow(10, minNumberDecimalDigits - 1);
        for(int i = minNumberDecimalDigits; i < numberDecimalDigits; i++){
            localNum *= 10;
            if(isEqual(localNum, Math.floor(localNum))){
                return String.format(locale == null ? Locale.getDefault() : locale,
                        "%." + i + "f", value);
            }
        }
        // No shorter length found: prints exactly numberDecimalDigits places, keeping any trailing
        // zeros that %f produces.
        return String.format(locale == null ? Locale.getDefault() : locale,
                "%." + numberDecimalDigits + "f", value);
    }

    /**
     * Возвращает формат для указанной точности дробной части числа.
     * @param pattern базовый шаблон (для целой части)
     * @param numberDecimalDigits колчество знаков после запятой
     * @param symbols символы форматирования десятичной и целой частей числа
     * @return сгенерированный формат для дробной части
     */
    private static DecimalFormat getFormatter(String pattern, int numberDecimalDigits, DecimalFormatSymbols symbols){
        // Appends one optional "#" per fractional place after the given pattern, e.g. "###,###."
        // and 2 give "###,###.##".
        StringBuilder builder = new StringBuilder(pattern);
        for(int i = 0; i < numberDecimalDigits; i++){
            builder.append("#");
        }
        return new DecimalFormat(builder.toString(), symbols);
    }

    /**
     * Returns numberDecimalDigits zeros; for 0 or less the result is empty.
     */
    private static String getDecimalZeroNumber(int numberDecimalDigits){
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < numberDecimalDigits; i++){
            builder.append("0");
        }
        return builder.toString();
    }
}
