/*
 * Keeps the signed-in account's profile in a private SharedPreferences file and exposes it through
 * one lazily created singleton. setLoginedUserInfo unpacks a login response into string entries,
 * committing once per key. The getters, get and getMyUser later read those entries back. Login
 * state depends only on whether a non-empty token is stored. A JSON blob of extra data is cached
 * in memory after its first successful parse and is written back only through setExtraData, while
 * clearAllInfos wipes every entry and the cache. Nested enums map the numeric role, gender and
 * subject codes stored here to display text.
 */
package com.easemob.chatuidemo.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.model.response.RegisterRep;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.chatuidemo.utils.RegionManager;
import com.fenvavio.highschool.user.model.CePingData;
import com.fenvavio.highschool.user.model.ExtraData;
import com.fenvavio.highschool.user.model.MyUser;
import com.fenvavio.highschool.user.model.XiaLingYing;
import com.fenvavio.highschool.utils.JsonUtil;
import com.fenvavio.highschool.utils.StringUtils;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号管理
 */
public class AccountManager {

    private static final String TAG = "AccountManager";


    /**
     * Role codes are the decimal strings of the UserType ids, as stored under SP_USERTYPE; for
     * example ROLE_UNI_STUDENT is "6" and ROLE_KEFU is "10".
     */
    public static final String ROLE_HIGH_STUDENT = ""+ AccountManager.UserType.HighStudent.id;
    public static final String ROLE_PARENT = ""+AccountManager.UserType.Parent.id;
    public static final String ROLE_HIGH_TEACHER = ""+AccountManager.UserType.HighTeacher.id;
    public static final String ROLE_OTHER = ""+AccountManager.UserType.Other.id;
    public static final String ROLE_ZHAOSHENG_TEACHER = ""+AccountManager.UserType.ZhaoTeacher.id;
    public static final String ROLE_UNI_TEACHER = ""+AccountManager.UserType.UniverTeacher.id;
    public static final String ROLE_UNI_STUDENT = ""+AccountManager.UserType.UniverStudent.id;
    public static final String ROLE_KEFU = ""+AccountManager.UserType.KeFu.id;

    /**
     * Gender codes are "0" for male and "1" for female, the same form setLoginedUserInfo stores
     * under SP_GENDER.
     */
    public static final  String GENDER_MALE = ""+AccountManager.Gender.MALE.id;
    public static final String GENDER_FEMALE = ""+AccountManager.Gender.FEMALE.id;

    /**
     * Subject codes "0", "1" and "2" mirror the Subject ids stored under SP_SUBJECT.
     */
    public static final String SUBJECT_WEN = ""+Subject.Wen.id;
    public static final String SUBJECT_LI = ""+Subject.LI.id;
    public static final String SUBJECT_OTHER = ""+Subject.OTHER.id;

