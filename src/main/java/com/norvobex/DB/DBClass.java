/*
 * Keeps a local SQLite copy of the food menu, delivery areas, buildings, companies, landmarks,
 * settings, sidebar links, the user profile and per-item order quantities, and answers the app's
 * queries against them. The helper creates every table when the database file is new and drops and
 * recreates all of them when DB_VERSION rises, so an upgrade discards stored rows. initialize()
 * must run before the query and insert methods, because they all go through the db field it opens.
 * Insert methods write parsed server data from model lists or JSON arrays, some of them inside one
 * transaction. Read methods either return an open Cursor that the caller must close, or build
 * lists, JSON objects or a MenuResponse and close their cursor themselves.
 */
package com.norvobex.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norvobex.App.AppConfig;
import com.norvobex.Models.Bldgs;
import com.norvobex.Models.CategoryFoods;
import com.norvobex.Models.DailyMenu;
import com.norvobex.Models.MenuResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an SQLiteOpenHelper, the framework calls onCreate when the database file does not exist yet,
 * and onUpgrade when the stored version is lower than DB_VERSION.
 */
public class DBClass extends SQLiteOpenHelper {


    // Database Version
    public static final int DB_VERSION = 1;
    // Database Name
    private static final String DB_NAME = "norvobex_data";

    public static final String DEBUG_TAG = "DbClass";

    // Table Names
    public static final String TABLE_USER = "user";
    public static final String TABLE_AREAS = "areas";
    public static final String TABLE_FOODS = "foods";
    public static final String TABLE_BUILDINGS = "buildings";
    public static final String TABLE_ORDERS = "orders";
    public static final String TABLE_LANDMARK = "landmark";
    public static final String TABLE_COMPANY = "company";
    public static final String TABLE_SETTINGS = "settings";
    public static final String TABLE_SIDEBAR = "sidebar";

    // User Table - column names
    public static final String USER_COL_ID = "_id";
    public static final String USER_ID = "uid";
    public static final String USER_NAME = "name";
    public static final String USER_PHONE = "phone";
    public static final String USER_EMAIL = "email";
    public static final String USER_LAT = "lat";
    public static final String USER_LON = "lon";

    // Areas Table - column names
    public static final String AREA_COL_ID = "_id";
    public static final String AREA_ID = "aid";
    public static final String AREA_NAME = "aname";

    // Foods Table - column names
    public static final String FOOD_COL_ID = "_id";
    public static final String FOOD_ID = "fid";
    public static final String FOOD_NAME = "fname";
    public static final String FOOD_DESC = "fdesc";
    public static final String FOOD_PIC = "fpic";
    public static final String FOOD_DELIVERY_AREAS = "fdeliveryareas";
    public static final String FOOD_CAT_ID = "fcatid";
    public static final String FOOD_CAT_NAME = "fcatname";
    public static final String FOOD_VEG = "fveg";
    public static final String FOOD_UNIT_PRICE = "funitprice";
    public static final String FOOD_AVAILABILITY = "favailability";
    public static final String FOOD_QUANTITY = "fquantity";

    // Building Table - column names
    public static final String BUILDING_COL_ID = "_id";
    public static final String BUILDING_ID = "bid";
    public static final String BUILDING_NAME = "bname";
    /**
     * Holds the same text, "aid", as AREA_ID, which is the constant the building DDL, inserts and
     * joins actually use.
     */
    public static final String BUILDING_AREA_ID = "aid";

    // Orders Table - column names
    public static final String ORDER_COL_ID = "_id";
    public static final String ORDER_ID = "oid";
    public static final String ORDER_QTY = "qty";
    public static final String ORDER_PRICE = "price";
    public static final String ORDER_NAME = "name";

    //Landmark Table - column names
    public static final String LANDMARK_COL_ID = "_id";
    public static final String LANDMARK_ID = "lid";
    public static final String LANDMARK_NAME = "lname";

    //Company Table - column names
    public static final String COMPANY_COL_ID = "_id";
    public static final String COMPANY_ID = "cid";
    /**
     * Holds the same text, "bid", as BUILDING_ID, which the company DDL and insertCompany use.
     */
    public static final String COMPANY_BUILDING_ID = "bid";
    public static final String COMPANY_NAME = "cname";

    // Settings Table - column names
    public static final String SETTING_COL_ID = "_id";
    public static final String SETTING_KEY = "key";
    public static final String SETTING_VALUE = "value";

    // Sidebar Table- column names
    public static final String SIDEBAR_COL_ID = "_id";
    public static final String SIDEBAR_NAME = "name";
    public static final String SIDEBAR_URL = "url";

