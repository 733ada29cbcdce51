package ru.tordarix.lombard.logic;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.tordarix.vdgb_networklib.RarusServerOperation;
import ru.tordarix.vdgb_networklib.ServerConnOperation;
import ru.tordarix.vdgb_networklib.data.HttpParameter;
import ru.tordarix.vdgb_networklib.data.ServerResponse;

/**
 * Класс для исполнения серверных команд
 * <p>
 * Методы возвращают объект {@link ServerResponse}
 */
public class ServerOperations extends RarusServerOperation {

    /**
     * URL серверной части обмена
     */
    private static final String SERVER_URL = System.getProperty("lombard.server.url", "https://ws.pawnshop-service.example/api/mobile/l/");
    /**
     * Время жизни токена на устройстве (В мс)
     */
    private static final long TOKEN_LIFE_TIME = 3300000;//55 minutes
    /**
     * Максимальное количество билетов, которое возвращает сервер
     */
    private static final int TICKET_LIMIT = 100;

    private Context mContext;
    private String mGoogleId;
    private String mGCMId;
    /**
     * Токен авторизации, общий для всех экземпляров {@link ServerOperations}
     */
    private static String mToken;
    /**
     * Время получения токена авторизации (В мс)
     */
    private static long mTokenCreateTime;

    /**
     * Создаёт объект, для работы с сетью
     *
     * @param con Контекст приложения
     */
    public ServerOperations(Context con) {
        super(SERVER_URL);
        mContext = con;

        PreferencesUtils pref = new PreferencesUtils(mContext);
        this.mGoogleId = pref.getGoogleId();
        this.mGCMId = pref.getGcmId();
    }

    /**
     * Получает актуальный token авторизации на текущем устройстве
     *
     * @return Токен авторизации
     */
    public String getToken() {
        // The refresh result is discarded; mToken may be null if registration failed.
        this.refreshToken();
        return mToken;
    }

    /**
     * Перечитывает данные учётной записи из {@link PreferencesUtils}
     * и заново регистрирует устройство на сервере
     *
     * @return Объект {@link ServerResponse} с серверным кодом
     */
    public ServerResponse refreshAccountInfo() {
        PreferencesUtils preferences = new PreferencesUtils(this.mContext);
        mGoogleId = preferences.getGoogleId();
        mGCMId = preferences.getGcmId();
        return refreshToken(mGoogleId, mGCMId);
    }

    /**
     * Добавляет пользователя в аккаунт
     *
     * @param member Идентификатор авторизуемого пользователя
     * @return Объект {@link ServerResponse} с серверным кодом
     */
    public ServerResponse addMember(String member) {
        ServerResponse serverResponse = refreshToken();
        if (serverResponse.isError()) {
            return serverResponse;
        }
        List<HttpParameter> parameters = new ArrayList<>();
        parameters.add(new HttpParameter("id_member", member));
        parameters.add(new HttpParameter("token", mToken));
        return this.getData("POST", "members/add", parameters);
    }

    /**
     * Получает все билеты для списка МЕМБЕРОВ (!) с порядковым номером {@code start}
     *
     * @param clients Список аккаунтов
     * @param start   Порядковый номер первого возвращаемого билета
     * @return Объект {@link ServerResponse} с массивом JSON массивов нескольких
     * ключей для каждого билета
     */
    public ServerResponse getTicketsForMembers(List<String> clients, int start) {
        ServerResponse serverResponse = refreshToken();
        if (serverResponse.isError()) {
            return serverResponse;
        }
        List<HttpParameter> parameters = new ArrayList<>();
        parameters.add(new HttpParameter("id_member", clients));
        parameters.add(new HttpParameter("token", mToken));
        parameters.add(new HttpParameter("limit", String.valueOf(TICKET_LIMIT)));
        parameters.add(new HttpParameter("start", String.valueOf(start)));
        return this.getData("GET", "tickets/list", parameters);
    }

