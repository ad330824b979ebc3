/*
 * Loads a list of colleges and their majors from two XML files, read either from the app's assets
 * or from the file system, and serves them by id or as a whole list. getInstance returns one
 * shared manager per pair of file paths. Creating a manager starts a background thread that parses
 * the college file first and then the major file, attaching each major to the college whose id
 * equals its cid. The public getters wait in checkInit until that thread has finished, so they can
 * block on first use. Load and parse errors are only printed, which can leave a partial or null
 * list.
 */
package com.easemob.chatuidemo.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 高校专业细表管理器
 */
public class CollegeManager {
	private static final String TAG = "CollegeManager";
	/**
	 * Shared managers keyed by the MD5 of the college path concatenated with the major path, so
	 * the same pair of paths always gets the same instance.
	 */
	private static HashMap<String, CollegeManager> mInstances = new HashMap<String, CollegeManager>();
	private Context mContext;
	private ArrayList<College> mColleges;
	private String mKey;
	private String mCollegeFilePath;
	private String mMajorFilePath;
	private volatile boolean hasInited = false;
	/**
	 * Guards the load. The loader thread holds it for the whole parse, so a checkInit caller that
	 * arrives mid-load blocks on the monitor until loading ends.
	 */
	private Object mLock = new Object();

	private CollegeManager(Context context, final String collegeFilePath,
			final String majorsFilePath, String key) {
		// Keeps the application context rather than the passed one; it is used only to reach the
		// assets.
		mContext = context.getApplicationContext();
		mKey = key;
		mCollegeFilePath = collegeFilePath;
		mMajorFilePath = majorsFilePath;
		new Thread() {
			@Override
			public void run() {
				synchronized (mLock) {
					InputStream inputStream = null;
					try {
						// A path beginning with assets/ is opened from the APK assets with that
						// prefix removed. For assets/data/college.xml, indexOf('/') is 6 and
						// substring(7) gives data/college.xml. Any other path is opened as a plain
						// file.
						if (collegeFilePath.startsWith("assets/")) {
							int startLength = collegeFilePath.indexOf('/');
							String path = collegeFilePath
									.substring(startLength + 1);
							inputStream = mContext.getResources().getAssets()
									.open(path);
						} else {
							inputStream = new FileInputStream(collegeFilePath);
						}
						XmlPullParserFactory factory = XmlPullParserFactory
								.newInstance();
						factory.setNamespaceAware(true);
						XmlPullParser parser = factory.newPullParser();
						parser.setInput(inputStream, "utf-8");
						// Colleges must be parsed before majors, because parseMajors attaches each
						// major to an entry of this list.
						mColleges = parseColleges(parser);
						FileUtil.closeStream(inputStream);
						// Cleared so that the finally block closes only the major file's stream,
						// and closes nothing if opening that file fails.
						inputStream = null;

						if (majorsFilePath.startsWith("assets/")) {
							int startLength = majorsFilePath.indexOf('/');
							String path = majorsFilePath
									.substring(startLength + 1);
							inputStream = mContext.getResources().getAssets()
									.open(path);
						} else {
							inputStream = new FileInputStream(majorsFilePath);
						}
						factory = XmlPullParserFactory.newInstance();
						factory.setNamespaceAware(true);
						parser = factory.newPullParser();
						parser.setInput(inputStream, "utf-8");
						parseMajors(parser, mColleges);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						FileUtil.closeStream(inputStream);
						// This runs in finally so threads waiting in checkInit wake even when
						// loading failed. hasInited then means loading has ended, and after a
						// failure mColleges may be null or only partly filled.
						hasInited = true;
						mLock.notifyAll();
					}
				}
			};
		}.start();
	}

