/*
 * Stores and loads pawn-ticket data in the app's SQLite database: accounts with their key parts,
 * tickets, each ticket's items, events and operations, and the lombard and its work times for each
 * account. Each public method that touches the database opens it through a new DBHelper, passes
 * that handle to private helpers and closes it, so one call's work mostly shares one connection;
 * getWorkSchedule opens its own. Tickets arrive as JSON: saveTickets decrypts each one with its
 * account's exponent and modulus through DataEncryption, then the private saveTicket parses it and
 * fans out to the item, event, operation, lombard and work-time inserts. Before a ticket is
 * stored, its current name is read and its dependent rows are deleted, so the ticket is replaced
 * as a whole while its stored name is carried over. Reads go the other way: a ticket row is mapped
 * from its cursor and then filled with rows found by ticket id or account id.
 */
package ru.tordarix.lombard.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.tordarix.lombard.data.Account;
import ru.tordarix.lombard.data.Event;
import ru.tordarix.lombard.data.Item;
import ru.tordarix.lombard.data.Lombard;
import ru.tordarix.lombard.data.Operation;
import ru.tordarix.lombard.data.Ticket;
import ru.tordarix.lombard.data.WorkDay;
import ru.tordarix.lombard.data.WorkSchedule;
import ru.tordarix.vdgb_baseobjects.VdgbLogger;
import ru.tordarix.vdgb_networklib.encryption.DataEncryption;

public class DBOperations {

    /**
     * Used only to build a new DBHelper on each database access and, in saveDemoTicket, to open
     * assets.
     */
    private Context context;
    /**
     * Log tag passed to VdgbLogger in saveTickets.
     */
    private static final String TAG = "DBOperations";

    public DBOperations(Context context) {
        this.context = context;
    }

    /**
     * Wraps the single account in a list so it goes through the same transactional
     * delete-then-insert as saveAccounts.
     */
    public void saveAccount(Account account) {
        List<Account> accounts = new ArrayList<>();
        accounts.add(account);
        saveAccounts(accounts);
    }