    /**
     * 以下标志位            账户
     */
    public static final String SP_ACCOUNT = "secondHandAccount";
    /**
     * 以下标志位            token
     */
    public static final String SP_TOKEN = "token";
    /**
     * 以下标志位            电话号码
     */
    public static final String SP_PHONE_NUMBER = "phoneNumber";
    /**
     * 以下标志位            真实姓名
     */
    public static final String SP_NAME = "name";
    /**
     * 以下标志位            用户UID
     */
    public static final String SP_UID = "uid";
    /**
     * 以下标志位            在线上的头像url(json)
     */
    public static final String SP_PHOTO_ONLINE = "photo";
    /**
     * 以下标志位            本地头像路径(不是在线url)
     */
    public static final String SP_PHOTO_LOCAL = "photo_local";
    /**
     * 以下标志位            用户类型(家长,高中生,大学生...)
     */
    public static final String SP_USERTYPE = "userType";
    /**
     * 以下标志位            大学
     */
    public static final String SP_UNIVERSITY = "university";
    /**
     * 以下标志位            专业
     */
    public static final String SP_DEPARTMENT = "department";
    /**
     * 以下标志位            科目(文理其他)
     */
    public static final String SP_SUBJECT = "subject";
    /**
     * 以下标志位            考试年份
     */
    public static final String SP_EXAMP_YEAR = "exam_year";
    /**
     * 以下标志位            邮箱
     */
    public static final String SP_EMAIL = "email";
    /**
     * 以下标志位            中学
     */
    public static final String SP_HIGH_SCHOOL = "highSchool";
    /**
     * 以下标志位            区域(省市区组成)
     */
    public static final String SP_REGION = "region";
    /**
     * 以下标志位            区域ID
     */
    public static final String SP_REGION_ID = "regionId";
    /**
     * 以下标志位            性别
     */
    public static final String SP_GENDER = "gender";
    /**
     * 以下标志位            标签(字符串)
     */
    public static final String SP_TAGS = "tags";
    /**
     * 以下标志位            历史最近一次登录账户(手机号码)
     */
    public static final String SP_LAST_ACCOUNT_NAME = "last_account_name";
    /**
     * 以下标志位            环信登录账户
     */
    public static final String SP_HX_USERNAME = "hx_username";
    /**
     * 以下标志位            环信登陆密码(encode加密过)
     */
    public static final String SP_HX_PASSWORD = "hx_password";
    /**
     * 以下标志位            高中生或大学申请的那些项目
     */
    public static final String SP_XIALINGYING_PROJECTS = "xialingying_projects";

    /**
     * 以下标志位            账户是否有效
     */
    public static final String SP_VALID_ACCOUNT = "validAccount";

    /**
     * 以下标志位            省ID
     */
    public static final String SP_LOCATION_PROVINCE_ID = "location_province";

    /**
     * 以下标志位            市ID
     */
    public static final String SP_LOCATION_CITY_ID = "location_city";

    /**
     * 以下标志位            区ID
     */
    public static final String SP_LOCATION_DISTRICT_ID = "location_district";

    /**
     * 以下标志位            就是存放省市区的汉字形式
     */
    public static final String SP_LOCATION_DISPLAY = "location_display";

    /**
     * 以下标志位            孩子的姓名
     */
    public static final String SP_CHILD_NAME = "childName";

    /**
     * 以下标志位            收藏列表
     */
    public static final String SP_FAVORITE_SUBJECTS = "favorite_subjects";

    /**
     * 以下标志位            额外数据(json)
     */
    public static final String SP_EXTRA_DATA = "extra_data";

    /**
     * Private preferences file named by SP_ACCOUNT, holding every value this class persists.
     */
    private SharedPreferences mSp;
    /**
     * One editor reused by the setters and both put overloads; each write commits synchronously
     * right away.
     */
    private SharedPreferences.Editor mEditor;
    private static   AccountManager mInstance;


    public static CePingData sTempCePing;

    /**
     * In-memory ExtraData cache, filled lazily by getExtraData, replaced by setExtraData and
     * cleared by clearAllInfos.
     */
    private ExtraData mExtraData;

    /**
     * Monitor used only by getInstance while creating the singleton.
     */
    private static Object mLock = new byte[0];//同步锁

    /**
     * Needs AbstractApp.getInstance to be non-null, so the first getInstance call must come after
     * the application's onCreate; it also tries to load the cached ExtraData up front.
     */
    private AccountManager() {
        mSp = AbstractApp.getInstance().getSharedPreferences(SP_ACCOUNT, Context.MODE_PRIVATE);
        mEditor = mSp.edit();
        mExtraData = getExtraData();
    }

    /**
     * True only for the ZhaoTeacher, UniverTeacher and UniverStudent codes "4", "5" and "6"; KeFu
     * ("10"), the high-school roles and null all give false.
     */
    public static boolean isUniversityRole(String userType){
        return ROLE_ZHAOSHENG_TEACHER.equals(userType) || ROLE_UNI_TEACHER.equals(userType) || ROLE_UNI_STUDENT.equals(userType);
    }

