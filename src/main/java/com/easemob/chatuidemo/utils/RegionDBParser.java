/*
 * Loads province, city and district rows from a SQLite database shipped as the asset regions.db.
 * The asset is first copied into the app's files directory, because openDatabase takes a file
 * path. parseRegions opens that copy read-write, reads provinces and cities, and then gives each
 * city its list of districts. It returns these lists together with the still-open database, which
 * the caller holds in RegionDatas.db.
 */
package com.easemob.chatuidemo.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.chatuidemo.utils.RegionManager.City;
import com.easemob.chatuidemo.utils.RegionManager.District;
import com.easemob.chatuidemo.utils.RegionManager.Province;
import com.easemob.chatuidemo.utils.RegionManager.RegionDatas;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class RegionDBParser {

	public static RegionDatas parseRegions(Context ctx) {
		RegionDatas result = new RegionDatas();

		final File filesDir = ctx.getFilesDir();
		File dbFile = new File(filesDir, "regions.db");
		// The asset is copied only when no file exists yet, so after the first run a changed asset
		// in the package is not picked up. A copy that fails is deleted, so the next run copies
		// again.
		if (!dbFile.exists()) {
			InputStream in = null;
			FileOutputStream out = null;
			try {
				in = ctx.getAssets().open("regions.db");
				out = new FileOutputStream(dbFile);
				FileUtil.transfer(in, out);
			} catch (IOException e) {
				e.printStackTrace();
				dbFile.delete();
			} finally {
				FileUtil.closeStream(in);
				FileUtil.closeStream(out);
			}
		}
		// No CREATE flag is passed, so opening fails with an exception when the file is absent, as
		// it is after a failed copy.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
		result.provinces = parseProvinces(db);
		result.cities = parseCities(db);
		// This call must come after parseCities, because it fills in the districts field of the
		// City objects in that list. Provinces are not linked to cities here; each city refers to
		// its province only through pid.
		parseDistricts(db, result.cities);
		result.db = db;
		return result;
	}

	private static ArrayList<City> parseCities(SQLiteDatabase db) {
		ArrayList<City> result = new ArrayList<City>();
		// All cities are loaded into memory in a single pass, in the order the query returns them.
		Cursor cursor = db.rawQuery("select * from cities ", null);
		while (cursor.moveToNext()) {
			final int id;
			final String cityName;
			final int pid;
			final String zipCode;
			int indexId = cursor.getColumnIndex("ID");
			int indexCityName = cursor.getColumnIndex("CityName");
			int indexPid = cursor.getColumnIndex("PID");
			int indexZipCode = cursor.getColumnIndex("ZipCode");

			// ID and PID are read as ints, and CityName and ZipCode are read as strings.
			id = cursor.getInt(indexId);
			cityName = cursor.getString(indexCityName);
			pid = cursor.getInt(indexPid);
			zipCode = cursor.getString(indexZipCode);

			City city = new City();
			city.id = id;
			city.cityName = cityName;
			city.pid = pid;
			city.zipCode = zipCode;
			result.add(city);
		}
		cursor.close();
		return result;
	}

	private static ArrayList<Province> parseProvinces(SQLiteDatabase db) {
		ArrayList<Province> result = new ArrayList<Province>();
		// Reads only ID and ProvinceName; any other columns in the row are ignored.
		Cursor cursor = db.rawQuery("select * from provinces ", null);
		while (cursor.moveToNext()) {
			final int id;
			final String provinceName;
			int indexId = cursor.getColumnIndex("ID");
			int indexProvinceName = cursor.getColumnIndex("ProvinceName");

			id = cursor.getInt(indexId);
			provinceName = cursor.getString(indexProvinceName);

			Province province = new Province();
			province.id = id;
			province.provinceName = provinceName;
			result.add(province);
		}
		cursor.close();
		return result;
	}

	/**
	 * Runs one query per city, so N cities cost N queries. A city with no matching rows gets an
	 * empty list, never null. For example, a city with id 12 runs the query with cid bound to
	 * "12".
	 */
	private static void parseDistricts(SQLiteDatabase db, ArrayList<City> cities) {
		for (City city : cities) {
			ArrayList<District> districts = new ArrayList<RegionManager.District>();
			Cursor c = db.rawQuery("select * from districts where cid = ? ", new String[] { "" + city.id });
			while (c.moveToNext()) {
				final int id;
				final String name;
				final int cid;
				int indexId = c.getColumnIndex("ID");
				int indexName = c.getColumnIndex("DistrictName");
				int indexCid = c.getColumnIndex("CID");

				id = c.getInt(indexId);
				name = c.getString(indexName);
				cid = c.getInt(indexCid);

				District district = new District();
				district.id = id;
				district.cid = cid;
				district.name = name;
				districts.add(district);
			}
			// Each cursor is closed before the next city's query is run.
			c.close();
			city.districts = districts;
		}
	}
}