	/**
	 * Blocks the caller until the loader thread has ended, whether loading succeeded or failed.
	 * Once hasInited is true it returns at once; the flag is volatile so the loader's write is seen
	 * without taking the lock. The while loop also covers a caller that takes the lock only after
	 * the loader's notifyAll.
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

	public static CollegeManager getInstance(Context context,
			String collegeFilePath, String majorsFilePath) {
		// All three arguments are required. A null context or an empty path throws
		// IllegalAccessError instead of returning a manager.
		if (context == null || TextUtils.isEmpty(collegeFilePath)
				|| TextUtils.isEmpty(majorsFilePath)) {
			throw new IllegalAccessError("context:" + context
					+ ";collegeFIlePath:" + collegeFilePath + ";majorsFilePath:"
					+ majorsFilePath);
		}
		String key = MD5.md5s(collegeFilePath + majorsFilePath);
		CollegeManager manager = mInstances.get(key);
		if (manager == null) {
			// Checked again under the class lock, so two callers that both saw no entry create
			// only one manager for the key.
			synchronized (CollegeManager.class) {
				manager = mInstances.get(key);
				if (manager == null) {
					manager = new CollegeManager(context, collegeFilePath,
							majorsFilePath, key);
					mInstances.put(key, manager);
				}
			}
		}
		return manager;
	}

	private static ArrayList<College> parseColleges(XmlPullParser parser) {
		ArrayList<College> result = new ArrayList<College>();
		try {
			// The first next() moves past the start of the document, and the loop then visits
			// every event up to the end.
			int eventType = parser.next();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if (College.NODE_COLLEGE.equals(tagName)) {
						int attributeCount = parser.getAttributeCount();
						// Only college tags that have attributes produce an entry. A missing or
						// non-numeric id leaves id at 0, and a missing name leaves it null.
						if (attributeCount > 0) {
							College item = new College();
							for (int i = 0; i < attributeCount; i++) {
								String attName = parser.getAttributeName(i);
								String attString = parser.getAttributeValue(i);
								if (College.FIELD_NAME.equals(attName)) {
									item.name = attString;
								} else if (College.FIELD_ID.equals(attName)) {
									try {
										item.id = Integer.valueOf(attString);
									} catch (Exception e) {
									}
								}
							}
							result.add(item);
						}
					}

					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	private static void parseMajors(XmlPullParser parser,
			ArrayList<College> colleges) {
		try {
			int eventType = parser.next();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if (Major.NODE_MAJOR.equals(tagName)) {
						int attributeCount = parser.getAttributeCount();
						if (attributeCount > 0) {
							Major major = new Major();
							for (int i = 0; i < attributeCount; i++) {
								String attName = parser.getAttributeName(i);
								String attString = parser.getAttributeValue(i);
								if (Major.FIELD_NAME.equals(attName)) {
									major.name = attString;
								} else if (Major.FIELD_ID.equals(attName)) {
									try {
										major.id = Integer.valueOf(attString);
									} catch (Exception e) {
									}
								} else if (Major.FIELD_CID.equals(attName)) {
									// A major is kept only when its cid parses and matches a
									// loaded college; otherwise it is dropped. cName is copied
									// when cid is read, while name and id may still be set
									// afterwards on the same object that is already in the list.
									try {
										major.cid = Integer.valueOf(attString);
										College college = getCollegeByIdInternel(
												colleges, major.cid);
										if (college != null) {
											major.cName = college.name;
											college.mMajors.add(major);
										}
									} catch (Exception e) {
									}
								}
							}

						}
					}

					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 高校
	 */
	public static class College implements Serializable {
		private static final long serialVersionUID = 1L;
		private static final String FIELD_NAME = "name";
		private static final String FIELD_ID = "id";
		public int id;
		public String name;
		/**
		 * Filled by parseMajors in the order the majors appear in the major file.
		 */
		public ArrayList<Major> mMajors = new ArrayList<Major>();
		private static final String NODE_COLLEGE = "college";

		public List<Major> getMajors() {
			return mMajors;
		}
	}

	/**
	 * 专业
	 */
	public static class Major implements Serializable {
		private static final long serialVersionUID = 1L;
		private static final String FIELD_NAME = "name";
		private static final String FIELD_ID = "id";
		private static final String FIELD_CID = "cid";
		private static final String NODE_MAJOR = "major";
		public int id;
		public String name;
		public int cid;
		public String cName;

		public String getCollegeName() {
			return cName;
		}
	}

	/**
	 * 通过Id获取学院
	 */
	public College getCollegeById(int cid) {
		// May block until the loader thread finishes. Returns null when no college has this id or
		// when loading failed.
		checkInit();
		return getCollegeByIdInternel(mColleges, cid);
	}

	/**
	 * 获取学院
	 */
	public List<College> getColleges() {
		checkInit();
		// Returns the manager's own list, not a copy, so a caller's changes are seen by every user
		// of this instance. It may be null after a failed load.
		return mColleges;
	}

	private static College getCollegeByIdInternel(List<College> colleges,
			int cid) {
		// Linear search returning the first college with a matching id, or null for a null or
		// empty list. Colleges without an id attribute have id 0, so a lookup of 0 can match them.
		if (colleges != null && colleges.size() > 0) {
			Iterator<College> iterator = colleges.iterator();
			while (iterator.hasNext()) {
				College college = iterator.next();
				if (college.id == cid) {
					return college;
				}
			}
		}
		return null;
	}
}