    /**
     * aid is the integer primary key, so it is the row key and a repeated aid collides. _id is not
     * the key, and insertArea stores 0 in it for every row.
     */
    private static final String CREATE_TABLE_AREAS
            = "CREATE TABLE " + TABLE_AREAS + " ("
            + AREA_COL_ID + " integer AUTO_INCREMENT, "
            + AREA_ID + " integer PRIMARY KEY, "
            + AREA_NAME + " text NOT NULL" + ");";

    /**
     * fid is the key, so inserting a food with an existing fid under CONFLICT_REPLACE overwrites
     * that row. The integer columns still come back as text through Cursor.getString in
     * getMenuResponse.
     */
    private static final String CREATE_TABLE_FOODS
            = "CREATE TABLE " + TABLE_FOODS + " ("
            + FOOD_COL_ID + " integer AUTO_INCREMENT, "
            + FOOD_ID + " integer PRIMARY KEY, "
            + FOOD_NAME + " text NOT NULL, "
            + FOOD_DESC + " text NOT NULL, "
            + FOOD_PIC + " text NOT NULL, "
            + FOOD_VEG + " text NOT NULL, "
            + FOOD_UNIT_PRICE + " integer, "
            + FOOD_CAT_ID + " integer, "
            + FOOD_CAT_NAME + " text NOT NULL, "
            + FOOD_DELIVERY_AREAS + " text NOT NULL, "
            + FOOD_AVAILABILITY + " integer, "
            + FOOD_QUANTITY + " integer);";

    /**
     * _id is an INTEGER PRIMARY KEY, so SQLite assigns it when insertUser's values omit it.
     * updateUser matches on this column, not on uid.
     */
    private static final String CREATE_TABLE_USER
            = "CREATE TABLE " + TABLE_USER + " ("
            + USER_COL_ID + " integer PRIMARY KEY, "
            + USER_ID + " integer, "
            + USER_NAME + " text NOT NULL, "
            + USER_PHONE + " text NOT NULL, "
            + USER_EMAIL + " text NOT NULL, "
            + USER_LAT + " text NOT NULL, "
            + USER_LON + " text NOT NULL);";

    /**
     * The key is _id. oid, which holds a food id, has no unique constraint, so insertMenu checks
     * for an existing row before it adds one.
     */
    private static final String CREATE_TABLE_ORDERS
            = "CREATE TABLE " + TABLE_ORDERS + " ("
            + ORDER_COL_ID + " integer PRIMARY KEY, "
            + ORDER_ID + " integer, "
            + ORDER_NAME + " text NOT NULL, "
            + ORDER_QTY + " integer, "
            + ORDER_PRICE + " integer);";

    /**
     * Column order is _id, aid, bid, bname. printBuildiings relies on that order when it reads
     * index 3. aid links each building to areas.aid in getBuildings and getBuildingsAndAreaInfo.
     */
    private static final String CREATE_TABLE_BUILDINGS
            = "CREATE TABLE " + TABLE_BUILDINGS + " ("
            + BUILDING_COL_ID + " integer AUTO_INCREMENT, "
            + AREA_ID + " integer, "
            + BUILDING_ID + " integer PRIMARY KEY, "
            + BUILDING_NAME + " text NOT NULL" + ");";

    /**
     * Column order is _id, lid, lname, so printLandmarks reads the name at index 2.
     */
    private static final String CREATE_TABLE_LANDMARKS
            = "CREATE TABLE " + TABLE_LANDMARK + " ("
            + LANDMARK_COL_ID + " integer AUTO_INCREMENT, "
            + LANDMARK_ID + " integer PRIMARY KEY, "
            + LANDMARK_NAME + " text NOT NULL" + ");";

    /**
     * Column order is _id, bid, cid, cname, so printCompanies reads the name at index 3. cid is
     * the key, so a repeated cid fails to insert.
     */
    private static final String CREATE_TABLE_COMPANIES
            = "CREATE TABLE " + TABLE_COMPANY + " ("
            + COMPANY_COL_ID + " integer AUTO_INCREMENT, "
            + BUILDING_ID + " integer, "
            + COMPANY_ID + " integer PRIMARY KEY, "
            + COMPANY_NAME + " text NOT NULL" + ");";

    /**
     * _id is the entry's position in the server's settings array, assigned by insertSettings, so
     * reloading replaces rows by position.
     */
    private static final String CREATE_TABLE_SETTINGS
            = "CREATE TABLE " + TABLE_SETTINGS + " ("
            + SETTING_COL_ID + " integer PRIMARY KEY, "
            + SETTING_KEY + " text NOT NULL, "
            + SETTING_VALUE + " text NOT NULL);";