    /**
     * Получает билеты по их идентификаторам
     *
     * @param ticketIds Массив со всеми идентификаторами билетов
     * @return Объект {@link ServerResponse} с массивом JSON массивов нескольких
     * ключей для каждого билета
     */
    public ServerResponse getTickets(List<String> ticketIds) {
        ServerResponse serverResponse = refreshToken();
        if (serverResponse.isError()) {
            return serverResponse;
        }
        List<HttpParameter> parameters = new ArrayList<>();
        parameters.add(new HttpParameter("token", mToken));
        parameters.add(new HttpParameter("id_ticket", ticketIds));
        return this.getData("GET", "tickets/item", parameters);
    }

    /**
     * Получает самые свежие данные по билетам
     *
     * @return Объект {@link ServerResponse} с массивом JSONов для каждого билета
     */
    public ServerResponse getTicketsHashes() {
        ServerResponse serverResponse = refreshToken();
        if (serverResponse.isError()) {
            return serverResponse;
        }
        List<HttpParameter> parameters = new ArrayList<>();
        parameters.add(new HttpParameter("token", mToken));
        return this.getData("GET", "tickets/update", parameters);
    }

    /**
     * Получает информацию по всем активным аккаунтам для текущего устройства
     *
     * @return Объект {@link ServerResponse} с JSON массивом для аккаунтов, каждый
     * из которых содержит идентификатор пользователя и идентификатор клиентского
     * аккаунта
     */
    public ServerResponse getAccountsData() {
        ServerResponse serverResponse = refreshToken();
        if (serverResponse.isError()) {
            return serverResponse;
        }
        List<HttpParameter> parameters = new ArrayList<>();
        parameters.add(new HttpParameter("token", mToken));
        return this.getData("GET", "members/update", parameters);
    }

    /**
     * Регистрация пользователя по Google ID и Firebase Cloud Messaging ID
     *
     * @param googleId Идентификатор устройства, зарегистрированный Google
     * @param FCMid    Идентификатор устройства, зарегистрированный в Firebase
     *                 Cloud Messaging
     * @return Объект {@link ServerResponse} с серверным кодом
     */
    private ServerResponse refreshToken(String googleId, String FCMid) {
        List<HttpParameter> parameters = new ArrayList<>();
        if (FCMid == null) {
            // A missing Firebase id is sent as the text "NONE" rather than omitted.
            FCMid = "NONE";
        }
        parameters.add(new HttpParameter("id_google", googleId));
        parameters.add(new HttpParameter("id_device", FCMid));
        ServerResponse serverResponse = getData("POST", "members/register", parameters);
        if (!serverResponse.isError()) {
            // Token and creation time are updated only on success, so a failed refresh keeps the
            // old values.
            mToken = serverResponse.optValue("token");
            mTokenCreateTime = System.currentTimeMillis();
        }
        return serverResponse;
    }

    /**
     * Производит обновление токена авторизации в случае, если таковой
     * отсутсвует или исчерпал своё время жизни
     *
     * @return Объект {@link ServerResponse} с серверным кодом
     */
    private ServerResponse refreshToken() {
        ServerResponse result;
        if (!this.tokenExist()) {
            result = refreshToken(mGoogleId, mGCMId);
        } else {
            // A still valid token yields an ERROR_NONE response.
            result = ServerResponse.newInstance(ServerResponse.class, ServerConnOperation.ERROR_NONE);
        }
        return result;
    }

    /**
     * Проверяет существование токена авторизации и, соответственно, его срок
     * годности
     *
     * @return Бинарное значение наличия токена
     */
    private boolean tokenExist() {
        // Valid while under 55 minutes old: a token created at t expires at t + 3,300,000 ms.
        return !(mToken == null || System.currentTimeMillis() - TOKEN_LIFE_TIME >= mTokenCreateTime);
    }

    /**
     * Очищает данные аккаунта на сервере. Ответ сервера не обрабатывается
     */
    public void clearAccount() {
        // The clear request is sent even if the refresh failed, with whatever token is held.
        this.refreshToken();
        List<HttpParameter> parameters = new ArrayList<>();
        parameters.add(new HttpParameter("token", mToken));
        this.getData("GET", "members/clear", parameters);
    }
}
