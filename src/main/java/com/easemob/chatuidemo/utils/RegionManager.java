/*
 * Serves region lookups for provinces, cities with their districts, and schools in a database,
 * from data loaded once on a background thread. The constructor starts the load, which fills
 * mProvinces, mCities and mDb while holding mLock, then sets hasInited and notifies. Each lookup
 * that reads those fields goes through checkInit() first, directly or through getDistrictsByCid,
 * so it waits until the load has finished. Lookups scan the loaded lists in order: cities point to
 * their province through pid, and districts are reached through each City's own list.
 */
package com.easemob.chatuidemo.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.chatuidemo.DemoApplication;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps one shared instance of the region data (provinces, cities with their districts, and the
 * open database). Every public lookup blocks in checkInit() until the background load has
 * finished.
 */
public class RegionManager {
    private static final String TAG = "RegionManager";

    private Context mContext;

    /**
     * Held weakly, so the manager can be garbage collected once no caller keeps it; the next
     * getInstance call then builds a new one, which starts another background load.
     */
    private static WeakReference<RegionManager> mWrInstance = null;

    private ArrayList<Province> mProvinces;

    /**
     * Built lazily by getAllProvincesNames and never reset, so the first array built is returned
     * for the life of this instance.
     */
    private String[] mAllProvinceNames;

    private ArrayList<City> mCities;

    private SQLiteDatabase mDb;

    /**
     * Volatile so checkInit() can test it without taking mLock.
     */
    private volatile boolean hasInited = false;

    /**
     * Guards the background load and is the monitor used for wait/notifyAll between the loader and
     * checkInit().
     */
    private Object mLock = new Object();

