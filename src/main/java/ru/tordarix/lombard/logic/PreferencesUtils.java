package ru.tordarix.lombard.logic;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Используем вместо DBOperations для таких данных как ид устройства
 */
public class PreferencesUtils {

    private static final String PREFERENCES_NAME = "settings";
    private static final String GOOGLE_ID_TAG = "google_id";
    private static final String GCM_ID_TAG = "gcm_id";
    private static final String GCM_APP_VERSION = "gcm_app_version";
    private static final String TOPICS_TAG = "fcm_topics";
    private static final String AD_TAGS = "ad_tags";
    private static final String CHECK_TIME_TAG = "check_time";

    private SharedPreferences mPreferences;
    /**
     * The editor field is shared and reassigned on each write, so one instance must not write from
     * several threads at once.
     */
    private SharedPreferences.Editor mEditor;

    public PreferencesUtils(Context con) {
        mPreferences = con.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Устанавливает идентификатор устройства, зарегистрированный Google
     *
     * @param id Идентификатор
     */
    public void setGoogleId(String id) {
        mEditor = mPreferences.edit();
        mEditor.putString(GOOGLE_ID_TAG, id);
        mEditor.apply();
    }

    /**
     * Устанавливает идентификатор устройства, зарегистрированный Google
     * в FirebaseCloudMessaging
     *
     * @param id Идентификатор
     */
    public void setGcmId(String id) {
        mEditor = mPreferences.edit();
        mEditor.putString(GCM_ID_TAG, id);
        mEditor.apply();
    }

    /**
     * Запоминает версию приложения, для которого был зарегистрирован GCM id при получении
     *
     * @param version Версия приложения
     */
    public void setGcmAppVersion(int version) {
        mEditor = mPreferences.edit();
        mEditor.putInt(GCM_APP_VERSION, version);
        mEditor.apply();
    }

    /**
     * Сохраняет данные о FirebaseCloudMessaging топиках,
     * на которые подписан данный аккаунт
     *
     * @param topics Лист с идентификаторами топиков
     */
    public void setSubscribedTopics(List<String> topics) {
        mEditor = mPreferences.edit();
        Set<String> set = new HashSet<>();
        // Stored as a set: duplicates and order are lost.
        set.addAll(topics);
        mEditor.putStringSet(TOPICS_TAG, set);
        mEditor.apply();
    }

    /**
     * Задаёт теги, получаемые от сервера
     *
     * @param tags Лист с тегами
     */
    public void setAdTags(List<String> tags) {
        Set<String> set = new HashSet<>();
        set.addAll(tags);
        mEditor = mPreferences.edit();
        mEditor.putStringSet(AD_TAGS, set);
        mEditor.apply();
    }

    /**
     * Возвращает идентификатор пользователя, зарегистрированный Google
     *
     * @return Идентификатор
     */
    public String getGoogleId() {
        return mPreferences.getString(GOOGLE_ID_TAG, null);
    }

    /**
     * Возвращает идентификатор устройства, полученный Firebase
     *
     * @return Идентификатор
     */
    public String getGcmId() {
        return mPreferences.getString(GCM_ID_TAG, null);
    }

    /**
     * Возвращает версию, для которой получен идентификатор GCM
     *
     * @return Версия приложения
     */
    public int getGcmAppVersion() {
        // 0 is returned when no version was stored.
        return mPreferences.getInt(GCM_APP_VERSION, 0);
    }

    /**
     * Получает сохранённые данные по подписанным топикам в FirebaseCloudMessaging
     *
     * @return Лист с подписанными топиками
     */
    public List<String> getSubscribedTopics() {
        // The list is a copy; changes to it are not saved.
        Set<String> set = mPreferences.getStringSet(TOPICS_TAG, new HashSet<String>());
        List<String> list = new ArrayList<>();
        list.addAll(set);
        return list;
    }

    /**
     * Возвращает список тегов, полученных с сервера
     *
     * @return Список тегов
     */
    public List<String> getAdTags() {
        Set<String> set = mPreferences.getStringSet(AD_TAGS, new HashSet<String>());
        List<String> list = new ArrayList<>();
        list.addAll(set);
        return list;
    }

    /**
     * Устанавливает дату полследней проверки на текущую дату
     */
    public void setCheckDateToNow() {
        long date = System.currentTimeMillis();
        setCheckDate(date);
    }

    /**
     * Задаёт дату полследней проверки
     * Необходим при работе с {@link ru.tordarix.lombard.logic.DataChecker}
     *
     * @param date Дата последней проверки в системе UNIX
     */
    public void setCheckDate(long date) {
        mEditor = mPreferences.edit();
        mEditor.putLong(CHECK_TIME_TAG, date);
        mEditor.apply();
    }

    /**
     * Возвращает дату последней проверки
     *
     * @return Дата в системе UNIX
     */
    public long getCheckDate() {
        // 0 when no check was ever recorded, which makes the next DataChecker run immediately.
        return mPreferences.getLong(CHECK_TIME_TAG, 0);
    }
}
