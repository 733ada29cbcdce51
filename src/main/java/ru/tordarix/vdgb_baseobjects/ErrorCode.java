package ru.tordarix.vdgb_baseobjects;

/**
 * Коды ошибок, возвращаемые различными методами.
 */
@SuppressWarnings("WeakerAccess")
public class ErrorCode{
    /**
     * Нет ошибки
     */
    public static final int ERROR_NONE = -1;

    /**
     * Ошибка не обработана
     */
    public static final int ERROR_UNHANDLED = -2;

    /**
     * Нет выполняемой задачи
     */
    public static final int ERROR_TASK_EMPTY = 0;

    /**
     * Выполнение задачи прервано
     */
    public static final int ERROR_INTERRUPTED = 1;

    /**
     * Указаны некорректные входные данные
     */
    public static final int ERROR_INCORRECT_DATA = 2;

    /**
     * Истекло время ожидания выполнения
     */
    public static final int ERROR_TASK_WAIT_TIMED_OUT = 3;

    /**
     * Доступ к запрошенному объекту запрещён
     */
    public static final int ERROR_ACCESS_DENIED = 4;

    /**
     * Установлена старая версия приложения
     */
    public static final int ERROR_OLD_APP_VERSION = 5;

    /**
     * Действие уже выполнено
     */
    public static final int ERROR_ACTION_ALREADY_DONE = 6;

    /**
     * Действие не завершено
     */
    public static final int ERROR_ACTION_NOT_DONE = 7;

    /**
     * Некорректный метод
     */
    public static final int ERROR_INCORRECT_METHOD = 8;

    /**
     * Ошибка при чтении файла
     */
    public static final int ERROR_READ_FILE = 9;
}