    /**
     * Replaces each account's row by deleting any row with the same id and inserting the new
     * values, all in one transaction committed after the loop. An account listed twice ends up
     * with the values of its last entry, because the second delete removes the first insert.
     */
    public void saveAccounts(List<Account> accounts) {
        SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
        db.beginTransaction();

        for (Account account : accounts) {
            // Deleting first lets the plain INSERT in saveAccount(db, ...) act as an update for an
            // id that is already stored.
            deleteAccount(db, account);
            saveAccount(db, account);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Updates the name column of every ticket row with this id; nothing changes when no row
     * matches.
     */
    public void setTicketName(String ticketId, String name) {
        SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
        setTicketName(db, ticketId, name);
        db.close();
    }

    /**
     * Replaces one ticket whose JSON is already decrypted. The stored name is read before
     * deleteTicket removes the row and is written back once the new row is in place, so a re-saved
     * ticket keeps its name. These steps run on one connection without a transaction.
     */
    public void saveTicket(String memberId, String ticketId, String ticketString, String hash) {
        SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
        String name = getTicketName(db, memberId, ticketId);
        deleteTicket(db, memberId, ticketId);
        saveTicket(db, memberId, ticketId, ticketString, hash);
        setTicketName(db, ticketId, name);
        db.close();
    }

    /**
     * Takes JSON objects with id_member, id_ticket, hash, signature and ticket_data, decrypts each
     * ticket_data with its account's key and stores the result. All writes, including the key
     * clearing at the end, share one transaction. That transaction is marked successful even when
     * the loop stops on a JSONException, so tickets processed before that point are kept.
     */
    public void saveTickets(List<JSONObject> tickets) {
        // Loaded on a separate connection before the write connection opens, so every ticket in
        // this batch is checked against the keys as they were at the start of the call.
        List<Account> accounts = getAllAccounts();
        // A set, so an account whose tickets fail to decrypt several times is cleared only once.
        Set<String> keysToDelete = new HashSet<>();

        SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
        db.beginTransaction();

        try {
            for (JSONObject ticket : tickets) {
                // getString throws JSONException on a missing key, which ends the whole loop
                // rather than skipping just this ticket.
                String memberId = ticket.getString("id_member");
                VdgbLogger.d(TAG, "saveTickets memberId = " + memberId);
                String ticketId = ticket.getString("id_ticket");
                String hash = ticket.getString("hash");
                String dataKey = ticket.getString("signature");
                String ticketData = ticket.getString("ticket_data");

                Account account = Account.getAccount(accounts, memberId);
                // The text "null" marks an account without usable key parts; saveAccount writes it
                // for null values and deleteAccountKey writes it after a failed decryption. Such
                // accounts are skipped just like unknown member ids and reach the same warning
                // below.
                if (account != null && !account.getExponent().equals("null") && !account.getModulus().equals("null")) {
                    // The signature field goes to DataEncryption together with the account's
                    // exponent and modulus; a null result from decrypt is treated as a failed
                    // decryption.
                    DataEncryption decryption = new DataEncryption(account.getExponent(), account.getModulus(), dataKey);

                    String ticketString = decryption.decrypt(ticketData);
                    if (ticketString == null) {
                        // the account's key no longer decrypts its data, so it is cleared below
                        keysToDelete.add(account.getId());
                        continue;
                    }
                    // The name is read before the delete because deleteTicket removes the row that
                    // holds it.
                    String name = getTicketName(db, memberId, ticketId);
                    // This also removes the account's lombard and work-time rows, which saveTicket
                    // then inserts again from this ticket's data.
                    deleteTicket(db, memberId, ticketId);
                    VdgbLogger.d(TAG, "saveTickets ticketId = " + ticketId);
                    saveTicket(db, memberId, ticketId, ticketString, hash);
                    setTicketName(db, ticketId, name);
                } else {
                    VdgbLogger.w(TAG, "saveTickets account is not found for memberId = " + memberId);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each account that failed gets its exponent and modulus set to "null", so later calls
        // skip its tickets at the check above until saveAccounts stores a new key.
        if (!keysToDelete.isEmpty()) {
            for (String key : keysToDelete) {
                deleteAccountKey(db, key);
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Removes only the account row by id; its tickets and lombard rows are left in place.
     */
    private void deleteAccount(SQLiteDatabase db, Account account) {
        db.execSQL(String.format("DELETE FROM %s WHERE %s = ?",
                                 DBHelper.ACCOUNT_TABLE_NAME,
                                 DBHelper.ACCOUNT_ID),
                   new Object[]{account.getId()});
    }

    /**
     * Removes every lombard row of the account, not only those tied to one ticket.
     */
    private void deleteLombard(SQLiteDatabase db, String accountId) {
        db.execSQL(String.format("DELETE FROM %s WHERE %s = ?",
                                 DBHelper.LOMBARD_TABLE_NAME,
                                 DBHelper.ACCOUNT_ID),
                   new Object[]{accountId});
    }

    /**
     * Removes every work-time row of the account.
     */
    private void deleteWorkTime(SQLiteDatabase db, String accountId) {
        db.execSQL(String.format("DELETE FROM %s WHERE %s = ?",
                                 DBHelper.WORK_TIME_TABLE_NAME,
                                 DBHelper.ACCOUNT_ID),
                   new Object[]{accountId});
    }

    /**
     * Deletes the ticket row by ticket id alone, along with its item, event and operation rows and
     * the account-wide lombard and work-time rows; the account id is used only for those last two.
     * Both callers insert the ticket again right after, and saveTicket(db, ...) restores the
     * lombard and work times from the new ticket's JSON.
     */
    private void deleteTicket(SQLiteDatabase db, String accountId, String ticketId) {
        db.execSQL(String.format("DELETE FROM %s WHERE %s = ?",
                                 DBHelper.TICKET_TABLE_NAME,
                                 DBHelper.TICKET_ID),
                   new Object[]{ticketId});
        deleteItems(db, ticketId);
        deleteEvents(db, ticketId);
        deleteOperations(db, ticketId);
        deleteLombard(db, accountId);
        deleteWorkTime(db, accountId);
    }

    private void deleteItems(SQLiteDatabase db, String ticketID) {
        db.execSQL(String.format("DELETE FROM %s WHERE %s = ?",
                                 DBHelper.ITEM_TABLE_NAME,
                                 DBHelper.TICKET_ID),
                   new Object[]{ticketID});
    }

    private void deleteEvents(SQLiteDatabase db, String ticketID) {
        db.execSQL(String.format("DELETE FROM %s WHERE %s = ?",
                                 DBHelper.EVENT_TABLE_NAME,
                                 DBHelper.TICKET_ID),
                   new Object[]{ticketID});
    }

    private void deleteOperations(SQLiteDatabase db, String ticketId) {
        db.execSQL(String.format("DELETE FROM %s WHERE %s = ?",
                                 DBHelper.OPERATION_TABLE_NAME,
                                 DBHelper.TICKET_ID),
                   new Object[]{ticketId});
    }

    /**
     * Inserts one account row. String.valueOf turns a null exponent or modulus into the text
     * "null", the same marker that deleteAccountKey writes and saveTickets checks.
     */
    private void saveAccount(SQLiteDatabase db, Account account) {
        db.execSQL(String.format("INSERT INTO %s (%s,%s, %s, %s) VALUES (?, ?, ?, ?)",
                                 DBHelper.ACCOUNT_TABLE_NAME,
                                 DBHelper.ACCOUNT_ID, DBHelper.ACCOUNT_LOMBARD_ID, DBHelper.ACCOUNT_EXPONENT, DBHelper.ACCOUNT_MODULUS),
                   new Object[]{String.valueOf(account.getId()), String.valueOf(account.getLombardId()),
                                String.valueOf(account.getExponent()), String.valueOf(account.getModulus())});
    }

    /**
     * Keeps the account row and its lombard id but replaces both key parts with the text 'null',
     * which makes saveTickets skip the account.
     */
    private void deleteAccountKey(SQLiteDatabase db, String accountId) {
        db.execSQL(String.format("UPDATE %s SET %s = 'null', %s = 'null' WHERE %s = ?",
                                 DBHelper.ACCOUNT_TABLE_NAME,
                                 DBHelper.ACCOUNT_EXPONENT, DBHelper.ACCOUNT_MODULUS,
                                 DBHelper.ACCOUNT_ID),
                   new Object[]{accountId});
    }

    /**
     * Parses a decrypted ticket string of the form {"ticket": {...}} and inserts the ticket row,
     * followed by its items, events, operations and lombard. A JSONException on any top-level
     * ticket field skips the whole insert, and whatever the caller deleted beforehand stays
     * deleted. Failures inside the child helpers skip only the faulty element.
     */
    private void saveTicket(SQLiteDatabase db, String accountId, String ticketId, String ticketString, String hash) {
        try {
            JSONObject json = new JSONObject(ticketString);
            JSONObject ticket = json.getJSONObject("ticket");

            String ticketNum = ticket.getString("name");
            // Date fields are multiplied by 1000 before storing, so 90 becomes 90000; event and
            // operation times use the same scale. credit_period is stored as received.
            long laidDate = ticket.getLong("laid_date") * 1000;
            long payDate = ticket.getLong("pay_date") * 1000;
            long sellDate = ticket.getLong("sell_date") * 1000;
            long creditPeriod = ticket.getLong("credit_period");
            double sum = ticket.getDouble("sum");
            int status = ticket.getInt("status");
            // All four nested values are read before the insert, so a ticket lacking any of them
            // is not stored at all.
            JSONArray items = ticket.getJSONArray("items");
            JSONArray events = ticket.getJSONArray("events");
            JSONArray operations = ticket.getJSONArray("operations");
            JSONObject lombard = ticket.getJSONObject("lombard");

            // The name is read from the existing row by getTicketName before the insert. When
            // saveTicket(String...) or saveTickets has already deleted that row, the lookup finds
            // nothing and the name is an empty string; those callers read the name before the
            // delete and set it again afterwards.
            db.execSQL(String.format("INSERT INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) " +
                            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
                    DBHelper.TICKET_TABLE_NAME,
                    DBHelper.ACCOUNT_ID, DBHelper.TICKET_ID, DBHelper.TICKET_NUMBER, DBHelper.TICKET_NAME, DBHelper.TICKET_SUM, DBHelper.TICKET_LAID_DATE, DBHelper.TICKET_PAY_DATE, DBHelper.TICKET_SELL_DATE, DBHelper.TICKET_CREDIT_PERIOD, DBHelper.TICKET_STATUS, DBHelper.TICKET_HASH),
                    new Object[]{accountId, ticketId, ticketNum, getTicketName(db, accountId, ticketId), sum, laidDate, payDate, sellDate, creditPeriod, status, hash});

            // Child rows are keyed by ticket id, lombard rows by account id.
            saveItems(db, ticketId, items);
            saveEvents(db, ticketId, events);
            saveOperations(db, ticketId, operations);
            // Every ticket save inserts the lombard again. Because deleteTicket first cleared the
            // account's lombard rows, the account keeps a single set taken from the latest ticket
            // saved.
            saveLombard(db, accountId, lombard);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by both public save paths to write back the name that was read before the delete.
     */
    private void setTicketName(SQLiteDatabase db, String ticketId, String name) {
        db.execSQL(String.format("UPDATE %s SET %s = ? WHERE %s = ?",
                                 DBHelper.TICKET_TABLE_NAME,
                                 DBHelper.TICKET_NAME,
                                 DBHelper.TICKET_ID),
                   new Object[]{name, ticketId});
    }

    /**
     * Inserts one item row per array element, using the item's code as its id; an element missing
     * a field is skipped while the rest are still stored.
     */
    private void saveItems(SQLiteDatabase db, String ticketid, JSONArray items) {
        for (int i = 0; i < items.length(); ++i) {
            try {
                JSONObject itm = items.getJSONObject(i);
                String name = itm.getString("name");
                String code = itm.getString("code");
                int count = itm.getInt("count");
                double valuationSum = itm.getDouble("valuation_sum");
                double creditSum = itm.getDouble("credit_sum");

                db.execSQL(String.format("INSERT INTO %s (%s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?);",
                        DBHelper.ITEM_TABLE_NAME,
                        DBHelper.TICKET_ID, DBHelper.ITEM_ID, DBHelper.ITEM_NAME, DBHelper.ITEM_COUNT, DBHelper.ITEM_VALUATION_SUM, DBHelper.ITEM_CREDIT_SUM),
                        new Object[]{ticketid, code, name, count, valuationSum, creditSum});
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts one event row per element with event_time multiplied by 1000; a malformed element is
     * skipped.
     */
    private void saveEvents(SQLiteDatabase db, String ticketId, JSONArray events) {
        for (int i = 0; i < events.length(); ++i) {
            try {
                JSONObject event = events.getJSONObject(i);
                int type = event.getInt("type");
                long time = event.getLong("event_time") * 1000;
                String eventString = event.getString("event");

                db.execSQL(String.format("INSERT INTO %s (%s, %s, %s, %s) VALUES (?, ?, ?, ?);",
                        DBHelper.EVENT_TABLE_NAME,
                        DBHelper.TICKET_ID, DBHelper.EVENT_TYPE, DBHelper.EVENT_TIME, DBHelper.EVENT_DESCRIPTION),
                        new Object[]{ticketId, type, time, eventString});
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts one operation row per element. The operation's items are stored only as their codes,
     * joined in one text column with a space after each: codes A1 and B2 become "A1 B2 ".
     * getOperations splits this back and looks the items up by code.
     */
    private void saveOperations(SQLiteDatabase db, String ticketId, JSONArray operations) {
        for (int i = 0; i < operations.length(); ++i) {
            try {
                JSONObject operation = operations.getJSONObject(i);
                int type = operation.getInt("type");
                long time = operation.getLong("operation_time") * 1000;
                String operationString = operation.getString("operation");

                String codes = "";
                // A missing items array or an item without a code skips the whole operation.
                JSONArray opItems = operation.getJSONArray("items");
                for (int j = 0; j < opItems.length(); ++j) {
                    codes += opItems.getJSONObject(j).getString("code") + " ";
                }

                db.execSQL(String.format("INSERT INTO %s (%s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?);",
                        DBHelper.OPERATION_TABLE_NAME,
                        DBHelper.TICKET_ID, DBHelper.OPERATION_TIME, DBHelper.OPERATION_TYPE, DBHelper.OPERATION_DESCRIPTION, DBHelper.OPERATION_ITEMS),
                        new Object[]{ticketId, time, type, operationString, codes});
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts the lombard row for the account and then its work times. If any of the five text
     * fields is missing, neither is stored; if only work_time is missing, the lombard row stays
     * without work times.
     */
    private void saveLombard(SQLiteDatabase db, String accountId, JSONObject lombard) {
        try {
            db.execSQL(String.format("INSERT INTO %s (%s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?);",
                    DBHelper.LOMBARD_TABLE_NAME,
                    DBHelper.ACCOUNT_ID, DBHelper.LOMBARD_NAME, DBHelper.LOMBARD_LOCATION, DBHelper.LOMBARD_PHONE, DBHelper.LOMBARD_SITE, DBHelper.LOMBARD_INFO),
                    new Object[]{accountId, lombard.getString("name"), lombard.getString("location"), lombard.getString("phone"), lombard.getString("site"), lombard.getString("other_info")});
            saveWorkTime(db, accountId, lombard.getJSONArray("work_time"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores one row per work_time element with the four times as the integers received; a
     * malformed element is skipped.
     */
    private void saveWorkTime(SQLiteDatabase db, String accountId, JSONArray workTime) {
        for (int i = 0; i < workTime.length(); ++i) {
            try {
                JSONObject object = workTime.getJSONObject(i);
                String day = object.getString("day");
                int startTime = object.getInt("start_time");
                int endTime = object.getInt("end_time");
                int dinnerStart = object.getInt("dinner_start");
                int dinnerEnd = object.getInt("dinner_end");

                db.execSQL(String.format("INSERT INTO %s (%s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?);",
                        DBHelper.WORK_TIME_TABLE_NAME,
                        DBHelper.ACCOUNT_ID, DBHelper.WORK_TIME_DAY, DBHelper.WORK_TIME_START_TIME, DBHelper.WORK_TIME_END_TIME, DBHelper.WORK_TIME_DINNER_START, DBHelper.WORK_TIME_DINNER_END),
                        new Object[]{accountId, day, startTime, endTime, dinnerStart, dinnerEnd});
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns all items of a ticket in the order the query yields them, or an empty list.
     */
    private List<Item> getItems(SQLiteDatabase db, String ticketId) {
        Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = ?",
                                                  DBHelper.ITEM_TABLE_NAME,
                                                  DBHelper.TICKET_ID),
                                    new String[]{ticketId});

        List<Item> items = new ArrayList<>();

        while (cursor.moveToNext()) {
            items.add(getItemFromCursor(cursor));
        }

        cursor.close();
        return items;
    }

    /**
     * Returns the first item matching both the ticket id and the item id, or null.
     */
    private Item getItem(SQLiteDatabase db, String ticketId, String itemId) {
        Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = ? AND %s = ?",
                                                  DBHelper.ITEM_TABLE_NAME,
                                                  DBHelper.TICKET_ID,
                                                  DBHelper.ITEM_ID),
                                    new String[]{ticketId, itemId});

        Item item = null;

        if (cursor.moveToFirst()) {
            item = getItemFromCursor(cursor);
        }

        cursor.close();
        return item;
    }

    /**
     * The cursor must be positioned on a row of the item table.
     */
    private Item getItemFromCursor(Cursor cursor) {
        String itemId = cursor.getString(cursor.getColumnIndex(DBHelper.ITEM_ID));
        String name = cursor.getString(cursor.getColumnIndex(DBHelper.ITEM_NAME));

        Item item = new Item(itemId, name);
        item.setCount(cursor.getInt(cursor.getColumnIndex(DBHelper.ITEM_COUNT)));
        item.setValuationSum(cursor.getDouble(cursor.getColumnIndex(DBHelper.ITEM_VALUATION_SUM)));
        item.setCreditSum(cursor.getDouble(cursor.getColumnIndex(DBHelper.ITEM_CREDIT_SUM)));

        return item;
    }

    /**
     * Returns every account row, demo account included. Each Account carries only id, exponent and
     * modulus; the lombard id column is not read into it.
     */
    public List<Account> getAllAccounts() {
        List<Account> accounts = new ArrayList<>();
        String sql = String.format("SELECT * FROM %s", DBHelper.ACCOUNT_TABLE_NAME);
        SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            accounts.add(getAccountFromCursor(cursor));
        }

        cursor.close();
        db.close();

        return accounts;
    }

    /**
     * Filters the demo account out in Java after all rows are loaded.
     */
    public List<Account> getAccounts() {
        List<Account> allAccounts = getAllAccounts();
        List<Account> accounts = new ArrayList<>();

        for (Account a : allAccounts) {
            if (!Account.DEMO_ACCOUNT_ID.equals(a.getId())) accounts.add(a);
        }

        return accounts;
    }

    /**
     * Ids of all stored accounts, demo account included.
     */
    public List<String> getAccountsIds() {
        List<String> ids = new ArrayList<>();
        String sql = String.format("SELECT %s FROM %s", DBHelper.ACCOUNT_ID, DBHelper.ACCOUNT_TABLE_NAME);
        SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        // Looked up once because only this one column is selected.
        int index = cursor.getColumnIndex(DBHelper.ACCOUNT_ID);

        while (cursor.moveToNext()) {
            ids.add(cursor.getString(index));
        }

        cursor.close();
        db.close();
        return ids;
    }

    /**
     * Returns the account from the first row with this id, or null when there is none.
     */
    public Account getAccount(String id) {
        String sql = String.format("SELECT * FROM %s WHERE %s = ?",
                                   DBHelper.ACCOUNT_TABLE_NAME,
                                   DBHelper.ACCOUNT_ID);

        SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{id});

        Account account = null;

        if (cursor.moveToFirst()) {
            account = getAccountFromCursor(cursor);
        }

        cursor.close();
        db.close();

        return account;
    }

    private Account getAccountFromCursor(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex(DBHelper.ACCOUNT_ID));
        String exponent = cursor.getString(cursor.getColumnIndex(DBHelper.ACCOUNT_EXPONENT));
        String modulus = cursor.getString(cursor.getColumnIndex(DBHelper.ACCOUNT_MODULUS));

        return new Account(id, exponent, modulus);
    }

    /**
     * Loads every non-demo ticket with its child data on one read connection.
     */
    public List<Ticket> getTickets() {
        List<Ticket> tickets;
        SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
        tickets = getTicketsWithoutDemo(db);
        db.close();

        return tickets;
    }

    /**
     * Loads only the demo account's tickets, through the same helper that serves any single
     * account.
     */
    public List<Ticket> getDemoTickets() {
        List<Ticket> tickets;
        SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
        tickets = getTickets(db, Account.DEMO_ACCOUNT_ID);
        db.close();

        return tickets;
    }

    /**
     * Reads the account's ticket rows, then fills each ticket with items, events, operations and
     * the account's lombard. The lombard is queried again for every ticket, so each ticket gets
     * its own Lombard object built from the same row.
     */
    private List<Ticket> getTickets(SQLiteDatabase db, String accountId) {
        List<Ticket> tickets = new ArrayList<>();

        Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = ?",
                                                  DBHelper.TICKET_TABLE_NAME,
                                                  DBHelper.ACCOUNT_ID),
                                    new String[]{accountId});

        while (cursor.moveToNext()) {
            tickets.add(getTicketFromCursor(cursor));
        }

        for (Ticket t : tickets) {
            t.setAccountId(accountId);
            t.setItems(getItems(db, t.getId()));
            t.setEvents(getEvents(db, t.getId()));
            t.setOperations(getOperations(db, t.getId()));
            t.setLombard(getLombard(db, accountId));
        }

        cursor.close();

        return tickets;
    }

    /**
     * Works like getTickets(db, accountId), but for every account except the demo one; the demo id
     * is written into the SQL text rather than bound. All ticket rows are read and the cursor is
     * closed before the child queries run on the same connection.
     */
    private List<Ticket> getTicketsWithoutDemo(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s != '%s'",
                                                  DBHelper.TICKET_TABLE_NAME,
                                                  DBHelper.ACCOUNT_ID,
                                                  Account.DEMO_ACCOUNT_ID),
                                    null);

        List<Ticket> tickets = new ArrayList<>();

        while (cursor.moveToNext()) {
            String accountId = cursor.getString(cursor.getColumnIndex(DBHelper.ACCOUNT_ID));
            Ticket ticket = getTicketFromCursor(cursor);
            ticket.setAccountId(accountId);
            tickets.add(ticket);
        }

        cursor.close();

        for (Ticket t : tickets) {
            t.setItems(getItems(db, t.getId()));
            t.setEvents(getEvents(db, t.getId()));
            t.setOperations(getOperations(db, t.getId()));
            t.setLombard(getLombard(db, t.getAccountId()));
        }

        return tickets;
    }

    /**
     * Returns one bare Ticket per stored row, demo tickets included, carrying only id and hash.
     * Demo tickets saved through saveDemoTicket carry an empty hash.
     */
    public List<Ticket> getTicketsHashes() {
        String sql = String.format("SELECT %s, %s FROM %s", DBHelper.TICKET_ID, DBHelper.TICKET_HASH, DBHelper.TICKET_TABLE_NAME);
        SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        List<Ticket> tickets = new ArrayList<>();

        while (cursor.moveToNext()) {
            Ticket ticket = new Ticket(cursor.getString(cursor.getColumnIndex(DBHelper.TICKET_ID)));
            ticket.setHash(cursor.getString(cursor.getColumnIndex(DBHelper.TICKET_HASH)));
            tickets.add(ticket);
        }

        cursor.close();
        db.close();
        return tickets;
    }

    /**
     * Works like getTicketsWithoutDemo, but without the account filter.
     */
    private List<Ticket> getTickets(SQLiteDatabase db) {
        List<Ticket> tickets = new ArrayList<>();

        Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s",
                                                  DBHelper.TICKET_TABLE_NAME),
                                    null);

        while (cursor.moveToNext()) {
            String accountId = cursor.getString(cursor.getColumnIndex(DBHelper.ACCOUNT_ID));
            Ticket ticket = getTicketFromCursor(cursor);
            ticket.setAccountId(accountId);
            tickets.add(ticket);
        }

        cursor.close();

        for (Ticket t : tickets) {
            t.setItems(getItems(db, t.getId()));
            t.setEvents(getEvents(db, t.getId()));
            t.setOperations(getOperations(db, t.getId()));
            t.setLombard(getLombard(db, t.getAccountId()));
        }

        return tickets;
    }

    /**
     * Maps the ticket columns only; callers set the account id and the child lists.
     */
    private Ticket getTicketFromCursor(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex(DBHelper.TICKET_ID));
        String ticketNumber = cursor.getString(cursor.getColumnIndex(DBHelper.TICKET_NUMBER));
        Ticket ticket = new Ticket(id, ticketNumber);
        ticket.setLaidDate(cursor.getLong(cursor.getColumnIndex(DBHelper.TICKET_LAID_DATE)));
        ticket.setPayDate(cursor.getLong(cursor.getColumnIndex(DBHelper.TICKET_PAY_DATE)));
        ticket.setSellDate(cursor.getLong(cursor.getColumnIndex(DBHelper.TICKET_SELL_DATE)));
        ticket.setCreditPeriod(cursor.getLong(cursor.getColumnIndex(DBHelper.TICKET_CREDIT_PERIOD)));
        ticket.setName(cursor.getString(cursor.getColumnIndex(DBHelper.TICKET_NAME)));
        ticket.setSum(cursor.getDouble(cursor.getColumnIndex(DBHelper.TICKET_SUM)));
        ticket.setStatus(cursor.getInt(cursor.getColumnIndex(DBHelper.TICKET_STATUS)));
        ticket.setHash(cursor.getString(cursor.getColumnIndex(DBHelper.TICKET_HASH)));
        return ticket;
    }

    /**
     * A convenience form that opens its own read connection for the lookup.
     */
    private String getTicketName(String accountId, String ticketId) {
        return getTicketName(new DBHelper(context).getReadableDatabase(), accountId, ticketId);
    }

    /**
     * Returns the stored name, or an empty string when no row matches both the account id and the
     * ticket id. A matching row whose name column is NULL yields null.
     */
    private String getTicketName(SQLiteDatabase db, String accountId, String ticketId) {
        Cursor cursor = db.rawQuery(String.format("SELECT %s FROM %s WHERE %s = ? AND %s = ?",
                                                  DBHelper.TICKET_NAME,
                                                  DBHelper.TICKET_TABLE_NAME,
                                                  DBHelper.ACCOUNT_ID,
                                                  DBHelper.TICKET_ID),
                                    new String[]{accountId, ticketId});

        String name = "";

        if (cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex(DBHelper.TICKET_NAME));
        }

        cursor.close();

        return name;
    }

    /**
     * Events come newest first because the query sorts them by time in descending order.
     */
    private List<Event> getEvents(SQLiteDatabase db, String ticketId) {
        Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = ? ORDER BY %s DESC",
                                                  DBHelper.EVENT_TABLE_NAME,
                                                  DBHelper.TICKET_ID,
                                                  DBHelper.EVENT_TIME),
                                    new String[]{ticketId});
        List<Event> events = new ArrayList<>();

        while (cursor.moveToNext()) {
            events.add(getEventFromCursor(cursor));
        }

        cursor.close();
        return events;
    }

    private Event getEventFromCursor(Cursor cursor) {
        long time = cursor.getLong(cursor.getColumnIndex(DBHelper.EVENT_TIME));
        int type = cursor.getInt(cursor.getColumnIndex(DBHelper.EVENT_TYPE));
        String message = cursor.getString(cursor.getColumnIndex(DBHelper.EVENT_DESCRIPTION));
        return new Event(time, type, message);
    }

    /**
     * Returns operations newest first, each given the items whose codes were stored with it.
     */
    private List<Operation> getOperations(SQLiteDatabase db, String ticketId) {
        Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = ? ORDER BY %s DESC",
                                                  DBHelper.OPERATION_TABLE_NAME,
                                                  DBHelper.TICKET_ID,
                                                  DBHelper.OPERATION_TIME),
                                    new String[]{ticketId});
        List<String[]> itemsCodes = new ArrayList<>();
        List<Operation> operations = new ArrayList<>();

        while (cursor.moveToNext()) {
            operations.add(getOperationFromCursor(cursor));
            // Collected in a list parallel to operations, so index i of both lists refers to the
            // same row. split drops the trailing empty string, so "A1 B2 " yields A1 and B2. An
            // operation stored with no codes yields one empty string, which matches only an item
            // whose id is empty.
            itemsCodes.add(cursor.getString(cursor.getColumnIndex(DBHelper.OPERATION_ITEMS)).split(" "));
        }

        cursor.close();

        for (int i = 0; i < operations.size(); ++i) {
            List<Item> items = getItems(db, ticketId, itemsCodes.get(i));
            operations.get(i).setItems(items);
        }

        return operations;
    }

    /**
     * Builds an IN clause with one placeholder per code plus a final placeholder for the ticket
     * id. Codes A1 and B2 give "IN (?, ?) AND ... = ?" with the arguments A1, B2 and the ticket
     * id. Codes with no item under this ticket are simply not returned.
     */
    private List<Item> getItems(SQLiteDatabase db, String ticketId, String[] itemsCodes) {
        StringBuilder sb = new StringBuilder();

        sb.append("SELECT * FROM ");
        sb.append(DBHelper.ITEM_TABLE_NAME);
        sb.append(" WHERE ");
        sb.append(DBHelper.ITEM_ID);
        sb.append(" IN (");
        // The extra slot at the last index holds the ticket id.
        String[] args = new String[itemsCodes.length + 1];
        for (int i = 0; i < itemsCodes.length; ++i) {
            sb.append("?");
            args[i] = itemsCodes[i];
            if (i < itemsCodes.length - 1) sb.append(", ");
        }
        sb.append(") AND ");
        sb.append(DBHelper.TICKET_ID);
        sb.append(" = ?;");
        args[itemsCodes.length] = ticketId;

        Cursor cursor = db.rawQuery(sb.toString(), args);
        List<Item> items = new ArrayList<>();

        while (cursor.moveToNext()) {
            items.add(getItemFromCursor(cursor));
        }

        cursor.close();
        return items;
    }

    /**
     * getOperations attaches the items afterwards.
     */
    private Operation getOperationFromCursor(Cursor cursor) {
        long time = cursor.getLong(cursor.getColumnIndex(DBHelper.OPERATION_TIME));
        int type = cursor.getInt(cursor.getColumnIndex(DBHelper.OPERATION_TYPE));
        String description = cursor.getString(cursor.getColumnIndex(DBHelper.OPERATION_DESCRIPTION));

        Operation operation = new Operation(type, time);
        operation.setDescription(description);

        return operation;
    }

    /**
     * Looks up a lombard by the lombard id stored on an account rather than by account id; returns
     * null when nothing matches.
     */
    public Lombard getLombardWithLombardId(String lombardId) {
        SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
        Lombard lombard = getLombardWithLombardId(db, lombardId);
        db.close();

        return lombard;
    }

    private Lombard getLombardWithLombardId(SQLiteDatabase db, String lombardId) {
        // The subquery turns the lombard id into an account id. When several accounts share that
        // lombard id, SQLite compares against the first row the subquery returns.
        Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = (%s)",
                                                  DBHelper.LOMBARD_TABLE_NAME,
                                                  DBHelper.ACCOUNT_ID,
                                                  String.format("SELECT %s FROM %s WHERE %s = ?",
                                                                DBHelper.ACCOUNT_ID,
                                                                DBHelper.ACCOUNT_TABLE_NAME,
                                                                DBHelper.ACCOUNT_LOMBARD_ID)),
                                    new String[]{lombardId});
        Lombard lombard = null;

        if (cursor.moveToFirst()) {
            lombard = getLombardFromCursor(cursor);
        }

        cursor.close();
        return lombard;
    }

    /**
     * Returns the first lombard row of the account, or null.
     */
    private Lombard getLombard(SQLiteDatabase db, String accountId) {
        Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = ?",
                                                  DBHelper.LOMBARD_TABLE_NAME,
                                                  DBHelper.ACCOUNT_ID),
                                    new String[]{accountId});
        Lombard lombard = null;

        if (cursor.moveToFirst()) {
            lombard = getLombardFromCursor(cursor);
        }

        cursor.close();
        return lombard;
    }

    /**
     * Builds the Lombard with its name wrapped in double quotes, so Central becomes "Central" with
     * the quotes included. It loads the work schedule through getWorkSchedule, which opens a
     * separate read connection.
     */
    private Lombard getLombardFromCursor(Cursor cursor) {
        String accountId = cursor.getString(cursor.getColumnIndex(DBHelper.ACCOUNT_ID));
        String name = cursor.getString(cursor.getColumnIndex(DBHelper.LOMBARD_NAME));
        String location = cursor.getString(cursor.getColumnIndex(DBHelper.LOMBARD_LOCATION));
        String phone = cursor.getString(cursor.getColumnIndex(DBHelper.LOMBARD_PHONE));
        String site = cursor.getString(cursor.getColumnIndex(DBHelper.LOMBARD_SITE));
        String info = cursor.getString(cursor.getColumnIndex(DBHelper.LOMBARD_INFO));

        Lombard lombard = new Lombard(accountId, String.format("\"%s\"", name));
        lombard.setLocation(location);
        lombard.setPhone(phone);
        lombard.setSite(site);
        lombard.setInfo(info);
        lombard.setWorkSchedule(getWorkSchedule(accountId));

        return lombard;
    }

    /**
     * Returns the account's work days sorted by the day column and wrapped in a WorkSchedule; an
     * account with no rows gets an empty schedule.
     */
    private WorkSchedule getWorkSchedule(String accountId) {
        List<WorkDay> days = new ArrayList<>();
        String sql = String.format("SELECT * FROM %s WHERE %s = ? ORDER BY %s",
                                   DBHelper.WORK_TIME_TABLE_NAME,
                                   DBHelper.ACCOUNT_ID,
                                   DBHelper.WORK_TIME_DAY);
        SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{accountId});

        while (cursor.moveToNext()) {
            days.add(getWorkDayFromCursor(cursor));
        }

        cursor.close();
        db.close();

        return new WorkSchedule(days);
    }

    /**
     * The day value itself is not read; a WorkDay holds only its times, and its position in the
     * list follows the day ordering from the query.
     */
    private WorkDay getWorkDayFromCursor(Cursor cursor) {
        int start = cursor.getInt(cursor.getColumnIndex(DBHelper.WORK_TIME_START_TIME));
        int end = cursor.getInt(cursor.getColumnIndex(DBHelper.WORK_TIME_END_TIME));
        int dinnerStart = cursor.getInt(cursor.getColumnIndex(DBHelper.WORK_TIME_DINNER_START));
        int dinnerEnd = cursor.getInt(cursor.getColumnIndex(DBHelper.WORK_TIME_DINNER_END));

        WorkDay workDay = new WorkDay(start, end);
        workDay.setDinnerStart(dinnerStart);
        workDay.setDinnerEnd(dinnerEnd);

        return workDay;
    }

    /**
     * Opens the asset named "sample_" plus the number, for example "sample_2", and stores it as a
     * ticket of the demo account.
     */
    public void saveDemoTicket(int number) {
        try {
            InputStream stream = context.getAssets().open("sample_" + number);
            // The asset text is parsed as ticket JSON that needs no decryption, under ticket id
            // "demo_" plus the number and with an empty hash. A missing asset makes open throw
            // IOException, and nothing is saved.
            saveTicket(Account.DEMO_ACCOUNT_ID, "demo_" + number, getStringFromInputStream(stream), "");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stream line by line and joins the lines without separators, so the lines {"a": and
     * 1} give {"a":1}. Returns an empty string for a null stream or on a read error.
     */
    private String getStringFromInputStream(InputStream stream) {
        if (stream == null) return "";

        String result = "";

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(stream));

            StringBuilder sb = new StringBuilder();
            String s;

            while ((s = br.readLine()) != null) {
                sb.append(s);
            }
            br.close();

            return sb.toString();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    private void log(String message) {
        Log.d("JSON_TEST", message);
    }
}