    /**
     * Prefers the application context so the long-lived manager does not keep an Activity alive,
     * and falls back to the given context when getApplicationContext() returns null.
     */
    private RegionManager(Context context) {
        mContext = context.getApplicationContext();
        if (mContext == null) {
            mContext = context;
        }

        // Load the region data in the background; checkInit() waits on mLock until this is done
        new Thread() {
            public void run() {
                synchronized (mLock) {
                    try {
                        RegionDatas data = RegionParseFactory.parseRegion(mContext);
                        if (data != null) {
                            mProvinces = data.provinces;
                            mCities = data.cities;
                            mDb = data.db;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even when parsing throws, so threads waiting in checkInit() are
                        // woken either way. hasInited is set only after the fields above are
                        // assigned, so the volatile write makes them visible to readers that check
                        // it without the lock. When the parser returns null or throws, loading
                        // still counts as finished and the lists and mDb stay null.
                        hasInited = true;
                        mLock.notifyAll();
                    }
                }
            };
        }.start();
    }

    /**
     * Double-checked creation under the class lock. The first call returns at once while data
     * still loads, and only later lookups wait in checkInit().
     */
    public static RegionManager getInstance(Context context) {
        if (mWrInstance == null || mWrInstance.get() == null) {
            synchronized (RegionManager.class) {
                if (mWrInstance == null || mWrInstance.get() == null) {
                    mWrInstance = new WeakReference<RegionManager>(new RegionManager(context));
                }
            }
        }
        return mWrInstance.get();
    }

    /**
     * The fast path reads the volatile flag without locking. The loop guards against spurious
     * wakeups, and an interrupt is only printed before waiting resumes, so the caller stays
     * blocked until the load finishes.
     */
    private void checkInit() {
        if (!hasInited) {
            synchronized (mLock) {
                while (!hasInited) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Carrier the parser returns; its package-private fields are copied into the manager only when
     * the returned object is non-null.
     */
    public static class RegionDatas {
        ArrayList<RegionManager.Province> provinces;
        ArrayList<RegionManager.City> cities;
        SQLiteDatabase db;
    }

    public static class HighSchool implements Serializable{
        private static final long serialVersionUID = 1L;
        public int id;
        public String name;
        public String regionName;
    }

    public static class District implements Serializable {
        private static final long serialVersionUID = 1L;
        public static final String NODE_DISTRICT = "District";
        public static final String FIELD_ID = "ID";
        public static final String FIELD_CID = "CID";
        public static final String FIELD_DISTRICTNAME = "DistrictName";
        public int id;
        public int cid;
        public String name;
    }

    public static class Province implements Serializable{
        private static final long serialVersionUID = 1L;
        public static final String NODE_PROVINCE = "Province";
        public static final String FIELD_ID = "ID";
        public static final String FIELD_PROVINCE_NAME = "ProvinceName";
        public int id;
        public String provinceName;
    }

    public static class City implements Serializable{
        private static final long serialVersionUID = 1L;
        public static final String NODE_CITY = "City";
        public static final String FIELD_PID = "PID";
        public static final String FIELD_ID = "ID";
        public static final String FIELD_CITY_NAME = "CityName";
        public static final String FIELD_ZIPCODE = "ZipCode";

        public int pid;
        public int id;
        public String cityName;
        public String zipCode;
        /**
         * Starts as an empty list, so a city built without districts still yields an empty,
         * non-null list.
         */
        public ArrayList<District> districts = new ArrayList<District>();
    }

    public ArrayList<Province> getAllProvinces() {
        checkInit();

        return mProvinces;
    }

    /**
     * Builds the array once, in mProvinces order, and caches it; for provinces "X" then "Y" it
     * returns {"X", "Y"}. Later calls return the same array instance, so every caller shares it.
     * Returns null when no province data was loaded.
     */
    public String[] getAllProvincesNames() {
        checkInit();
        if (mProvinces == null) {
            return null;
        }

        if (mAllProvinceNames == null) {
            synchronized (RegionManager.class) {
                if (mAllProvinceNames == null) {
                    String strs[] = new String[mProvinces.size()];
                    int i = 0;
                    for (Province p : mProvinces) {
                        strs[i] = p.provinceName;
                        i++;
                    }
                    mAllProvinceNames = strs;
                }
            }
        }

        return mAllProvinceNames;
    }

    /**
     * Builds a new list on each call, in mCities order. It is empty when no city has that pid and
     * null only when no city data was loaded.
     */
    public ArrayList<City> getCitiesByPid(int pid) {
        checkInit();

        if (mCities == null) {
            return null;
        }

        ArrayList<City> cities = new ArrayList<City>();
        for (City c : mCities) {
            if (c.pid == pid) {
                cities.add(c);
            }
        }

        return cities;
    }

    /**
     * Returns null both when no data was loaded and when the province has no cities, unlike
     * getCitiesByPid, which returns an empty list for the latter.
     */
    public String[] getCityNamesByPid(int pid) {
        checkInit();

        if (mCities == null) {
            return null;
        }

        ArrayList<City> cs = getCitiesByPid(pid);
        if (cs == null || cs.size() <= 0) {
            return null;
        }

        String[] strs = new String[cs.size()];
        int i = 0;
        for (City c : cs) {
            strs[i] = c.cityName;
            i++;
        }

        return strs;
    }

    /**
     * Waits for loading through getDistrictsByCid. Returns "" when the city or the district is not
     * found.
     */
    public String getDistrictNameById(int cid, int id) {
        String name = "";
        ArrayList<RegionManager.District> districtList = getDistrictsByCid(cid);
        if (districtList != null && districtList.size() > 0) {
            for (RegionManager.District district:districtList) {
                if (district.id == id) {
                    name = district.name;
                    break;
                }
            }
        }
        return name;
    }

    /**
     * Returns the name of the first province with a matching id, or "" when none matches or no
     * data was loaded.
     */
    public String getProvinceNameByPid(int pid) {
        checkInit();
        String name = "";
        if (mProvinces != null) {
            for (Province p : mProvinces) {
                if (p.id == pid) {
                    name = p.provinceName;
                    break;
                }
            }
        }

        return name;
    }

    /**
     * A city matches only when both its pid and its id match; returns null otherwise.
     */
    public City getCity(int pid, int cid) {
        checkInit();
        City city = null;
        if (mCities == null) {
            return city;
        }

        if (mCities != null) {
            for (City c : mCities) {
                if (pid == c.pid) {
                    if (c.id == cid) {
                        city = c;
                        break;
                    }
                }
            }
        }

        return city;
    }

    /**
     * Returns the matched city's own district list rather than a copy, so changes to it alter the
     * shared data. Returns null when no city has that id.
     */
    public ArrayList<District> getDistrictsByCid(int cid) {
        checkInit();
        ArrayList<District> districts = null;
        if (mCities != null && mCities.size() > 0) {
            for (City c:mCities) {
                if (cid == c.id) {
                    districts = c.districts;
                    break;
                }
            }
        }
        return districts;
    }

    /**
     * Matches on the city id alone, ignoring the province, and returns the first match in list
     * order.
     */
    public City getCityById(int cid) {
        checkInit();
        City city = null;
        if (mCities != null && mCities.size() > 0) {
            for (City c:mCities) {
                if (cid == c.id) {
                    city = c;
                    break;
                }
            }
        }
        return city;
    }

    /**
     * An id of 0 or below returns "" without creating the manager or waiting; otherwise this may
     * block until loading finishes.
     */
    public static String getRegionNameByRegionId(int regionId) {
        if (regionId > 0) {
            RegionManager.City city = RegionManager.getInstance(DemoApplication.getInstance().getApplicationContext()).getCityById(regionId);
            if (city != null) {
                return city.cityName;
            }
        }
        return "";
    }

    /**
     * Needs no loaded data. Returns null for a null or empty list, and otherwise the names in list
     * order.
     */
    public static String[] getDistrictNames(List<District> districts) {
        if (districts == null || districts.size() == 0) {
            return null;
        }

        String[] strs = new String[districts.size()];
        int i = 0;
        for (District d : districts) {
            strs[i] = d.name;
            i++;
        }

        return strs;
    }

    /**
     * Returns null when the city is null or has no districts.
     */
    public static String[] getDistrictNamesByCity(City city) {
        if (city == null || city.districts == null || city.districts.size() == 0) {
            return null;
        }

        String[] strs = new String[city.districts.size()];
        int i = 0;
        for (District d : city.districts) {
            strs[i] = d.name;
            i++;
        }

        return strs;
    }

    /**
     * Returns null when either the city or the district within it is not found.
     */
    public District getDistrictByIds(int cid, int did) {
        ArrayList<District> districts = getDistrictsByCid(cid);
        if (districts != null && districts.size() > 0) {
            for (District d : districts) {
                if (d.id == did) {
                    return d;
                }
            }
        }

        return null;
    }

    /**
     * Same matching as getCity, but returns the city name, or "" when none matches.
     */
    public String getCityNameByCid(int pid, int cid) {
        checkInit();
        String name = "";
        if (mCities == null) {
            return name;
        }

        if (mCities != null) {
            for (City c : mCities) {
                if (pid == c.pid) {
                    if (c.id == cid) {
                        name = c.cityName;
                        break;
                    }
                }
            }
        }

        return name;
    }

    /**
     * Returns the first city in the given list with that id, or null for a null or empty list or
     * no match.
     */
    private static City getCityById(ArrayList<City> cities, int cid) {
        if (cities == null || cities.size() == 0) {
            return null;
        }
        for (City c:cities) {
            if (c.id == cid) {
                return c;
            }
        }
        return null;
    }

    /**
     * Returns schools whose regionname contains cityName and whose name or regionname contains
     * districtName. For example, districtName "A" becomes the pattern "%A%". The cursor is closed
     * after all rows are read. The list is empty when no database was loaded.
     */
    public ArrayList<HighSchool> getHighSchoolsByDistrictName(String districtName, String cityName) {
        checkInit();
        ArrayList<HighSchool> list = new ArrayList<HighSchool>();
        if (mDb == null) {
            return list;
        }
        Cursor c = mDb.rawQuery("select * from school where regionname like ?"
                + "  and (name like ? or regionname like ?)",
                new String[]{"%" + cityName + "%", "%" + districtName + "%", "%" + districtName + "%"});
        while (c.moveToNext()) {
            // Columns are looked up by name, so the column order of select * does not matter.
            int id_id = c.getColumnIndex("id");
            int id_name = c.getColumnIndex("name");
            int id_regionname = c.getColumnIndex("regionname");

            int id = c.getInt(id_id);
            String name = c.getString(id_name);
            String regionname = c.getString(id_regionname);

            HighSchool school = new HighSchool();
            school.id = id;
            school.name = name;
            school.regionName = regionname;
            list.add(school);
        }
        c.close();

        return list;
    }

}
