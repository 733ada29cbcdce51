/*
 * Defines the on-device SQLite schema as string constants and creates all seven tables when the
 * database file is first opened. Other code can use these constants for table and column names.
 * Because onCreate runs once per file, changing a constant only affects newly created databases.
 * Lombard and work-time rows link back to an account by account_id; tickets also carry account_id.
 * Items, events and operations link to a ticket by ticket_id.
 */
package ru.tordarix.lombard.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. Raising it on an
     * existing install makes the framework call onUpgrade instead of onCreate, so tables added to
     * onCreate would not appear on those devices.
     */
    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "database.db";

    public static final String ACCOUNT_TABLE_NAME = "accounts";
    public static final String ACCOUNT_ID = "account_id";
    public static final String ACCOUNT_LOMBARD_ID = "lombard_id";
    public static final String ACCOUNT_EXPONENT = "exponent";
    public static final String ACCOUNT_MODULUS = "modulus";

    public static final String LOMBARD_TABLE_NAME = "lombards";
    /**
     * The literal column "name" is used in the lombards, tickets and items tables. Each constant
     * is unique only within its own table, so a join selecting more than one of them needs
     * aliases.
     */
    public static final String LOMBARD_NAME = "name";
    public static final String LOMBARD_PHONE = "phone";
    public static final String LOMBARD_LOCATION = "location";
    public static final String LOMBARD_INFO = "info";
    public static final String LOMBARD_SITE = "site";

    public static final String TICKET_TABLE_NAME = "tickets";
    /**
     * ticket_id is the primary key of tickets and a plain NOT NULL column in items, events and
     * operations. None of them declares a foreign key, so deleting a ticket leaves those rows in
     * place unless the caller removes them.
     */
    public static final String TICKET_ID = "ticket_id";
    public static final String TICKET_NAME = "name";
    public static final String TICKET_NUMBER = "ticket_number";

    /**
     * The three dates and the credit period are created as INTEGER columns, so SQLite compares and
     * sorts them numerically.
     */
    public static final String TICKET_LAID_DATE = "laid_date";
    public static final String TICKET_PAY_DATE = "pay_date";
    public static final String TICKET_SELL_DATE = "sell_date";
    public static final String TICKET_CREDIT_PERIOD = "credit_period";

    public static final String TICKET_SUM = "sum";
    public static final String TICKET_STATUS = "status";

    public static final String TICKET_HASH = "hash";

    public static final String ITEM_TABLE_NAME = "items";
    public static final String ITEM_ID = "item_id";
    public static final String ITEM_NAME = "name";
    public static final String ITEM_COUNT = "count";
    public static final String ITEM_VALUATION_SUM = "valuation_sum";
    public static final String ITEM_CREDIT_SUM = "credit_sum";

    public static final String EVENT_TABLE_NAME = "events";
    public static final String EVENT_ID = "event_id";
    public static final String EVENT_TYPE = "event_type";
    public static final String EVENT_TIME = "event_time";
    public static final String EVENT_DESCRIPTION = "event_description";

    public static final String OPERATION_TABLE_NAME = "operations";
    public static final String OPERATION_ID = "operation_id";
    public static final String OPERATION_TIME = "operation_time";
    public static final String OPERATION_TYPE = "operation_type";
    public static final String OPERATION_DESCRIPTION = "operation_description";
    /**
     * This column's literal equals ITEM_TABLE_NAME, but here it is a TEXT column of the operations
     * table, not a reference to the items table.
     */
    public static final String OPERATION_ITEMS = "items";

    public static final String WORK_TIME_TABLE_NAME = "work_time";
    public static final String WORK_TIME_DAY = "day";
    public static final String WORK_TIME_START_TIME = "start_time";
    public static final String WORK_TIME_END_TIME = "end_time";
    public static final String WORK_TIME_DINNER_START = "dinner_start";
    public static final String WORK_TIME_DINNER_END = "dinner_end";

    /**
     * The null CursorFactory selects the default cursors. The file is not opened until
     * getReadableDatabase or getWritableDatabase is first called.
     */
    public DBHelper(Context context){
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createAccountsTable(sqLiteDatabase);
        createLombardTable(sqLiteDatabase);
        createTicketsTable(sqLiteDatabase);
        createItemsTable(sqLiteDatabase);
        createEventsTable(sqLiteDatabase);
        createOperationsTable(sqLiteDatabase);
        createWorkTimeTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * account_id is UNIQUE, so a second row for the same account fails with a constraint error
     * unless the caller picks a conflict strategy. exponent and modulus may be null.
     */
    private void createAccountsTable(SQLiteDatabase db) {
        String createTableQuery = "CREATE TABLE " + ACCOUNT_TABLE_NAME + " ( " + ACCOUNT_ID + " TEXT NOT NULL UNIQUE, "
                + ACCOUNT_LOMBARD_ID + " TEXT NOT NULL, " + ACCOUNT_EXPONENT + " TEXT, " + ACCOUNT_MODULUS + " TEXT)";
        db.execSQL(createTableQuery);
    }

    /**
     * The lombard row is keyed by the account_id column, not by lombard_id. UNIQUE limits it to
     * one row per account.
     */
    private void createLombardTable(SQLiteDatabase db) {
        String createTableQuery = "CREATE TABLE " + LOMBARD_TABLE_NAME + " (" + ACCOUNT_ID + " TEXT NOT NULL UNIQUE, "
                + LOMBARD_NAME + " TEXT, " + LOMBARD_PHONE + " TEXT, " + LOMBARD_LOCATION + " TEXT, " + LOMBARD_INFO
                + " TEXT, " + LOMBARD_SITE + " TEXT" + ");";
        db.execSQL(createTableQuery);
    }

    /**
     * Every column except name is NOT NULL, so an insert must supply the number, all dates, the
     * period, sum, status and hash.
     */
    private void createTicketsTable(SQLiteDatabase db) {
        String createTableQuery = "CREATE TABLE " + TICKET_TABLE_NAME + "(" + ACCOUNT_ID + " TEXT NOT NULL, "
                + TICKET_ID + " TEXT NOT NULL UNIQUE PRIMARY KEY, " + TICKET_NUMBER + " TEXT NOT NULL, "
                + TICKET_NAME + " TEXT, " + TICKET_LAID_DATE + " INTEGER NOT NULL, " + TICKET_PAY_DATE + " INTEGER NOT NULL, "
                + TICKET_SELL_DATE + " INTEGER NOT NULL, " + TICKET_CREDIT_PERIOD + " INTEGER NOT NULL, " + TICKET_SUM
                + " INTEGER NOT NULL, " + TICKET_STATUS + " INTEGER NOT NULL, " + TICKET_HASH + " TEXT NOT NULL);";
        db.execSQL(createTableQuery);
    }

    /**
     * Items have no primary key and item_id is not unique, so the same item_id can appear under
     * several tickets or twice under one.
     */
    private void createItemsTable(SQLiteDatabase db) {
        String createTableQuery = "CREATE TABLE " + ITEM_TABLE_NAME + " ( " + TICKET_ID + " TEXT NOT NULL, " + ITEM_ID
                + " TEXT NOT NULL, " + ITEM_NAME + " TEXT NOT NULL, " + ITEM_COUNT + " INTEGER NOT NULL, " + ITEM_VALUATION_SUM
                + " INTEGER NOT NULL, " + ITEM_CREDIT_SUM + " INTEGER NOT NULL);";
        db.execSQL(createTableQuery);
    }

    /**
     * AUTOINCREMENT keeps event_id strictly increasing and never reuses the ids of deleted rows;
     * SQLite tracks this in sqlite_sequence.
     */
    private void createEventsTable(SQLiteDatabase db) {
        String createTableQuery = "CREATE TABLE " + EVENT_TABLE_NAME + " ( " + TICKET_ID + " TEXT NOT NULL, " + EVENT_ID
                + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, " + EVENT_TYPE + " INTEGER NOT NULL, "
                + EVENT_TIME + " INTEGER NOT NULL, " + EVENT_DESCRIPTION + " TEXT NOT NULL)";
        db.execSQL(createTableQuery);
    }

    private void createOperationsTable(SQLiteDatabase db) {
        String createTableQuery = "CREATE TABLE " + OPERATION_TABLE_NAME + " ( " + TICKET_ID + " TEXT NOT NULL, "
                + OPERATION_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, " + OPERATION_TIME + " INTEGER NOT NULL, "
                + OPERATION_TYPE + " INTEGER NOT NULL, " + OPERATION_DESCRIPTION + " TEXT NOT NULL, " + OPERATION_ITEMS + " TEXT)";
        db.execSQL(createTableQuery);
    }

    /**
     * There is no key or uniqueness constraint, so nothing stops two rows for the same account and
     * day; readers decide which one to use.
     */
    private void createWorkTimeTable(SQLiteDatabase db) {
        String createTableQuery = "CREATE TABLE " + WORK_TIME_TABLE_NAME + " ( " + ACCOUNT_ID + " TEXT NOT NULL, "
                + WORK_TIME_DAY+ " INTEGER NOT NULL, " + WORK_TIME_START_TIME + " INTEGER NOT NULL, " + WORK_TIME_END_TIME
                + " INTEGER NOT NULL, " + WORK_TIME_DINNER_START + " INTEGER NOT NULL, " + WORK_TIME_DINNER_END + " INTEGER NOT NULL)";
        db.execSQL(createTableQuery);
    }

}