    /**
     * Keyed by position in the sidebar array, the same way as the settings table.
     */
    private static final String CREATE_TABLE_SIDEBAR
            = "CREATE TABLE " + TABLE_SIDEBAR + " ("
            + SIDEBAR_COL_ID + " integer PRIMARY KEY, "
            + SIDEBAR_NAME + " text NOT NULL, "
            + SIDEBAR_URL + " text NOT NULL);";

    /**
     * Stays null until initialize() runs. Until then every method that uses it throws
     * NullPointerException.
     */
    private SQLiteDatabase db;
    private SQLiteDatabase dbRead;

    /**
     * Only records the name and version. No file is opened or created until getWritableDatabase or
     * getReadableDatabase is called in initialize().
     */
    public DBClass(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }


    /**
     * Runs once, inside the framework's open, when the database file is first created.
     */
    @Override
    public void onCreate(SQLiteDatabase mydb) {
        // creating all tables
        createAllTables(mydb);
    }

    /**
     * The statements have no IF NOT EXISTS, so running this on a database that already holds any
     * of these tables throws SQLException. In this class it runs from onCreate and from onUpgrade
     * right after deleteAllTables.
     */
    public void createAllTables(SQLiteDatabase mydb) {
        mydb.execSQL(CREATE_TABLE_AREAS);
        mydb.execSQL(CREATE_TABLE_FOODS);
        mydb.execSQL(CREATE_TABLE_USER);
        mydb.execSQL(CREATE_TABLE_ORDERS);
        mydb.execSQL(CREATE_TABLE_BUILDINGS);
        mydb.execSQL(CREATE_TABLE_LANDMARKS);
        mydb.execSQL(CREATE_TABLE_COMPANIES);
        mydb.execSQL(CREATE_TABLE_SETTINGS);
        mydb.execSQL(CREATE_TABLE_SIDEBAR);
    }

