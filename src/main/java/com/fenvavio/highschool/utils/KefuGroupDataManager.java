/*
 * Keeps static, process-wide caches of KeFuUser groups. One map, keyed by kefuGroupId, is rebuilt
 * wholesale by refreshAllData and read by getOne and getAllKefuGroupList. A separate list of
 * groups not yet joined is replaced by setNotAddKeFuGroupList and shrunk one entry at a time by
 * removeNotAddKeFuGroup.
 */
package com.fenvavio.highschool.utils;

import com.fenvavio.highschool.user.model.KeFuUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 在IM层缓存客服组信息
 */
public class KefuGroupDataManager {
	/**
	 * 以组Id为key缓存的所有客服组
	 */
	public static ConcurrentHashMap<String, KeFuUser> sOrginalGroupIdKefuMap = new ConcurrentHashMap<String, KeFuUser>(); 
	
	private static List<KeFuUser> sNotAddKefuGroupList = new Vector<KeFuUser>();
	
	public static KeFuUser getOne(String orginalGroupId){
		// ConcurrentHashMap.get throws on a null key, so a null id is answered here with null
		// instead.
		if (orginalGroupId == null) {
			return null;
		}
		
		return sOrginalGroupIdKefuMap.get(orginalGroupId);
	}
	

	/**
	 * Returns a new list each call, so callers may change it without touching the cache; its order
	 * follows map iteration, not the order passed to refreshAllData.
	 */
	public static synchronized List<KeFuUser> getAllKefuGroupList(){
		ArrayList<KeFuUser> kefuGroupList = new ArrayList<KeFuUser>();
		for (KeFuUser oneKefuGroup : sOrginalGroupIdKefuMap.values()) {
			kefuGroupList.add(oneKefuGroup);
		}
		return kefuGroupList;
	}
	
	/**
	 * Clears and then refills the map; when ids repeat, the first group in the list with that id
	 * is the one kept.
	 */
	public static synchronized void refreshAllData(List<KeFuUser> allKefuGroupList){
		sOrginalGroupIdKefuMap.clear();
		for (KeFuUser oneKefuGroup : allKefuGroupList) {
			if (!sOrginalGroupIdKefuMap.containsKey(oneKefuGroup.kefuGroupId)) {
				sOrginalGroupIdKefuMap.put(oneKefuGroup.kefuGroupId, oneKefuGroup);
			}
		}
	}


	/**
	 *  获取所有未加入的客服组
	 */
	public static List<KeFuUser> getNotAddKeFuGroupList() {
		// Returns the shared list itself, so changes made by a caller alter the cache.
		return sNotAddKefuGroupList;
	}
	
	/**
	 * Copies the elements, so later changes to the argument do not reach the cache; a null or
	 * empty argument leaves the list empty.
	 */
	public static void setNotAddKeFuGroupList(List<KeFuUser> userKefuNotInList) {
		sNotAddKefuGroupList.clear();
		if (userKefuNotInList != null&&userKefuNotInList.size()>0) {
			sNotAddKefuGroupList.addAll(userKefuNotInList);
		}
	}
	
	/**
	 * 从UI未加入列表中删除一个组
	 * @param removeKefu
	 */
	public static void removeNotAddKeFuGroup(final KeFuUser removeKefu) {
		// Matches by kefuGroupId rather than by object identity, and removes only the first match;
		// groups with a null or empty id are ignored.
		if (removeKefu == null || removeKefu.kefuGroupId == null || removeKefu.kefuGroupId.length() == 0) {
			return ;
		}
			final String  removeKefuGroupId = removeKefu.kefuGroupId;
			KeFuUser removeObj = null;
			for(KeFuUser oneGroup : sNotAddKefuGroupList){
				if(removeKefuGroupId.equals(oneGroup.kefuGroupId)){
					removeObj = oneGroup;
					break;
				}
			}
			if(removeObj != null){
				sNotAddKefuGroupList.remove(removeObj);
			}
	}
}
