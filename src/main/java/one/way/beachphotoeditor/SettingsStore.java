/*
 * Keeps the app's settings in a SQLite database: one row of global options in SETTINGS_TABLE, one
 * row per chosen package in SELECTED_PACKAGES, and an EMOJI_TABLE that is also created.
 * getInstance hands out a single helper whose constructor opens the writable database at once,
 * which runs onCreate the first time. Each method reopens the database if the field is null.
 * Global options are read by column position and written by column name, always against the row
 * whose key is 0. Package rows are keyed by package name and turned into PackageSettings objects.
 */
package one.way.beachphotoeditor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingsStore extends SQLiteOpenHelper
{
	private SQLiteDatabase database = null;
	private static SettingsStore instance;
	private static Context instanceContext;
	private SettingsStore(Context application) 
	{
		super(application, "SETTINGS_DB", null, 1);
		database = getWritableDatabase();
	}

	public static synchronized SettingsStore getInstance(Context application) 
	{
	    // One helper, with one open database, per application context, shared by every call.
	    Context context = application.getApplicationContext();
	    if (instance == null || instanceContext != context) {
	        instance = new SettingsStore(context);
	        instanceContext = context;
	    }
	    return instance;
	}
	/**
	 * The argument is a column index in the CREATE TABLE order of SETTINGS_TABLE, because the
	 * query asks for all columns; for example, 7 reads CUSTOM_IMAGE_URI. If no row is stored yet,
	 * the text "null" is returned, not a Java null.
	 */
	public String getSettingString(int setting) 
    {
		if(database==null)
		{
			database = getWritableDatabase();
		}
		
		Cursor cursor = database.query("SETTINGS_TABLE", null, null, null,null,null, null,null);
        String setting_string = "null";
		if (cursor.moveToFirst())
        {
           setting_string = cursor.getString(setting);
        }
		cursor.close();
		return setting_string;
		
    }
	/**
	 * setting names the column to change. A package that has no row is left unchanged, since
	 * update only touches existing rows, so addSelectedPackage has to run first.
	 */
	public void updatePackageSetting(String setting,String packageName, int value)
	{
		if(database==null)
		{
			database = getWritableDatabase();
		}

		ContentValues cv = new ContentValues();
		cv.put(setting, value);
		database.update("SELECTED_PACKAGES", cv, "PACKAGE_NAME=?", new String[]{String.valueOf(packageName)});
	}
	public void removeSelectedPackage(String package_name)
	{
		try
		{
			if(database==null)
			{
				database = getWritableDatabase();
			}

			database.delete("SELECTED_PACKAGES", "PACKAGE_NAME = ?", new String[]{String.valueOf(package_name)});
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * PACKAGE_NAME is the primary key, so adding a name that is already stored does not create a
	 * second row. The other columns take their table defaults.
	 */
	public void addSelectedPackage(String name)
	{
		try
		{	
			if(database==null)
			{
				database = getWritableDatabase();
			}

			ContentValues cv = new ContentValues();
			cv.put("PACKAGE_NAME", name);
			// insert row
			database.insert("SELECTED_PACKAGES", null, cv);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	public void setSettingInt(String setting,int value)
	{
		if(database==null)
		{
			database = getWritableDatabase();
		}
		ContentValues cv = new ContentValues();
    	cv.put(setting, value);
    	cv.put("PRIMARY_KEY",0);
    	// Only the row with key 0 is ever updated. If it does not exist yet, the update changes
    	// nothing and returns 0, and the insert then creates that row with the other columns at
    	// their defaults.
    	int result = database.update("SETTINGS_TABLE", cv, "PRIMARY_KEY=0", null);
    	if(result<=0)
    	{
    		database.insert("SETTINGS_TABLE", null, cv);
    	}
	}
	public HashMap<String,PackageSettings> getSelectedPackages() 
    {
		if(database==null)
		{
			database = getWritableDatabase();
		}
		Cursor cursor = database.query("SELECTED_PACKAGES", null, null, null,null,null, null,null);
        HashMap<String,PackageSettings> list = new HashMap<String, PackageSettings>();
        if (cursor.moveToFirst()) 
        {
            do 
            {
            	// Columns are read by position in CREATE TABLE order: name, USE_CUSTOM,
            	// IS_BLACK_LIST, CUSTOM_COLOR. The map is keyed by package name, which is unique
            	// in the table, so no entry overwrites another.
            	PackageSettings settings = new PackageSettings();
            	settings.setPackageName(cursor.getString(0));
            	settings.setUseCustom(cursor.getInt(1));
            	settings.setBlackList(cursor.getInt(2));
            	settings.setCustomColor(cursor.getInt(3));
            	list.put(settings.getPackageName(), settings);
            } 
            while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
	public PackageSettings getSelectedPackage(String name) 
    {
		if(database==null)
		{
			database = getWritableDatabase();
		}
		Cursor cursor = database.query("SELECTED_PACKAGES", null, "PACKAGE_NAME=?", new String[]{name},null,null, null);
        // If no row matches, this default object is returned with an empty name, so callers always
        // receive an object and never null.
        PackageSettings settings = new PackageSettings();
        if (cursor.moveToFirst()) 
       {
    	    settings = new PackageSettings();;
         	settings.setPackageName(cursor.getString(0));
         	settings.setUseCustom(cursor.getInt(1));
         	settings.setBlackList(cursor.getInt(2));
         	settings.setCustomColor(cursor.getInt(3));
        }
       cursor.close();
       return settings;
    }
	public int getSettingInt(int setting) 
    {
		if(database==null)
		{
			database = getWritableDatabase();
		}
		Cursor cursor = database.query("SETTINGS_TABLE", null, null, null,null,null, null,null);
        // Columns are read by index, as in getSettingString; for example, getSettingInt(1) reads
        // ON_OFF. The method returns 0 while no row exists.
        int setting_int = 0;
		if (cursor.moveToFirst())
        {
           setting_int = cursor.getInt(setting);
        }
		cursor.close();
		return setting_int;
    }
	public void setSettingString(String setting,String value)
	{
		if(database==null)
		{
			database = getWritableDatabase();
		}
		ContentValues cv = new ContentValues();
    	cv.put(setting, value);
    	// As in setSettingInt, the fallback insert must create row 0 for later updates to find.
    	cv.put("PRIMARY_KEY",0);
    	int result = database.update("SETTINGS_TABLE", cv, "PRIMARY_KEY=0", null);
    	if(result<=0)
    	{
    		database.insert("SETTINGS_TABLE", null, cv);
    	}
	}
	@Override
	public void onCreate(SQLiteDatabase database) 
	{
		// Runs once, when the database file is first created. SETTINGS_TABLE starts empty, so its
		// column defaults apply only after a setter inserts row 0; until then the getters return
		// their fallbacks.
		database.execSQL("CREATE TABLE SETTINGS_TABLE"
				+ "("
				+ "PRIMARY_KEY INTEGER PRIMARY KEY,"
				+ "ON_OFF INTEGER DEFAULT 0,"
				+ "WHICH_RADIO_ITEM_SELECTED INTEGER DEFAULT 0,"
				+ "DEVICE_HAS_NAV_BAR INTEGER DEFAULT -1,"
				+ "SHOW_BATTERY_VIEW INTEGER DEFAULT 0,"
				+ "STATIC_COLOR_INTEGER INTEGER DEFAULT -695786" + 
				",WHICH_DEFAULT_IMAGE INTEGER DEFAULT 0,CUSTOM_IMAGE_URI TEXT DEFAULT null,"
				+ "BATTERY_VIEW_POSITION INTEGER DEFAULT 0,"
				+ "BATTERY_VIEW_SIZE INTEGER DEFAULT 100,"
				+ "BATTERY_VIEW_COLOR INTEGER DEFAULT -16711809,"
				+ "BATTERY_VIEW_STYLE INTEGER DEFAULT 0,"
				+ "HIDE_IMAGE_ON_HOME_SCREEN INTEGER DEFAULT 0,"
				+ "HIDE_BATTERY_ON_HOME_SCREEN INTEGER DEFAULT 0,"
				+ "SHOW_MUSIC_VIEW INTEGER DEFAULT 0, "
				+ "BAR_SIZE INTEGER DEFAULT 1,"
				+ "BAR_STYLE INTEGER DEFAULT 1,"
				+ "DEFAULT_COLOR INTEGER DEFAULT -1,"
				+ "SHOW_EMOJI_VIEW INTEGER DEFAULT 0,"
				+ "EMOJI_PREFERENCE_DATA TEXT DEFAULT '' )");
		
		database.execSQL("CREATE TABLE SELECTED_PACKAGES"
				+ "("
				+ "PACKAGE_NAME TEXT PRIMARY KEY,"
				+ "USE_CUSTOM INTEGER DEFAULT 0,"
				+ "IS_BLACK_LIST INTEGER DEFAULT 0,"
				+ "CUSTOM_COLOR INTEGER DEFAULT -695786"
				+ ")");

		database.execSQL("create TABLE EMOJI_TABLE "
				+ "("
				+ "EMOJI_ID INTEGER PRIMARY KEY,"
				+ "category TEXT,"
				+ "emoji TEXT,"
				+ "header BOOLEAN DEFAULT 'false',"
				+ "name TEXT ,"
				+ "popular BOOLEAN DEFAULT 'false'"
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		
	}

	public ArrayList<String> getPackageNames() 
    {
		if(database==null)
		{
			database = getWritableDatabase();
		}
		String selectQuery = "select * from SELECTED_PACKAGES";
		Cursor cursor = database.rawQuery(selectQuery, null);
        ArrayList<String> list = new ArrayList<String>();
        if (cursor.moveToFirst()) 
        {
            do 
            {
            	// Column 0 of select * is PACKAGE_NAME, the first column declared in
            	// SELECTED_PACKAGES.
            	list.add(cursor.getString(0));
            } 
            while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
}
