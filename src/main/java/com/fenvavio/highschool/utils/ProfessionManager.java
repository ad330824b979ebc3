/*
 * Loads a three-level tree of first categories, second categories and professions from a bundled
 * SQLite database, on a background thread started when the single instance is created. The loader
 * first copies the database asset into internal storage if no copy is there, then fills
 * mFirstCatagorys while it holds mLock. Readers call checkInit, which waits on mLock until the
 * loader sets hasInited. getAllSecondCatagories is the public query and flattens the tree. A
 * private routine can also build the database by parsing coded lines from text assets.
 */
package com.fenvavio.highschool.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.chatuidemo.utils.FileUtil;
import com.easemob.chatuidemo.utils.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ProfessionManager
{
	private static final String TAG = "ProfessionManager";
	/**
	 * Held weakly, so once no caller keeps the manager it can be collected; the next getInstance
	 * then builds a new one, which loads the database again.
	 */
	private static WeakReference<ProfessionManager> mWrInstance;
	private Context mContext;

	/**
	 * Written by the loader thread and read only after checkInit returns; stays null if loading
	 * threw before parseFirstCatagories returned.
	 */
	private ArrayList<FirstCatagory> mFirstCatagorys;
	/**
	 * 作为线程间共享的变量用volitile修饰符
	 * 此外volitile还可以进制 编译器 进行“cpu指令重排序”优化
	 * 当然synchronized 代码块中的代码也可以，但是增加了方法之间的同步依赖
	 * 而volitile可以让“线程操作该变量的可见性”由一个类自身进行管理
	 * */
	private volatile boolean hasInited=false;

	/**
	 * Held by the loader for the whole load, and also the monitor that waiters block on.
	 */
	private Object mLock=new Object();
	private ProfessionManager(Context context)
	{
		// Keeps the application context so that a long-lived instance does not hold the caller's
		// context; the given context is used when no application context is returned.
		mContext = context.getApplicationContext();
		if(mContext == null)
			mContext = context;

		new Thread("loading_专业"){
			public void run() {
				// Because the whole load runs inside this lock, a checkInit call made meanwhile
				// blocks, either on entering the lock or in wait, until notifyAll at the end.
				synchronized (mLock)
				{
					SQLiteDatabase db = null;
					try
					{
						
						File dir = mContext.getFilesDir();
						File dbFile = new File(dir,"regions.db");
						// The asset is copied only when the file is missing, so a copy already
						// present is reused as it is. A copy that fails is deleted, so the next
						// run copies again.
						if(!dbFile.exists()){
							FileOutputStream fos = null;
							InputStream is = null;
							try {
								is = mContext.getAssets().open("regions.db");
								fos = new FileOutputStream(dbFile);

								FileUtil.transfer(is, fos);
							} catch (IOException e) {
								e.printStackTrace();
								dbFile.delete();
							} finally{
								FileUtil.closeStream(is);
								FileUtil.closeStream(fos);
							}
						}

						//读数据库
						db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
						
						long startTime=System.currentTimeMillis();
						// First categories must be read before second ones, since each second
						// category is attached to its parent by looking up the parent's id in this
						// list.
						mFirstCatagorys = parseFirstCatagories(db);
						parseSecondCatagories(db, mFirstCatagorys);
						long endTime=System.currentTimeMillis();
						LogUtil.i(TAG, "加载数据库供消耗了:"+(endTime-startTime)+"毫秒");
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						// The database is needed only while the tree is read.
						FileUtil.closeStream(db);
						// hasInited means loading has ended and waiters are woken, whether or not
						// loading threw. After a failure mFirstCatagorys may be null or partly
						// built.
						hasInited=true;
						mLock.notifyAll();
					}
				}
			};
		}.start();
	}

	/**
	 * Double-checked creation under the class lock, so concurrent first calls build one instance;
	 * the constructor returns at once while loading goes on in the background.
	 */
	public static ProfessionManager getInstance(Context context)
	{
		if(mWrInstance == null || mWrInstance.get() == null)
		{
			synchronized(ProfessionManager.class)
			{
				if(mWrInstance == null || mWrInstance.get()==null)
				{
					mWrInstance = new WeakReference<ProfessionManager>(
							new ProfessionManager(context)
					);
				}
			}
		}
		return mWrInstance.get();
	}

	/**
	 * Returns at once when hasInited is already true; otherwise it waits on mLock. An interrupt is
	 * printed and the wait goes on, so the call returns only after loading has ended.
	 */
	private void checkInit(){
		if(!hasInited)
		{
			synchronized (mLock)
			{
				while(!hasInited){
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
	 * 获取所有二级分类
	 */
	public ArrayList<SecondCatagory> getAllSecondCatagories(){
		checkInit();

		ArrayList<SecondCatagory> result = new ArrayList<SecondCatagory>();
		// Empty when loading failed before the first categories were read.
		if(mFirstCatagorys == null)
			return result;
		for(FirstCatagory catagory : mFirstCatagorys){
			// The result holds the same SecondCatagory objects as the tree, not copies.
			result.addAll(catagory.childCatagorys);
		}

		return result;
	}

	private ArrayList<FirstCatagory> parseFirstCatagories(SQLiteDatabase db){
		ArrayList<FirstCatagory> result = new ArrayList<FirstCatagory>();
		Cursor cursor = db.rawQuery("select * from first_catagory ",null);

		while(cursor.moveToNext()){
			int indexId = cursor.getColumnIndex("id");
			int indexName = cursor.getColumnIndex("name");

			String id = cursor.getString(indexId);
			String name = cursor.getString(indexName);

			FirstCatagory catagory = new FirstCatagory();
			catagory.id = id;
			catagory.name = name;
			catagory.childCatagorys = new ArrayList<SecondCatagory>();

			result.add(catagory);
		}

		cursor.close();
		return result;
	}

	private void parseSecondCatagories(SQLiteDatabase db,ArrayList<FirstCatagory> firstCatagories){
		Cursor cursor = db.rawQuery("select * from second_catagory ",null);

		while(cursor.moveToNext()){
			int indexId = cursor.getColumnIndex("id");
			int indexName = cursor.getColumnIndex("name");
			int firstIdIndex = cursor.getColumnIndex("first_id");

			String id = cursor.getString(indexId);
			String name = cursor.getString(indexName);
			String firstId = cursor.getString(firstIdIndex);

			SecondCatagory catagory = new SecondCatagory();
			catagory.id = id;
			catagory.name = name;
			catagory.firstId = firstId;
			catagory.professions = new ArrayList<Profession>();

			// Each row goes under the first category whose id equals its first_id; the lookup
			// returns null when no category matches.
			FirstCatagory firstCatagory = getFirstCatagoryByIdInner(firstId);
			firstCatagory.childCatagorys.add(catagory);

			//逐条查询该二级分类下面的所有专业
			queryProfessions(catagory,db);
		}

		cursor.close();
	}

	private void queryProfessions(SecondCatagory catagory,SQLiteDatabase db){

		// The second category id is split by position, so it must have at least four characters:
		// for id "0712" the query uses second_id "12" and first_id "07".
		Cursor cursor =db.rawQuery("select * from profession where second_id = ? and first_id = ?",new String[]{
				catagory.id.substring(2, 4),catagory.id.substring(0, 2)
		});

		while(cursor.moveToNext()){

			int indexId = cursor.getColumnIndex("id");
			int indexName = cursor.getColumnIndex("name");
			int indexType = cursor.getColumnIndex("type");

			String id = cursor.getString(indexId);
			String name = cursor.getString(indexName);
			int type = cursor.getInt(indexType);

			Profession profession = new Profession();
			profession.id = id;
			profession.name = name;
			profession.type = type; 
			profession.secondCatagoryId = catagory.id;
			profession.firstCatagoryId = catagory.firstId;
			catagory.professions.add(profession);
		}

		cursor.close();
	}

	/**
	 * A linear scan of mFirstCatagorys, so it can run only after that field is assigned.
	 */
	private FirstCatagory getFirstCatagoryByIdInner(String id){
		for(FirstCatagory catagory : mFirstCatagorys)
			if(catagory.id.equals(id))
				return catagory;

		return null;
	}

	/**
	 * 用Assets中的文本文件建立专业数据库
	 */
	@Deprecated
	private void buildDataBase(){

		// Copies the bundled database into the external files directory if it is missing there,
		// then adds rows from two text assets, one for each profession type.
		File dir = mContext.getExternalFilesDir(null);
		File dbFile = new File(dir,"regions.db");
		if(!dbFile.exists()){
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				is = mContext.getAssets().open("regions.db");
				fos = new FileOutputStream(dbFile);

				FileUtil.transfer(is, fos);
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				FileUtil.closeStream(is);
				FileUtil.closeStream(fos);
			}
		}

		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);

		InputStream is = null;
		try {
			is = mContext.getAssets().open("jiben.txt");
			insertFromFile(is,db,Profession.TYPE_NORMAL);
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			FileUtil.closeStream(is);
		}

		is = null;
		try {
			is = mContext.getAssets().open("teshe.txt");
			insertFromFile(is,db,Profession.TYPE_TESHE);
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			FileUtil.closeStream(is);
		}
	}

	private void insertFromFile(InputStream is, SQLiteDatabase db,int type){

		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = br.readLine();
			StringBuilder idBuilder = new StringBuilder();
			String name = null;
			String id = null;
			boolean hasDigital = false;
			while(line != null){
				name = null;
				id = null;
				hasDigital = false;

				idBuilder.delete(0,idBuilder.length());

				// Digits start the id, and Latin letters after a digit join it. A letter before
				// any digit drops the line. The first character above 255 after a digit starts the
				// name, and all other characters are skipped.
				for(int i=0 ; i<line.length() ; ++i){
					char ch = line.charAt(i);
					if(ch >='0' && ch <='9'){
						hasDigital = true;
						idBuilder.append(ch);
					}
					else if((ch >= 'A' && ch<='Z') || (ch >='a' && ch <='z')){
						if(hasDigital){
							idBuilder.append(ch);
						}
						else{
							break;
						}
					}
					else if(hasDigital && ch > 255){
						// 编号后的第一个非ASCII字符起为名称
						id = idBuilder.toString();
						name = line.substring(i);
						break;
					}
				}

				// Lines with no name are dropped. A 4-character id becomes a second category; a
				// longer id becomes a profession whose first two characters are its first id and
				// next two its second id, so 070101 gives 07 and 01. Shorter ids are skipped.
				if(name != null && id != null){
					if(id.length() == 4){
						String firstId = id.substring(0,2);
						//插入二级分类
						db.execSQL(" insert or replace into second_catagory values ( ?,?,? ) ; ",new String[]{
								id,name,firstId
						});
					}else if(id.length() > 4){
						String firstId = id.substring(0,2);
						String secondId = id.substring(2,4);
						//插入专业
						db.execSQL(" insert into profession values (?,?,?,?,?) ;",new String[]{
								id,name,firstId,secondId,""+type
						});
					}
				}

				//读取下一行
				line = br.readLine();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}


	}

	/**
	 * The top level of the tree; childCatagorys starts as an empty list and is filled by
	 * parseSecondCatagories.
	 */
	public static class FirstCatagory implements Serializable{
		private static final long serialVersionUID = 1L;
		public String id;
		public String name;
		public ArrayList<SecondCatagory> childCatagorys;
	}

	/**
	 * firstId holds the parent's id; professions is filled by queryProfessions while the second
	 * categories are read.
	 */
	public static class SecondCatagory implements Serializable{
		private static final long serialVersionUID = 1L;
		public String id;
		public String name;
		public String firstId;
		public ArrayList<Profession> professions;
	}

	public static class Profession implements Serializable{
		private static final long serialVersionUID = 1L;

		/**
		 * Kept in type; buildDataBase gives professions from the first text asset TYPE_NORMAL and
		 * those from the second TYPE_TESHE.
		 */
		public static final int TYPE_NORMAL = 0;
		public static final int TYPE_TESHE = 1;

		public String id;
		public String name;
		public String firstCatagoryId;
		public String secondCatagoryId;
		public int type;
	}
}