    /**
     * IF EXISTS lets each drop succeed even when its table is absent, for example after a partly
     * failed create.
     */
    public void deleteAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_AREAS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FOODS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BUILDINGS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPANY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LANDMARK);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTINGS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SIDEBAR);

    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase mydb, int oldVersion, int newVersion) {
        // Logs the version change as a warning before the drop that wipes all cached menu, area,
        // order and user data.
        Log.w(DEBUG_TAG, "Upgrading database. Existing contents will be lost. ["
                + oldVersion + "]->[" + newVersion + "]");

        // Drop older tables and recreate them
        deleteAllTables(mydb);
        // Must follow deleteAllTables: the CREATE statements fail if the old tables are still
        // there.
        createAllTables(mydb);
    }


    /**
     * Opens the database, which triggers onCreate or onUpgrade when needed. It sets db for all
     * later calls. Both handles come from the same helper; every query in this class uses db.
     */
    public void initialize() {
        db = this.getWritableDatabase();
        dbRead = this.getReadableDatabase();
        showAllTables();
    }


    ///*****************************************METHODS_FOOD*****************************//
    public int getAllFoodCount() {
        // Counts rows by running the query and reading the cursor size. The ORDER BY has no effect
        // on the count; an empty table gives 0.
        String selectQuery = "SELECT  * FROM " + TABLE_FOODS + " order by "+FOOD_ID+";";
        Cursor cursor = db.rawQuery(selectQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public MenuResponse getMenuResponse() {
        // Collects each category name once, ordered by category id. That order becomes the order
        // of the DailyMenu groups built below.
        String selectCategory = "SELECT distinct " + FOOD_CAT_NAME + " FROM " + TABLE_FOODS + " ORDER BY " + FOOD_CAT_ID + ";";
        List<String> catNameArray = new ArrayList<>();
        Cursor categoryCursor = db.rawQuery(selectCategory, null);
        categoryCursor.moveToFirst();
        while (!categoryCursor.isAfterLast()) {
            catNameArray.add(categoryCursor.getString(0));
            categoryCursor.moveToNext();
        }
        categoryCursor.close();

        // Loads every food row, ordered by category id, into model objects. They are grouped by
        // name afterwards.
        String selectFoods = "SELECT  * FROM " + TABLE_FOODS + " order by "+ FOOD_CAT_ID +";";

        ArrayList<CategoryFoods> categoryFoods = new ArrayList<>();
        Cursor cursor = db.rawQuery(selectFoods, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            CategoryFoods categoryFood = new CategoryFoods();
            // The integer columns (fcatid, fid, funitprice, favailability, fquantity) are read
            // with getString, so the model receives their text form, e.g. 120 becomes "120".
            categoryFood.setCatId(cursor.getString(cursor.getColumnIndex(FOOD_CAT_ID)));
            categoryFood.setCatName(cursor.getString(cursor.getColumnIndex(FOOD_CAT_NAME)));
            categoryFood.setFoodId(cursor.getString(cursor.getColumnIndex(FOOD_ID)));
            categoryFood.setFoodName(cursor.getString(cursor.getColumnIndex(FOOD_NAME)));
            categoryFood.setFoodDesc(cursor.getString(cursor.getColumnIndex(FOOD_DESC)));
            categoryFood.setDeliveryAreas(cursor.getString(cursor.getColumnIndex(FOOD_DELIVERY_AREAS)));
            categoryFood.setFoodPic(cursor.getString(cursor.getColumnIndex(FOOD_PIC)));
            categoryFood.setVeg(cursor.getString(cursor.getColumnIndex(FOOD_VEG)));
            categoryFood.setUnitPrice(cursor.getString(cursor.getColumnIndex(FOOD_UNIT_PRICE)));
            categoryFood.setAvailability(cursor.getString(cursor.getColumnIndex(FOOD_AVAILABILITY)));
            categoryFood.setQuantity(cursor.getString(cursor.getColumnIndex(FOOD_QUANTITY)));
            // Quantities from the orders table are not merged here: every food in the built menu
            // starts with qty 0.
            categoryFood.setQty(0);

            categoryFoods.add(categoryFood);
            cursor.moveToNext();
        }
        cursor.close();
        MenuResponse menuResponse = new MenuResponse();
        // Only the daily menu is rebuilt from the local tables; settings are left null in this
        // response.
        menuResponse.setSettings(null);

        ArrayList<DailyMenu> dailyMenuArray = new ArrayList<>();

        // Builds one DailyMenu per category name and scans the full food list for each. Example:
        // foods A and C in "Soup" and food B in "Rice", with "Soup" having the lower category id,
        // give [Soup: A, C], [Rice: B].
        for (String catName : catNameArray) {
            DailyMenu newMenu = new DailyMenu();
            newMenu.setCatName(catName);
            newMenu.setCategoryFoods(new ArrayList<CategoryFoods>());
            for (CategoryFoods food : categoryFoods) {
                // fcatname is NOT NULL in the schema, so getCatName has a value for every row read
                // here.
                if (food.getCatName().equals(catName)) {
                    newMenu.getCategoryFoods().add(food);
                }
            }
            dailyMenuArray.add(newMenu);
        }


        menuResponse.setDailyMenu(dailyMenuArray);
        // The same object is stored in the AppConfig singleton and returned, so later changes
        // through either reference are seen by both.
        AppConfig.getInstance().setMenuResponse(menuResponse);
        return menuResponse;
    }

    /**
     * Returns an open cursor over all foods ordered by fid. The caller owns it and must close it.
     */
    public Cursor getAllFoods() {
        String selectQuery = "SELECT  * FROM " + TABLE_FOODS + " order by "+ FOOD_ID +";";
        Cursor cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }


    public Cursor getAllFoodsByCategory(String catName) {
        // An inner join: only foods that have a matching orders row (oid = fid) are returned, and
        // each row carries that order's qty. The category name must match exactly and is bound as
        // a parameter.
        String selectQuery = "Select foods.*,orders.qty from foods, orders WHERE foods.fcatname = ? AND foods.fid=orders.oid;";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(catName)});
        return cursor;
    }

    public Cursor getFoodsByCategoryID(int catId) {
        // catId is an int, so concatenating it into the SQL can only add a number.
        String selectQuery = "SELECT * FROM " + TABLE_FOODS + " where " + FOOD_CAT_ID + "=" + catId + " order by "+ FOOD_ID +";";
        Cursor cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }

    public Cursor getFoodsByCategoryName(String name) {
        // Matches the name as a substring with LIKE, which SQLite compares case-insensitively for
        // ASCII letters. An empty name matches every row, and % or _ inside name act as wildcards.
        String selectQuery = "SELECT * FROM " + TABLE_FOODS + " where " + FOOD_CAT_NAME + " LIKE ? order by "+ FOOD_ID +";";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"%" + name + "%"});
        return cursor;
    }


    ///*****************************************METHODS_ZONE*****************************//
    public Cursor getDeliveryAreas() {
        // Returns an open cursor over all areas ordered by aid; the caller closes it.
        String selectQuery = "SELECT * FROM " + TABLE_AREAS + " order by "+ AREA_ID +";";
        Cursor cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }

    ///*****************************************METHODS_BUILDING*****************************//
    public Cursor getBuildings(int areaID) {
        // Returns only the buildings whose aid equals areaID, ordered by bid; an unknown id gives
        // an empty cursor.
        String selectQuery = "SELECT * FROM " + TABLE_BUILDINGS + " where " + AREA_ID + "=" + areaID + " order by "+ BUILDING_ID +";";
        Cursor cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * Looks up an area by substring of its name and returns its id and name as strings in a
     * JSONObject.
     */
    public JSONObject getAreaInfo(String areaName) {
        String selectQuery = "SELECT * FROM " + TABLE_AREAS + " where " + AREA_NAME + " LIKE ?;";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"%" + areaName + "%"});
        JSONObject areaInfo = new JSONObject();
        try {
            // Defaults used when nothing matches: both keys hold "0", which the caller can test
            // for.
            areaInfo.put("area_id", "0");
            areaInfo.put("area_name", "0");
            // Each matching row overwrites the previous values, so when several areas match, the
            // last row the cursor returns wins.
            while (cursor.moveToNext()) {
                areaInfo.put("area_id", cursor.getString(cursor.getColumnIndex(AREA_ID)));
                areaInfo.put("area_name", cursor.getString(cursor.getColumnIndex(AREA_NAME)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor.close();
        return areaInfo;
    }

    public Cursor getBuildingsForSearch(String searchTerm) {
        // Same substring match as getBuildingNamesForSearch, but it returns the whole rows,
        // ordered by bid, as an open cursor the caller must close.
        String selectQuery = "SELECT * FROM " + TABLE_BUILDINGS + " where " + BUILDING_NAME + " LIKE ? order by "+ BUILDING_ID +";";
        ArrayList<String> buildings = new ArrayList<>();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"%" + searchTerm + "%"});
        return cursor;
    }

    public ArrayList<String> getBuildingNamesForSearch(String searchTerm) {
        // Collects only the names, sorted alphabetically. The cursor is closed here, and no match
        // gives an empty list.
        String selectQuery = "SELECT * FROM " + TABLE_BUILDINGS + " where " + BUILDING_NAME + " LIKE ? order by "+ BUILDING_NAME +";";
        ArrayList<String> buildings = new ArrayList<>();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"%" + searchTerm + "%"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            buildings.add(cursor.getString(cursor.getColumnIndex(BUILDING_NAME)));
            cursor.moveToNext();
        }
        cursor.close();
        Log.e("buildingNames", "Count = " + buildings.size());
        return buildings;
    }

    public ArrayList<String> getCompanyNamesForSearch(String searchTerm) {
        // Same pattern as the building search, applied to company names.
        String selectQuery = "SELECT * FROM " + TABLE_COMPANY + " where " + COMPANY_NAME + " LIKE ? order by "+ COMPANY_NAME +";";
        ArrayList<String> companies = new ArrayList<>();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"%" + searchTerm + "%"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            companies.add(cursor.getString(cursor.getColumnIndex(COMPANY_NAME)));
            cursor.moveToNext();
        }
        cursor.close();
        Log.e("compNames", "Count = " + companies.size());
        return companies;
    }

    public ArrayList<String> getLandmarkNamesForSearch(String searchTerm) {
        // Same pattern again, for landmark names.
        String selectQuery = "SELECT * FROM " + TABLE_LANDMARK + " where " + LANDMARK_NAME + " LIKE ? order by "+ LANDMARK_NAME +";";
        ArrayList<String> landmarks = new ArrayList<>();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"%" + searchTerm + "%"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            landmarks.add(cursor.getString(cursor.getColumnIndex(LANDMARK_NAME)));
            cursor.moveToNext();
        }
        cursor.close();
        Log.e("landmarkNames", "Count = " + landmarks.size());
        return landmarks;
    }

    public Cursor getBuildingsAndAreaInfo(String searchTerm) {
        // Needs the exact building name. It joins each matching building to its area through aid,
        // so each result row has the building columns followed by the area columns.
        String selectQuery = "SELECT buildings.*,areas.* FROM buildings,areas where buildings." + BUILDING_NAME + " = ? AND buildings." + AREA_ID + " = areas." + AREA_ID + ";";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{searchTerm});
        return cursor;
    }


    /**
     * Writes one area keyed by aid. CONFLICT_REPLACE means inserting aid 5 twice leaves a single
     * row holding the second name.
     */
    public void insertArea(int aid, String aname) {
        ContentValues con = new ContentValues();
        con.put(AREA_COL_ID, 0);
        con.put(AREA_ID, aid);
        con.put(AREA_NAME, aname.replaceAll("'", "'"));
        db.insertWithOnConflict(TABLE_AREAS, null, con, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public Cursor getAreas() {
        String query = "SELECT * FROM " + TABLE_AREAS + ";";
        Cursor cursor = db.rawQuery(query, null);
        return cursor;
    }

    /**
     * A null name is skipped silently. The ids are ints concatenated straight into the statement,
     * and only the name is quoted.
     */
    public void insertBuilding(int aid, int bid, String bname) {
        if (bname != null) {
            try {
                // escape single quotes for the SQL string literal
                String myBuildingName = bname.replaceAll("'", "''");
                // Example: bname O'Hara becomes 'O''Hara' in the VALUES list. A repeated bid
                // violates the primary key, and the resulting SQLException is caught and logged,
                // so the existing row stays.
                String query = "INSERT INTO " + TABLE_BUILDINGS + " (" + AREA_ID + ", " + BUILDING_ID + ", " + BUILDING_NAME + ")" + " VALUES " + "(" + aid + "," +
                        +bid + ",'" + myBuildingName + "');";
                db.execSQL(query);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void insertLandmark(int lid, String lname) {
        if (lname != null) {
            try {
                // escape single quotes for the SQL string literal
                String landmarkName = lname.replaceAll("'", "''");
                // Same quoting as insertBuilding; a repeated lid is logged and skipped.
                String query = "INSERT INTO " + TABLE_LANDMARK + " (" + LANDMARK_ID + ", " + LANDMARK_NAME + ")" + " VALUES " + "(" + lid + ",'" + landmarkName + "');";
                db.execSQL(query);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void insertCompany(int bid, int cid, String cname) {
        if (cname != null) {
            try {
                // escape single quotes for the SQL string literal
                String query = "INSERT INTO " + TABLE_COMPANY + " (" + BUILDING_ID + ", " + COMPANY_ID + ", " + COMPANY_NAME + ")" + " VALUES " + "(" + bid + "," +
                        +cid + ",'" + cname.replaceAll("'", "''") + "');";
                db.execSQL(query);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts a list of buildings that all belong to one area; the aid argument is applied to
     * every row.
     */
    public void insertBuildings(ArrayList<Bldgs> buildings, int aid) {

        // Batches all inserts into one commit, which is much faster than a commit per row.
        db.beginTransaction();
        for (Bldgs buildingObj : buildings) {
            ContentValues con = new ContentValues();
            con.put(BUILDING_COL_ID, 0);
            con.put(AREA_ID, aid);
            con.put(BUILDING_ID, buildingObj.getBId());
            con.put(BUILDING_NAME, buildingObj.getBName());
            // CONFLICT_IGNORE keeps the existing row when a bid is already present, so a changed
            // name from the server does not overwrite it.
            db.insertWithOnConflict(TABLE_BUILDINGS, null, con, SQLiteDatabase.CONFLICT_IGNORE);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    ///*****************************************METHODS_MENU*****************************//
    public void insertMenu(ArrayList<CategoryFoods> foods) {
        // insert food items into TABLE_FOODS
        resetMenu();
        // resetMenu has already emptied the foods table outside this transaction, so the old menu
        // is gone before any new row is written.
        db.beginTransaction();

        for (CategoryFoods food : foods) {
            ContentValues con = new ContentValues();
            con.put(FOOD_COL_ID, 0);
            // fid comes from the model. Rows that repeat a food id within one list replace one
            // another under CONFLICT_REPLACE.
            con.put(FOOD_ID, food.getFoodId());
            con.put(FOOD_NAME, food.getFoodName());
            con.put(FOOD_DESC, food.getFoodDesc());
            con.put(FOOD_PIC, food.getFoodPic());
            con.put(FOOD_VEG, food.getVeg());
            con.put(FOOD_UNIT_PRICE, food.getUnitPrice());
            con.put(FOOD_CAT_ID, food.getCatId());
            con.put(FOOD_CAT_NAME, food.getCatName());
            con.put(FOOD_DELIVERY_AREAS, food.getDeliveryAreas());
            con.put(FOOD_AVAILABILITY, food.getAvailability());
            con.put(FOOD_QUANTITY, food.getQuantity());
            db.insertWithOnConflict(TABLE_FOODS, null, con, SQLiteDatabase.CONFLICT_REPLACE);

            // add an order row for the food item if none exists yet
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_ORDERS + " WHERE oid=" + Integer.parseInt(food.getFoodId().toString()) + ";", null);

            // The food id must parse as an int, or Integer.parseInt throws NumberFormatException.
            // The order row is added only when none exists for this oid yet.
            int orderExistsCount = cursor.getCount();
            if (orderExistsCount == 0) {
                ContentValues con4Orders = new ContentValues();
                // A new order row starts at qty 0 with the food's current name and price. Rows
                // that already exist keep their stored name, price and quantity across menu
                // reloads.
                con4Orders.put(ORDER_ID, food.getFoodId());
                con4Orders.put(ORDER_QTY, 0);
                con4Orders.put(ORDER_NAME, food.getFoodName());
                con4Orders.put(ORDER_PRICE, food.getUnitPrice());
                // oid is not unique and _id is left for SQLite to assign, so this insert adds a
                // new row.
                db.insertWithOnConflict(TABLE_ORDERS, null, con4Orders, SQLiteDatabase.CONFLICT_NONE);
            }
            cursor.close();

        }
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * Clears only foods; order rows, and the quantities chosen in them, are kept.
     */
    public void resetMenu() {
        db.delete(TABLE_FOODS, null, null);
    }

    ///*****************************************METHODS_ORDERS*****************************//
    public void printOrders() {
        // Debug helper that logs each order's quantity and name.
        String query = "SELECT * from " + TABLE_ORDERS + ";";
        Cursor cursor = db.rawQuery(query, null);
        while (cursor.moveToNext()) {
            Log.e("ORDERS", "ORDER QTY =" + cursor.getString(cursor.getColumnIndex(ORDER_QTY)));
            Log.e("ORDERS", "ORDER NAME =" + cursor.getString(cursor.getColumnIndex(ORDER_NAME)));
        }
        cursor.close();
    }

    public void updateOrder(int orderId, int qty, boolean increment, String catName) {
        String query;

        // Sets the absolute quantity for the order whose oid equals orderId rather than adding to
        // it. An orderId with no row changes nothing.
        query = "UPDATE " + TABLE_ORDERS + " SET qty=" + qty + " WHERE oid=" + orderId + ";";

        db.execSQL(query);
    }

    public void resetOrder() {
        // Sets every order's quantity back to 0 but keeps the rows, so insertMenu does not have to
        // recreate them.
        String query = "UPDATE " + TABLE_ORDERS + " SET qty=0;";
        db.execSQL(query);
    }

    public Cursor getOrders() {
        // Returns orders with qty above 0, each joined to its food to add fveg. Orders whose food
        // row is no longer present are left out. The caller closes the cursor.
        String query = "SELECT orders.*,foods.fveg from  " + TABLE_ORDERS + ", " + TABLE_FOODS + " WHERE orders.qty> 0" + " AND orders.oid=foods.fid;";
        Cursor cursor = db.rawQuery(query, null);
        return cursor;
    }

    /**
     * Adds up every order row. Example: qty 2 at price 50 and qty 1 at price 30 give
     * {"total":130,"qty":3}; rows with qty 0 add nothing.
     */
    public JSONObject getOrderTotal() {
        String query = "SELECT * FROM " + TABLE_ORDERS + ";";

        Cursor cursor = db.rawQuery(query, null);
        int qty = 0;
        int totalCost = 0;
        while (cursor.moveToNext()) {
            int currentQty = cursor.getInt(cursor.getColumnIndex(ORDER_QTY));
            int unitPrice = cursor.getInt(cursor.getColumnIndex(ORDER_PRICE));
            qty = qty + currentQty;
            totalCost = totalCost + (currentQty * unitPrice);
        }
        cursor.close();
        JSONObject costQtyObj = new JSONObject();
        try {
            costQtyObj.put("total", totalCost);
            costQtyObj.put("qty", qty);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return costQtyObj;
    }

    ///*****************************************METHODS_DEBUG*****************************//
    public void showAllTables() {
    }

    public void printAreas() {
        String query = "SELECT * from " + TABLE_AREAS + " ;";
        Cursor cursor = db.rawQuery(query, null);
        while (cursor.moveToNext()) {

            // Index 2 is aname, given the areas column order _id, aid, aname.
            Log.e("PRINT", "AREAS = " + cursor.getString(2));
        }
        cursor.close();
    }

    public void printBuildiings() {
        String query = "SELECT * from " + TABLE_BUILDINGS + ";";
        Cursor cursor = db.rawQuery(query, null);
        Log.e("BUILDING", "count = " + cursor.getCount());
        while (cursor.moveToNext()) {
            // Index 3 is bname, given the buildings column order.
            Log.e("PRINT", "BUILDING" + cursor.getString(3));
        }
        cursor.close();
    }

    public void printCompanies() {
        String query = "SELECT * from " + TABLE_COMPANY + ";";
        Cursor cursor = db.rawQuery(query, null);
        Log.e("TABLE_COMPANY", "count = " + cursor.getCount());
        while (cursor.moveToNext()) {
            // Index 3 is cname, given the company column order.
            Log.e("PRINT", "COMPANY" + cursor.getString(3));
        }
        cursor.close();
    }

    public void printLandmarks() {
        String query = "SELECT * from " + TABLE_LANDMARK + ";";
        Cursor cursor = db.rawQuery(query, null);
        Log.e("TABLE_LANDMARK", "count = " + cursor.getCount());
        while (cursor.moveToNext()) {
            // Index 2 is lname, given the landmark column order.
            Log.e("PRINT", "LANDMARK" + cursor.getString(2));
        }
        cursor.close();
    }

    public void deleteAreas() {
        // Deletes every row but keeps the table, unlike deleteAllTables.
        db.delete(TABLE_AREAS, null, null);
    }

    public void deleteBuildings() {
        db.delete(TABLE_BUILDINGS, null, null);
    }

    public void deleteCompanies() {
        db.delete(TABLE_COMPANY, null, null);
    }

    public void deleteLandmark() {
        db.delete(TABLE_LANDMARK, null, null);
    }

    public void deleteSettingsTable() {
    }

    public void deleteSideBarTable() {
    }

    /**
     * Returns every user row; the caller closes the cursor.
     */
    public Cursor getUser() {

        String selectQuery = "SELECT  * FROM " + TABLE_USER + ";";
        Cursor cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }

    public void updateUser(int id, ContentValues con) {
        // Updates only the row whose _id equals id; a missing id updates nothing.
        db.update(DBClass.TABLE_USER, con, USER_COL_ID + "=" + id, null);

    }

    public void insertUser(ContentValues con) {
        // When con omits _id, SQLite assigns the next rowid.
        db.insert(TABLE_USER, null, con);

    }


    ///*****************************************METHODS_SETTINGS*****************************//
    public Cursor getSettings() {

        String query = "SELECT * FROM " + TABLE_SETTINGS + ";";
        Cursor cursor = db.rawQuery(query, null);
        return cursor;
    }

    public void insertSettings(JSONArray settings) {
        // The whole array is written as one transaction, with each entry's array index used as its
        // _id.
        db.beginTransaction();
        for (int i = 0; i < settings.length(); i++) {

            try {
                JSONObject obj = (JSONObject) settings.get(i);
                ContentValues setting = new ContentValues();
                // With CONFLICT_REPLACE on _id, reloading overwrites rows at the same positions.
                // Rows at positions beyond the new array's length are left in place.
                setting.put(SETTING_COL_ID, i);
                setting.put(SETTING_KEY, obj.getString("settings_key"));
                setting.put(SETTING_VALUE, obj.getString("settings_value"));
                db.insertWithOnConflict(TABLE_SETTINGS, null, setting, SQLiteDatabase.CONFLICT_REPLACE);

            } catch (JSONException e) {
                // An entry without settings_key or settings_value is logged and skipped. The other
                // entries are still committed.
                e.printStackTrace();
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void printSettings() {
        // Debug helper that logs every stored setting key and value.
        String query = "SELECT * from " + TABLE_SETTINGS + ";";
        Cursor cursor = db.rawQuery(query, null);
        while (cursor.moveToNext()) {
            Log.e(null, "SETTINGS KEY =" + cursor.getString(cursor.getColumnIndex(SETTING_KEY)));
            Log.e(null, "SETTINGS VALUE =" + cursor.getString(cursor.getColumnIndex(SETTING_VALUE)));
        }
        cursor.close();

    }

    /**
     * Same scheme as insertSettings: _id is the array index, CONFLICT_REPLACE overwrites by
     * position, and an entry without sidebar_name or sidebar_url is logged and skipped.
     */
    public void insertSidebar(JSONArray sidebarItems) {
        db.beginTransaction();
        for (int i = 0; i < sidebarItems.length(); i++) {

            try {
                JSONObject obj = (JSONObject) sidebarItems.get(i);
                ContentValues sidebar = new ContentValues();
                sidebar.put(SIDEBAR_COL_ID, i);
                sidebar.put(SIDEBAR_NAME, obj.getString("sidebar_name"));
                sidebar.put(SIDEBAR_URL, obj.getString("sidebar_url"));
                db.insertWithOnConflict(TABLE_SIDEBAR, null, sidebar, SQLiteDatabase.CONFLICT_REPLACE);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
