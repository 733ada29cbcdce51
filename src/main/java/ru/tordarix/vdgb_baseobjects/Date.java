/*
 * Wraps a millisecond timestamp and derives calendar fields and Russian-language text from it.
 * Every field is read through a fresh Calendar in the default time zone, so nothing is cached and
 * each getter follows the current mTimeInMillis. The numeric getters feed both the padded string
 * builders and the SimpleDateFormat helpers. Month and weekday names come from the static arrays,
 * and convertByLowerCaseIfNeed lower-cases them when mIsLowerCase is set. Static helpers compare
 * two Dates by calendar day.
 */
package ru.tordarix.vdgb_baseobjects;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Date implements Parcelable, Serializable {
	/**
	 * Selectors for getMonthString and getFullDateString: a two-digit month number, the standalone
	 * month name, or the month name form used after a day number.
	 */
	public static final int MONTH_NUMERIC = 0;
	public static final int MONTH_TEXT_IST = 1;
	public static final int MONTH_TEXT = 2;
	
	/**
	 * Field selectors for get(int); any other value makes get return 0.
	 */
	public static final int TIME_UNIT_MILLISECOND = 0;
	public static final int TIME_UNIT_SECOND = 1;
	public static final int TIME_UNIT_MINUTE = 2;
	public static final int TIME_UNIT_HOUR = 3;
	public static final int TIME_UNIT_DAY_OF_MONTH = 4;
	public static final int TIME_UNIT_DAY_OF_WEEK = 5;
	public static final int TIME_UNIT_WEEK = 6;
	public static final int TIME_UNIT_MONTH = 7;
	public static final int TIME_UNIT_QUARTER = 8;
	public static final int TIME_UNIT_YEAR = 9;
	
	//объявление полей
	/**
	 * Время, в миллисекундах от 1 января 1970.
	 */
	private long mTimeInMillis;
	/**
	 * When true, month names and full weekday names are lower-cased before they are returned;
	 * short weekday names are returned as stored.
	 */
	private boolean mIsLowerCase;
	
	//конструкторы
	public Date() {
		mTimeInMillis = System.currentTimeMillis();
	}
	
	public Date(long timeInMillis) {
		this(timeInMillis, false);
	}
	
	public Date(long timeInMillis, boolean lowerCase) {
		mTimeInMillis = timeInMillis;
		mIsLowerCase = lowerCase;
	}
	
	public Date(int day, int month, int year) {
		this(day, month, year, false);
	}
	
	/**
	 * month is zero-based, as in Calendar. Only year, month and day are set, so the hours,
	 * minutes, seconds and milliseconds keep the values of the moment of the call. The default
	 * Calendar is lenient, so values out of range roll over: for example, day 32 of month 0 gives
	 * 1 February.
	 */
	public Date(int day, int month, int year, boolean lowerCase) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		mTimeInMillis = calendar.getTime().getTime();
		mIsLowerCase = lowerCase;
	}
	
	public Date(int day, int month, int year, int hours, int minutes, int seconds) {
		this(day, month, year, hours, minutes, seconds, false);
	}
	
	/**
	 * The millisecond field keeps the current clock's millisecond, so two Dates built from the
	 * same arguments can differ by up to 999 ms.
	 */
	public Date(int day, int month, int year, int hours, int minutes, int seconds, boolean lowerCase) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day, hours, minutes, seconds);
		mTimeInMillis = calendar.getTime().getTime();
		mIsLowerCase = lowerCase;
	}
	
	//базовые get/set
	public long getTimeInMillis() {
		return mTimeInMillis;
	}
	
	/**
	 * Subclasses can move the instant here, and every derived field follows at once because none
	 * is stored.
	 */
	protected void setTimeInMillis(long timeInMillis) {
		mTimeInMillis = timeInMillis;
	}
	
	public boolean isLowerCase() {
		return mIsLowerCase;
	}
	
	public void setLowerCase(boolean lowerCase) {
		mIsLowerCase = lowerCase;
	}
	
	/**
	 * Month is zero-based, quarter runs from 0 to 3, and day of week is 0 for Monday. An unknown
	 * field returns 0 instead of throwing.
	 */
	public int get(int field) {
		switch (field) {
			case TIME_UNIT_DAY_OF_MONTH : return getDayOfMonth();
			case TIME_UNIT_DAY_OF_WEEK : return getDayOfWeek();
			case TIME_UNIT_HOUR : return getHour();
			case TIME_UNIT_MINUTE : return getMinutes();
			case TIME_UNIT_SECOND : return getSeconds();
			case TIME_UNIT_MILLISECOND : return getMilliseconds();
			case TIME_UNIT_WEEK : return getWeek();
			case TIME_UNIT_MONTH : return getMonth();
			case TIME_UNIT_QUARTER: return getQuarter();
			case TIME_UNIT_YEAR: return getYear();
		}
		return 0;
	}
	
	public int getYear() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mTimeInMillis);
		return calendar.get(Calendar.YEAR);
	}
	
	/**
	 * Maps the zero-based month to a zero-based quarter: months 0 to 2 give 0, 3 to 5 give 1, 6 to
	 * 8 give 2, and 9 to 11 give 3. For example, month 7 (August) gives 2.
	 */
	public int getQuarter() {
		int month = getMonth();
		if(month < 3) {
			return 0;
		} else if(month < 6) {
			return 1;
		} else if(month < 9) {
			return 2;
		}
		return 3;
	}
	
	public int getMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mTimeInMillis);
		return calendar.get(Calendar.MONTH);
	}
	
	/**
	 * Week numbering follows the default locale's Calendar rules for the first day of the week and
	 * for how the first week of the year is counted.
	 */
	public int getWeek() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mTimeInMillis);
		return calendar.get(Calendar.WEEK_OF_YEAR);
	}
	
	public int getDayOfMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mTimeInMillis);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 *  день недели, считая с понедельника.
	 * @return 0 - понедельник, 6 - воскресенье.
	 */
	public int getDayOfWeek() {
		return getDayOfWeek(mTimeInMillis);
	}
	
	/**
	 * час день с нулевого.
	 * @return час дня, начиная с нулевого.
	 */
	public int getHour() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mTimeInMillis);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}
	
	public int getMinutes() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mTimeInMillis);
		return calendar.get(Calendar.MINUTE);
	}
	
	public int getSeconds() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mTimeInMillis);
		return calendar.get(Calendar.SECOND);
	}
	
	public int getMilliseconds() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mTimeInMillis);
		return calendar.get(Calendar.MILLISECOND);
	}
	
	/**
	 * @return номер дня в году начиная с 1.
	 */
	public long getDayOfYear() {
		Calendar instance = Calendar.getInstance();
		instance.setTimeInMillis(getTimeInMillis());
		return instance.get(Calendar.DAY_OF_YEAR);
	}
	
	//преобразуем в строковый вид.
	/**
	 * full date string(dd.mm.yy or dd month yyyy).
	 * @param monthNumeric yes = dd.MM.yy, no - dd month yyyy.
	 * @return Full Date String.
	 */
	public String getFullDate(boolean monthNumeric) {
		return getFullDate(mTimeInMillis, monthNumeric);
	}
	
	public String getFullDate(boolean monthNumeric, String delimiter) {
		return getFullDate(monthNumeric, delimiter, false);
	}
	
	public String getFullDate(boolean monthNumeric, String delimiter, boolean yearFirst) {
		return getFullDate(mTimeInMillis, monthNumeric, delimiter, yearFirst);
	}
	
	/**
	 * Get time string(HH:MM:ss).
	 * @param includeSeconds дополнительно с секундами или нет (HH:MM).
	 * @return Time string(HH:MM:ss)
	 */
	public String getTime(boolean includeSeconds) {
		return getTime(mTimeInMillis, includeSeconds);
	}
	
	public String getMonthName() {
		return convertByLowerCaseIfNeed(mMonthNamesSimple[getMonth()]);
	}
	
	/**
	 * @param monthNumeric yes - dd.MM.yy, no - dd month yyyy.
	 */
	public String getWeek(boolean monthNumeric) {
		// Spans Monday to Sunday of the week that contains this date and keeps this date's time of
		// day. For a Wednesday (day of week 2), the range starts 2 days earlier and ends 4 days
		// later.
		long firstDayTimeInMillis = getFirstDayOfWeek(mTimeInMillis);
		long lastDayTimeInMillis = getLastDayOfWeek(mTimeInMillis);
		return getFullDate(firstDayTimeInMillis, monthNumeric) + " - " + getFullDate(lastDayTimeInMillis, monthNumeric);
	}
	
	/**
	 * Short names skip convertByLowerCaseIfNeed, so mIsLowerCase only affects the full names.
	 */
	public String getDayOfWeekName(boolean full) {
		if(full) {
			return convertByLowerCaseIfNeed(mDayOfWeekNames[getDayOfWeek()]);
		} else {
			return mDayOfWeekNamesShort[getDayOfWeek()];
		}
	}
	
	/**
	 * секунды в минуте (09 10 11 ... 59)
	 * @return seconds из Date
	 */
	public String getSecondString() {
		StringBuilder stringBuilder = new StringBuilder();
		int second = getSeconds();
		if (second < 10) {
			stringBuilder.append('0');
		}
		stringBuilder.append(second);
		return stringBuilder.toString();
	}
	
	/**
	 * минуты в часе (09 10 11 ... 59)
	 * @return заполненная минуты из Date в строчном формате.
	 */
	public String getMinuteString() {
		StringBuilder stringBuilder = new StringBuilder();
		int minute = getMinutes();
		if (minute < 10) {
			stringBuilder.append('0');
		}
		stringBuilder.append(minute);
		return stringBuilder.toString();
	}
	
	/**
	 * часы в дне (09 10 11 ... 23)
	 * @return заполненная часы из Date в строчном формате.
	 */
	public String getHourString() {
		StringBuilder stringBuilder = new StringBuilder();
		int hours = getHour();
		if (hours < 10) {
			stringBuilder.append('0');
		}
		stringBuilder.append(hours);
		return stringBuilder.toString();
	}
	
	/**
	 * Время (09:10 или 09:10:11)
	 * @return заполненная время в Date в строчном формате. (09:12:34)
	 */
	public String getTimeString(boolean includeSeconds) {
		// Builds the text from Calendar fields with manual padding and gives the same HH:mm[:ss]
		// result as getTime(boolean), which uses SimpleDateFormat instead.
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(getHourString()).append(':').append(getMinuteString());
		if(includeSeconds) {
			stringBuilder.append(':').append(getSecondString());
		}
		return stringBuilder.toString();
	}
	
	/**
	 * день месяца (01 02 ...)
	 * @return заполненный day of month из Date в строчном формате.
	 */
	public String getDayOfMonthString() {
		StringBuilder stringBuilder = new StringBuilder();
		int day = getDayOfMonth();
		if(day < 10) {
			stringBuilder.append('0');
		}
		stringBuilder.append(day);
		return stringBuilder.toString();
	}
	
	/**
	 * @param type from constants Date.XXX
	 * @return String month
	 */
	public String getMonthString(int type) {
		switch (type) {
			case MONTH_NUMERIC:
				StringBuilder stringBuilder = new StringBuilder();
				// Calendar months are zero-based, so one is added before padding: March (2)
				// becomes "03".
				int month = getMonth() + 1;
				if(month < 10) {
					stringBuilder.append('0');
				}
				stringBuilder.append(month);
				return stringBuilder.toString();
			case MONTH_TEXT_IST:
				return convertByLowerCaseIfNeed(mMonthNamesSimple[getMonth()]);
			case MONTH_TEXT:
				return convertByLowerCaseIfNeed(mMonthNames[getMonth()]);
		}
		throw new IllegalArgumentException("Don't known month type: " + type);
	}
	
	/**
	 * year
	 * @return String-представление year + приставка (" г.")
	 */
	public String getYearString() {
		return String.valueOf(getYear()) + YEAR_POSTFIX;
	}
	
	/**
	 * @param monthType from constants Date.XXX
	 * @return String-date, like '13.12.2017 г.' or '13 Декабря 2017 г.'
	 */
	public String getFullDateString(int monthType, boolean withYear) {
		StringBuilder stringBuilder = new StringBuilder();
		String dayOfMonth = getDayOfMonthString();
		String month = getMonthString(monthType);
		//берем даты и месяц
		stringBuilder.append(dayOfMonth);
		// Numeric months are separated by dots and month names by spaces, and the separator before
		// the year is added only when withYear is set. For example, 5 March in MONTH_NUMERIC
		// without the year gives "05.03".
		if(monthType == MONTH_NUMERIC) {
			stringBuilder.append(".").append(month);
			if(withYear) {
				stringBuilder.append(".");
			}
		} else {
			stringBuilder.append(" ").append(month);
			if(withYear) {
				stringBuilder.append(" ");
			}
		}
		//добавляем год
		if(withYear) {
			stringBuilder.append(getYearString());
		}
		
		return stringBuilder.toString();
	}
	
	/**
	 * @return digits дата: день, месяц (с нуля) и год подряд, без дополнения нулями.
	 */
	public long getDateDigits() {
		// The parts are joined with no padding: 5 March 2021 gives day 5, month 2 and year 2021,
		// so the text "522021" and the number 522021.
		return Long.parseLong(String.format(Locale.getDefault(), "%d%d%d", getDayOfMonth(), getMonth(), getYear()));
	}
	
	//локальные
	private String getFullDate(long timeInMillis, boolean monthNumeric) {
		// The numeric form uses a two-digit year. The named form puts the month name straight into
		// the pattern, and SimpleDateFormat copies it as literal text because only ASCII letters
		// count as pattern letters.
		SimpleDateFormat simpleDateFormat;
		if(monthNumeric) {
			simpleDateFormat = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());
		} else {
			// The month is taken from timeInMillis, not from this Date, so getWeek gets the right
			// name when a week end falls in another month.
			simpleDateFormat = new SimpleDateFormat("dd " + convertByLowerCaseIfNeed(mMonthNames[getMonth(timeInMillis)]) + " yyyy", Locale.getDefault());
		}
		return simpleDateFormat.format(new java.util.Date(timeInMillis));
	}
	
	/**
	 * delimiter becomes part of the SimpleDateFormat pattern, so any ASCII letters or quotes in it
	 * are read as pattern syntax. For example, "-" with yearFirst gives text like 2017-12-13.
	 */
	private String getFullDate(long timeInMillis, boolean monthNumeric, String delimiter, boolean yearFirst) {
		SimpleDateFormat simpleDateFormat;
		if(monthNumeric) {
			String dateFormatString;
			if(yearFirst) {
				dateFormatString = "yyyy%sMM%sdd";
			} else {
				dateFormatString = "dd%sMM%syyyy";
			}
			simpleDateFormat = new SimpleDateFormat(String.format(Locale.getDefault(), dateFormatString, delimiter, delimiter), Locale.getDefault());
		} else {
			simpleDateFormat = new SimpleDateFormat(String.format(Locale.getDefault(), "dd%s%s%syyyy", delimiter, convertByLowerCaseIfNeed(mMonthNames[getMonth(timeInMillis)]), delimiter), Locale.getDefault());
		}
		return simpleDateFormat.format(new java.util.Date(timeInMillis));
	}
	
	private String getTime(long timeInMillis, boolean includeSeconds) {
		String dateFormatString = "HH:mm";
		if(includeSeconds) {
			dateFormatString += ":ss";
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormatString, Locale.getDefault());
		return simpleDateFormat.format(new java.util.Date(timeInMillis));
	}
	
	/**
	 * Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Subtracting 1 makes Sunday 0,
	 * which is then moved to 6, and the other days shift down by one more, so Monday (2) becomes 0
	 * and Saturday (7) becomes 5.
	 */
	private int getDayOfWeek(long timeInMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);
		int i = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if(i == 0) {
			return 6;
		} else {
			return i - 1;
		}
	}
	
	private int getMonth(long timeInMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);
		return calendar.get(Calendar.MONTH);
	}
	
	private long getFirstDayOfWeek(long timeInMillis) {
		int dayOfWeek = getDayOfWeek(timeInMillis);
		// 24 * 60 * 60 * 1000 is 86,400,000. Even multiplied by 6 (518,400,000) it stays within
		// int range before it is widened for the subtraction.
		return timeInMillis - 24 * 60 * 60 * 1000 * dayOfWeek; //минус кол-во дней * кол-во миллисекунд в дне
	}
	
	private long getLastDayOfWeek(long timeInMillis) {
		int dayOfWeek = getDayOfWeek(timeInMillis);
		// 6 - dayOfWeek is the number of days left until Sunday: 0 for a Sunday and 6 for a
		// Monday.
		return timeInMillis + 24 * 60 * 60 * 1000 * (6 - dayOfWeek); //плюс (6 - достаточное кол-во дней до окончания недели) * кол-во миллисекунд в дне
	}
	
	private String convertByLowerCaseIfNeed(String text) {
		if (!mIsLowerCase) {
			return text;
		}
		return text.toLowerCase();
	}
	
	//static only
	public static boolean isSameDay(Date date1, Date date2) {
		// Compares calendar days in the default time zone and ignores the time of day.
		return getDaysBetweenCountAbs(date1, date2) == 0;
	}
	
	/**
	 * Считает колтчество дней между двумя датами в любую сторону
	 */
	public static long getDaysBetweenCountAbs(Date date1, Date date2) {
		return Math.abs(getDaysBetweenCount(date1, date2));
	}
	
	/**
	 * @return Считает количество дней между двумя датами. Отрицательное значение если date1 меньше date2
	 */
	public static long getDaysBetweenCount(Date date1, Date date2) {
		// Dates in the same year compare day-of-year values and ignore the time of day, so 10
		// March minus 1 March gives 9. Adjacent years go through getDaysBetweenCountAnotherYears,
		// negated when date1 is the earlier date. Years further apart divide the raw millisecond
		// difference by one day, which truncates toward zero and does depend on the time of day.
		long date1year = date1.getYear();
		long date2year = date2.getYear();
		if(date1year == date2year) { //один год
			return date1.getDayOfYear() - date2.getDayOfYear();
		} else {
			long sub = date1year - date2year;
			if(sub == 1) { //если один год позже другого
				return getDaysBetweenCountAnotherYears(date1, date2);
			} else if(sub == -1) {
				return -getDaysBetweenCountAnotherYears(date2, date1);
			} else { //иначе считаем по миллисекундам
				return (date1.getTimeInMillis() - date2.getTimeInMillis()) / (1000L * 60 * 60 * 24);
			}
		}
	}
	
	/**
	 * Adds the days left in the earlier year to the day of year in the later one. For 31 December
	 * 2020 (day 366 of a leap year) to 2 January 2021: 366 - 366 + 2 = 2.
	 */
	private static long getDaysBetweenCountAnotherYears(Date dateLastYear, Date dateFirstYear) {
		long secondYearDaysCount = isYearLeap(dateFirstYear.getYear()) ? 366 : 365;
		long firstYearDaysCount = dateFirstYear.getDayOfYear();
		long lastYearDayOfYear = dateLastYear.getDayOfYear();
		return secondYearDaysCount - firstYearDaysCount + lastYearDayOfYear;
	}
	
	private static boolean isYearLeap(int year) {
		// Gregorian rule: a year divisible by 4 is leap unless it is a century not divisible by
		// 400, so 2000 is leap and 1900 is not.
		return (year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0));
	}
	
	/**
	 * Replaces the hour and minute of the given instant and keeps the date, seconds and
	 * milliseconds: 10:15:30 with (8, 0) becomes 08:00:30 on the same day.
	 */
	public static long setTimeToDate(long defaultTimeInMills, int hours, int minutes) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(defaultTimeInMills);
		calendar.set(Calendar.HOUR_OF_DAY, hours);
		calendar.set(Calendar.MINUTE, minutes);
		return calendar.getTimeInMillis();
	}
	
	//Месяцы
	private static final String mMonthNames[] = new String[]{
			"Января",
			"Февраля",
			"Марта",
			"Апреля",
			"Мая",
			"Июня",
			"Июля",
			"Августа",
			"Сентября",
			"Октября",
			"Ноября",
			"Декабря"
	};
	
	private static final String mMonthNamesSimple[] = new String[]{
			"Январь",
			"Февраль",
			"Март",
			"Апрель",
			"Май",
			"Июнь",
			"Июль",
			"Август",
			"Сентябрь",
			"Октябрь",
			"Ноябрь",
			"Декабрь"
	};
	
	/**
	 * Indexed by getDayOfWeek, so index 0 is Monday.
	 */
	private static final String mDayOfWeekNames[] = new String[]{
			"Понедельник",
			"Вторник",
			"Среда",
			"Четверг",
			"Пятница",
			"Суббота",
			"Воскресенье"
	};
	
	private static final String mDayOfWeekNamesShort[] = new String[]{
			"пн",
			"вт",
			"ср",
			"чт",
			"пт",
			"сб",
			"вс"
	};
	
	//Parcelable
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the timestamp is parcelled and mIsLowerCase is not, so a Date read from a Parcel
		// always returns names as stored.
		dest.writeLong(mTimeInMillis);
	}
	
	private Date(Parcel in) {
		mTimeInMillis = in.readLong();
	}
	
	public static final Creator<Date> CREATOR = new Creator<Date>() {
		@Override
		public Date createFromParcel(Parcel in) {
			return new Date(in);
		}
		
		@Override
		public Date[] newArray(int size) {
			return new Date[size];
		}
	};
	
	private static final String YEAR_POSTFIX = " г.";
}
