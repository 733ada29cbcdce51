package ru.tordarix.lombard.logic;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.tordarix.lombard.data.Account;
import ru.tordarix.lombard.database.DBOperations;
import ru.tordarix.lombard.logic.gcm.FcmUtils;
import ru.tordarix.vdgb_async_activity.ThreadUtils;
import ru.tordarix.vdgb_baseobjects.VdgbLogger;
import ru.tordarix.vdgb_networklib.ServerConnOperation;
import ru.tordarix.vdgb_networklib.data.Key;
import ru.tordarix.vdgb_networklib.data.ServerResponse;
import ru.tordarix.vdgb_networklib.encryption.KeyHandler;
import ru.tordarix.vdgb_notification.DataObserver;

/**
 * Orchestrates syncing accounts, Firebase topics and tags from the server into the local database
 * and preferences.
 */
public class AccountUtils {

    private static final String TAG = "AccountUtils";

    private Context mContext;

    public AccountUtils(Context con) {
        mContext = con;
    }

    /**
     * Провереяет аккаунты, билеты и теги на сервере и переносит их на клиент при
     * необходимости
     *
     * @param rethrow Использовать короткую паузу перед запросом ключей
     * @return Объект {@link ServerResponse}
     */
    public ServerResponse checkAccounts(boolean rethrow) {
        ServerOperations serverOperations = new ServerOperations(mContext);
        // On an error response nothing local is touched; the same response is handed back so the
        // caller sees the server code.
        ServerResponse serverResponse = serverOperations.getAccountsData();
        if (serverResponse.isError()) {
            return serverResponse;
        }
        JSONArray accounts = serverResponse.optJSONArray("clients");
        JSONArray tags = serverResponse.optJSONArray("tags");
        String jwt = serverOperations.getToken();
        // Any parse or processing failure is printed and returned as an unexpected response.
        try {
            // Accounts are created before topics are checked, so a failure in account creation
            // also skips topic and tag handling.
            checkAccounts(jwt, accounts, rethrow);
            checkTopics(accounts);
            checkTags(tags);
        } catch (Exception e) {
            e.printStackTrace();
            return new ServerResponse(ServerConnOperation.ERROR_UNEXPECTED_RESPONSE);
        }
        return serverResponse;
    }

    /**
     * Проверяет возможность авторизации пользователя под данным идентификатором и
     * в случае успеха добавляет аккаунт в базу данных
     *
     * @param memberId Идентификатор пользователя
     * @return Объект {@link ServerResponse}
     */
    public ServerResponse addAccount(String memberId) {
        ServerOperations serverOperations = new ServerOperations(mContext);
        ServerResponse serverResponse = serverOperations.addMember(memberId);
        if (serverResponse.isError()) {
            return serverResponse;
        }
        // A successful add is followed by a full resync with the long 3000 ms pause before the key
        // request.
        return checkAccounts(false);
    }

    /**
     * Создаёт новыйе аккаунты с данными ключами шифрования в базе данных
     *
     * @param jwt      Токен
     * @param accounts Список аккаунтов {@link Account}
     * @param rethrow  Использовать короткую паузу перед запросом ключей
     */
    private void createNewAccounts(String jwt, List<Account> accounts, boolean rethrow) {
        DBOperations dbOperations = new DBOperations(mContext);
        List<Account> accountsFromDB = dbOperations.getAllAccounts();
        List<Account> newAccounts = new ArrayList<>();
        // An account counts as existing only if the stored copy has both exponent and modulus set
        // to something other than the text "null"; otherwise it is fetched again.
        for (Account accountFromMembers : accounts) {
            boolean exist = false;
            for (Account account : accountsFromDB) {
                if (accountFromMembers.getId().equals(account.getId())) {
                    if (!account.getExponent().equals("null") && !account.getModulus().equals("null")) {
                        exist = true;
                    }
                }
            }
            if (!exist) {
                newAccounts.add(accountFromMembers);
            }
        }
        VdgbLogger.d(TAG, "createNewAccounts token present = " + (jwt != null));
        VdgbLogger.d(TAG, "createNewAccounts newAccounts.size() = " + newAccounts.size());

        if (newAccounts.size() > 0) {
            // Пауза перед запросом ключей; при неудаче — повторная попытка после ожидания
            ThreadUtils.sleep(rethrow ? 500 : 3000);
            if (!createAccounts(jwt, newAccounts, false)) {
                ThreadUtils.sleep(3000);
                // The result of the second attempt is ignored, so tickets are requested even for
                // accounts whose keys never arrived.
                createAccounts(jwt, newAccounts, true);
            }
            List<String> tickets = new ArrayList<>();
            for (Account account : newAccounts) {
                tickets.add(account.getId());
            }
            TicketsUtils ticketsUtils = new TicketsUtils(mContext);
            ticketsUtils.addTickets(tickets);
        }
    }