    /**
     * Lazy singleton created with a second null check under mLock, so concurrent first callers end
     * up sharing one instance.
     */
    public static final AccountManager getInstance(){
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new AccountManager();
                }
            }
        }
        return mInstance;
    }


    /**
     * Copies a login response into preferences. The phone number also becomes the last account
     * name, and numeric fields are stored as strings, so a regionId of 110 becomes "110". When the
     * response has no region text, the name is looked up from regionId and written back into
     * loginRep, then stored under both SP_REGION and SP_LOCATION_DISPLAY. The photo URL fills both
     * photo keys, and the hx password is stored only in its CommonUtils.encodeKeyValue form.
     */
    public void setLoginedUserInfo(RegisterRep loginRep,String hxPwd){
        setPhoneNumber(loginRep.getPhoneNumber());
        setLastAccountName(loginRep.getPhoneNumber());
        setToken(loginRep.getAccess_token());
        setNickName(loginRep.getName());
        setUid(loginRep.getUid() + "");
        put(SP_USERTYPE, loginRep.getUserType());
        put(SP_UNIVERSITY,loginRep.getUniversity());
        put(SP_DEPARTMENT,loginRep.getDepartment());

        put(SP_SUBJECT, loginRep.subject+"");
        put(SP_EMAIL, loginRep.getEmail());
        put(SP_HIGH_SCHOOL,loginRep.getHighSchool());

        if (TextUtils.isEmpty(loginRep.getRegion())) {

            String regionName = RegionManager.getRegionNameByRegionId(loginRep.getRegionId());
            if (!TextUtils.isEmpty(regionName)) {
                loginRep.setRegion(regionName);
            }
        }

        put(SP_REGION, loginRep.getRegion());
        put(SP_LOCATION_DISPLAY, loginRep.getRegion());

        put(SP_REGION_ID, loginRep.getRegionId()+"");
        put(SP_GENDER, loginRep.getGender()+"");
        put(SP_EXAMP_YEAR, loginRep.getExam_year() + "");
        put(SP_TAGS, loginRep.getTags());
        put(SP_PHOTO_ONLINE, loginRep.getPhoto());
        put(SP_PHOTO_LOCAL, loginRep.getPhoto());
        put(SP_FAVORITE_SUBJECTS, loginRep.getFavorite_subjects());
        put(SP_HX_USERNAME, loginRep.getHxId());
        put(SP_HX_PASSWORD, CommonUtils.encodeKeyValue(hxPwd));
    }

    public String getHxId(){
        return mSp.getString(SP_HX_USERNAME,"");
    }
    /**
     * Null is stored as an empty string, so getHxId returns "" both for an unset id and for a null
     * one.
     */
    public void setHxId(String hxId){
        if(hxId == null){
            hxId = "";
        }
        mEditor.putString(SP_HX_USERNAME,hxId).commit();
    }

    public String getToken(){
        return mSp.getString(SP_TOKEN,"");
    }
    public void setToken(String token){
        if(token == null){
            token = "";
        }
        mEditor.putString(SP_TOKEN,token).commit();
    }

    public String getPhoneNumber(){
        return mSp.getString(SP_PHONE_NUMBER,"");
    }
    public void setPhoneNumber(String phoneNumber){
        if(phoneNumber == null){
            phoneNumber = "";
        }
        mEditor.putString(SP_PHONE_NUMBER,phoneNumber).commit();
    }

    public String  getUserType(){
        return mSp.getString(AccountManager.SP_USERTYPE,"");
    }

    /**
     * Parses the stored role code and falls back to HighStudent on an empty or non-numeric value,
     * so "6" yields 6 while "" yields 0.
     */
    public int  getUserTypeId(){
        String id = mSp.getString(AccountManager.SP_USERTYPE,"");
        int rst;
        try {
            rst = Integer.valueOf(id);
        }catch (Exception e){
            rst = UserType.HighStudent.id;
        }
        return rst;
    }

    /**
     * Reads the same SP_NAME entry as getName, which both setNickName and setName write.
     */
    public String getNickName(){
        return mSp.getString(SP_NAME,"");
    }
    public void setNickName(String nickName){
        if(nickName == null){
            nickName = "";
        }
        mEditor.putString(SP_NAME,nickName).commit();
    }

    public String getLastAccountName(){
        return mSp.getString(SP_LAST_ACCOUNT_NAME,"");
    }
    public void setLastAccountName(String lastAccountName){
        if(lastAccountName == null){
            lastAccountName = "";
        }
        mEditor.putString(SP_LAST_ACCOUNT_NAME,lastAccountName).commit();
    }

    public String getUid(){
        return mSp.getString(SP_UID,"");
    }
    public void setUid(String uid){
        if(uid == null){
            uid = "";
        }
        mEditor.putString(SP_UID,uid).commit();
    }

    /**
     * Builds a per-upload storage key from the uid and the current time. For example, uid "42" at
     * millisecond 1700 gives "highschool/avatar/42-1700", and two calls in the same millisecond
     * give the same key.
     */
    public String getAvatarCloudPath(){
        return "highschool/avatar/"+getUid()+"-"+System.currentTimeMillis();
    }

    public String getName(){
        return mSp.getString(SP_NAME,"");
    }
    public void setName(String name){
        if(name == null){
            name = "";
        }
        mEditor.putString(SP_NAME,name).commit();
    }

    /**
     * An empty key and a missing entry both give an empty string, never null.
     */
    public String get(final String key){
        return TextUtils.isEmpty(key)?"" : mSp.getString(key,"");
    }

    /**
     * Returns the shared cached object, so edits to it change what later callers see but reach
     * storage only through setExtraData. If nothing is stored or the JSON fails to parse, the
     * cache stays null and the next call parses again.
     */
    public ExtraData getExtraData(){

        if (mExtraData == null) {
            String extraJson = mSp.getString(SP_EXTRA_DATA,"");
            if (!TextUtils.isEmpty(extraJson)) {
                try {
                    JSONObject json = new JSONObject(extraJson);
                    mExtraData = JsonUtil.extractFromJson(json, ExtraData.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return mExtraData;
    }

    /**
     * 每次都重新从本地解析一份新的 ExtraData
     */
    public ExtraData getExtraDataCopy() {
        // Leaves the cache untouched, so changes to the returned object affect nothing until it is
        // passed to setExtraData; gives null when no valid JSON is stored.
        ExtraData ret = null;
        String extraJson = mSp.getString(SP_EXTRA_DATA,"");
        if (!TextUtils.isEmpty(extraJson)) {
            try {
                JSONObject json = new JSONObject(extraJson);
                ret = JsonUtil.extractFromJson(json, ExtraData.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Updates the cache first, then commits the JSON through a fresh editor rather than mEditor.
     */
    public void setExtraData(ExtraData extraData) {
        mExtraData = extraData;

        String json = JsonUtil.toJsonString(extraData);
        mSp.edit().putString(SP_EXTRA_DATA,json).commit();
    }

    /**
     * Falls back to XiaLingYing.getFake() both when no projects JSON is stored and when it fails
     * to parse, so a missing or broken entry yields that value instead of an exception.
     */
    public XiaLingYing getXiaLingYing(){
        XiaLingYing xly = null;
        String projectsJson = get(SP_XIALINGYING_PROJECTS);

        if (projectsJson == null || projectsJson.length() == 0) {
            xly = XiaLingYing.getFake();
        } else {

            try {
                JSONObject jsonObject = new JSONObject(projectsJson);
                xly = JsonUtil.extractFromJson(jsonObject, XiaLingYing.class);
            } catch (JSONException e) {
                e.printStackTrace();
                xly = XiaLingYing.getFake();
            }
        }

         return xly;
    }

    /**
     * Defaults to true when the flag has never been written, including right after clearAllInfos.
     */
    public boolean isValidAccount(){
        return mSp.getBoolean(SP_VALID_ACCOUNT,true);
    }

    public void setValidAccountValue(boolean isValid){
        put(SP_VALID_ACCOUNT,isValid);
    }

    /**
     * Empty or null keys are ignored; unlike the typed setters, a null value is passed through
     * unchanged.
     */
    public void put(final String key, final String value){
        if(!TextUtils.isEmpty(key)){
            mEditor.putString(key, value).commit();
        }
    }
    public void put(final String key, final boolean value){
        if(!TextUtils.isEmpty(key)){
            mEditor.putBoolean(key, value).commit();
        }
    }

    /**
     * isLoginWithFullInfo and isLoginWithoutInfo split this state by whether SP_NAME is filled, so
     * while logged in exactly one of them is true.
     */
    public boolean isLogin(){
        return !TextUtils.isEmpty(mSp.getString(SP_TOKEN,""));
    }

    public boolean isLoginWithFullInfo(){
        return isLogin() && !TextUtils.isEmpty(mSp.getString(SP_NAME,""));
    }

    public boolean isLoginWithoutInfo(){
        return isLogin() && TextUtils.isEmpty(mSp.getString(SP_NAME,""));
    }

    public void clearAllInfos(){
        // Removes every stored key, including the last account name and the hx credentials, then
        // commits once while holding the shared editor's lock. The cached extra data goes too.
        mExtraData = null;
        Map<String,?> map = mSp.getAll();
        // When the file holds no entries, no commit is made.
        if (map!=null && map.size()>0) {
            synchronized(mEditor) {
                Set<String> keySet = map.keySet();
                for (String key : keySet) {
                    mEditor.remove(key);
                }
                mEditor.commit();
            }
        }
    }

    /**
     * 是否是好友
     * @param hxId
     */
    public static boolean isFriend(String hxId){
        // Looks the id up in the application's contact map, keyed by hx id; a null map or an empty
        // id gives false.
        Map<String, User> map = DemoApplication.getInstance().getContactList();
        return map != null && !TextUtils.isEmpty(hxId) && map.containsKey(hxId);
    }


    /**
     * 是否是自己
     * @param hxId
     * @return
     */
    public static boolean isSelf(String hxId){
        // Needs both a stored token and a match, so a stored hx id without a token still gives
        // false.
        boolean ret = false;
        if(!TextUtils.isEmpty(hxId)) {
            AccountManager am = AccountManager.getInstance();
            if(am.isLogin() && hxId.equals(am.getHxId())) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 获取自己的User
     * @return
     */
    public static MyUser getMyUser(){
        // Rebuilds a MyUser from the stored strings and returns null when no token is stored.
        // Numeric fields are parsed only when non-empty and otherwise keep MyUser's defaults, and
        // an unparsable exam year is logged and skipped. The photo comes from the online key, not
        // the local path.
        AccountManager mgr = AccountManager.getInstance();
        if(!mgr.isLogin()){
            return null;
        }
        MyUser myUser = new MyUser();
        myUser.childName = mgr.get(SP_CHILD_NAME);
        myUser.department = mgr.get(SP_DEPARTMENT);
        myUser.email = mgr.get(SP_EMAIL);
        String examYearStr = mgr.get(SP_EXAMP_YEAR);
        if (!StringUtils.isEmpty(examYearStr)) {
            try{
                myUser.exam_year =  Integer.valueOf(examYearStr);
            }catch (Exception e){e.printStackTrace();}
        }

        myUser.favorite_subjects = mgr.get(SP_FAVORITE_SUBJECTS);
        if(!StringUtils.isEmpty(mgr.get(SP_GENDER))) {
            myUser.gender = Integer.valueOf(mgr.get(SP_GENDER));
        }

        myUser.highSchool = mgr.get(SP_HIGH_SCHOOL);
        myUser.hxId = mgr.get(SP_HX_USERNAME);
        myUser.name = mgr.get(SP_NAME);
        myUser.phoneNumber = mgr.get(SP_PHONE_NUMBER);
        myUser.photo = mgr.get(SP_PHOTO_ONLINE);
        myUser.region = mgr.get(SP_REGION);

        if(!StringUtils.isEmpty(mgr.get(SP_REGION_ID))) {
            myUser.regionId = Integer.valueOf(mgr.get(SP_REGION_ID));
        }

        if(!StringUtils.isEmpty(mgr.get(SP_SUBJECT))) {
            myUser.subject = Integer.valueOf(mgr.get(SP_SUBJECT));
        }

        myUser.tags = mgr.get(SP_TAGS);

        if(!StringUtils.isEmpty(mgr.get(SP_UID))) {
            myUser.uid = Integer.valueOf(mgr.get(SP_UID));
        }
        myUser.university = mgr.get(SP_UNIVERSITY);
        myUser.userType = mgr.get(SP_USERTYPE);

        return myUser;
    }

    //region enum
    public enum UserType {

        /**
         * Ids are the stored codes, not ordinals: KeFu is 10 though it is the eighth constant, so
         * lookups go by the id field.
         */
        HighStudent(0,"高中学生"),
        Parent(1,"家长"),
        HighTeacher(2,"高中老师"),
        Other(3,"其他"),
        ZhaoTeacher(4,"招生办老师"),
        UniverTeacher(5,"大学老师"),
        UniverStudent(6,"大学生"),
        KeFu(10,"招生办");

        UserType(int id,String desc){
            this.id = id;
            this.desc = desc;
        }

        public int id;
        public String desc;

        /**
         * Matches the exact string form of the id, so "10" gives KeFu while "010", an unknown id
         * or an empty string give null.
         */
        public static UserType findUserTypeById(String id){
            UserType rs = null;
            if(!TextUtils.isEmpty(id)){
                UserType[] arrType = UserType.values();
                for(int i=0;i<arrType.length;i++){
                   String uid = arrType[i].id+"";
                    if(id.equals(uid)){
                        rs = arrType[i];
                        break;
                    }
                }
            }
            return rs;
        }

        /**
         * Exact match on the display text; empty or unknown text gives null.
         */
        public static UserType findUserTypeByName(String name){
            UserType rs = null;
            if(!TextUtils.isEmpty(name)){
                UserType[] arrType = UserType.values();
                for(int i=0;i<arrType.length;i++){
                    String uname = arrType[i].desc;
                    if(name.equals(uname)){
                        rs = arrType[i];
                        break;
                    }
                }
            }
            return rs;
        }
    }

    public enum Gender{
        MALE(0,"男"),
        FEMALE(1,"女");

        Gender(int id,String desc){
            this.id = id;
            this.desc = desc;
        }

        public int id;
        public String desc;

        /**
         * Only the two exact display texts match; anything else, including an empty string, gives
         * null.
         */
        public static Gender findByDesc(String desc){
             Gender rs = null;
             if(!TextUtils.isEmpty(desc)){
                 if(desc.equals(MALE.desc)){
                     rs = MALE;
                 }else if(FEMALE.desc.equals(desc)){
                     rs = FEMALE;
                 }
             }
             return rs;
        }
    }

    public enum Subject{

        Wen(0,"文科"),
        LI(1,"理科"),
        OTHER(2,"其他");


        Subject(int id,String desc){
            this.id = id;
            this.desc = desc;
        }

        public int id;
        public String desc;

        /**
         * Same exact string match on the id as findUserTypeById, so "1" gives LI and "3" gives
         * null.
         */
        public static Subject findSubjectById(String sid){
             Subject rs = null;
             if(!TextUtils.isEmpty(sid)){
                 Subject[] arrType = Subject.values();
                 for(int i=0;i<arrType.length;i++){
                    String uid = arrType[i].id+"";
                    if(sid.equals(uid)){
                        rs = arrType[i];
                        break;
                    }
                 }
             }
             return rs;
        }

        /**
         * Exact display-text match; null when nothing matches.
         */
        public static Subject findSubjectByName(String name){
             Subject rs = null;
             if(!TextUtils.isEmpty(name)){
                 Subject[] arrType = Subject.values();
                 for(int i=0;i<arrType.length;i++){
                     String uname = arrType[i].desc;
                     if(name.equals(uname)){
                         rs = arrType[i];
                         break;
                     }
                 }
             }
             return rs;
        }
    }
    //endregion
}