    /**
     * Создаёт аккаунты и билеты для них
     *
     * @param jwt        Токен
     * @param members    JSON массив с аккаунтами
     * @param rethrowing Использовать короткую паузу перед запросом ключей
     * @throws JSONException Ошибка в случае, если нельзя распарсить JSON
     */
    private void checkAccounts(String jwt, JSONArray members, boolean rethrowing) throws JSONException {
        List<Account> accounts = new ArrayList<>();
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            // Account id comes from "id_member" and the lombard id from "id_client"; a missing key
            // throws JSONException and stops the whole sync.
            String id = member.getString("id_member");
            String lombardId = member.getString("id_client");
            accounts.add(new Account(id, lombardId));
        }
        createNewAccounts(jwt, accounts, rethrowing);

        // Observers are notified even when no new accounts were created.
        DataObserver.getInstance().sendEvent(0, null);
    }

    /**
     * Подписывается на топики Firebase для аккаунтов, на которые подписки ещё нет,
     * и сохраняет актуальный список топиков
     *
     * @param members Массив JSON с аккаунтами для проверки
     * @throws JSONException
     */
    private void checkTopics(JSONArray members) throws JSONException {
        PreferencesUtils preferencesUtils = new PreferencesUtils(mContext);
        List<String> members_ids = new ArrayList<>();

        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            // Topics are named by "id_client", not by the member id.
            String name = member.getString("id_client");
            members_ids.add(name);
        }
        List<String> subscribed = preferencesUtils.getSubscribedTopics();
        List<String> newTopics = new ArrayList<>();
        for (String member : members_ids) {
            boolean flag = false;
            for (String subscr : subscribed) {
                if (member.equals(subscr)) {
                    flag = true;
                }
            }
            // Only topics absent from the saved set are subscribed; nothing is unsubscribed here.
            if (!flag) {
                newTopics.add(member);
            }
        }
        if (newTopics.size() > 0) {
            FcmUtils.Companion.getInstance(mContext).subscribeTopics(newTopics);
        }
        // Topics of removed accounts are unsubscribed before the saved set is overwritten with the
        // current server list.
        for (String subscr : subscribed) {
            if (!members_ids.contains(subscr)) FirebaseMessaging.getInstance().unsubscribeFromTopic(subscr);
        }
        preferencesUtils.setSubscribedTopics(members_ids);
    }


    /**
     * Обработка тегов, полученных от сервера
     *
     * @param tags
     */
    private void checkTags(JSONArray tags) throws JSONException {
        List<String> adTags = new ArrayList<>();
        for (int i = 0; i < tags.length(); i++) {
            adTags.add(tags.getString(i));
        }
        new PreferencesUtils(mContext).setAdTags(adTags);
    }

    /**
     * Создаёт полноценный аккаунт со всеми данными
     *
     * @param jwt        Токен авторизации
     * @param memberId   Идентификатор аккаунта
     * @param lombardId  Идентификатор ломбарда
     */
    private void createAccount(String jwt, String memberId, String lombardId) {
        List<Account> accounts = new ArrayList<>();
        accounts.add(new Account(memberId, lombardId));
        createAccounts(jwt, accounts, true);
    }

    /**
     * Создаёт новые аккаунты в базе данных
     *
     * @param jwt      Токен авторизации
     * @param accounts Список аккаунтов
     * @return {@code true} в случае, если аккаунты добавлены корректно, иначе {@code false}
     */
    private boolean createAccounts(String jwt, List<Account> accounts, boolean rethrowing) {
        List<String> accountIds = new ArrayList<>();
        for (Account account : accounts) {
            accountIds.add(account.getId());
        }
        KeyHandler keyHandler = new KeyHandler();
        List<Key> keys = keyHandler.getKeys(jwt, accountIds);

        List<Key> fullKeys = new ArrayList<>();
        for (Key key : keys) {
            // Null entries from the key handler are dropped before matching keys to accounts by
            // id.
            if (key != null) {
                fullKeys.add(key);
            }
        }

        DBOperations dbOperations = new DBOperations(mContext);
        for (Account account : accounts) {
            Key key = Key.getKeyForId(fullKeys, account.getId());
            if (key == null) {
                VdgbLogger.w(TAG, "createAccounts key is not found for account.getId() = " + account.getId());
                // With rethrowing false, one missing key returns false before anything is saved;
                // with true, keyless accounts are saved without key data.
                if (rethrowing) {
                    continue;
                } else {
                    return false;
                }
            }
            account.setExponent(key.getExponent());
            account.setModulus(key.getModulus());
        }
        // All accounts in the list are saved, including those skipped for a missing key.
        dbOperations.saveAccounts(accounts);
        return true;
    }
}
