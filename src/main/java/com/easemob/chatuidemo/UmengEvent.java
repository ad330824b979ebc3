package com.easemob.chatuidemo;

/**
 * Analytics event-name constants. Each value equals its field name, so keep the two in step when
 * adding or renaming one.
 */
public class UmengEvent {


    //底部tab 切换 页面
    public static final String article_tab = "article_tab";
    /**
     * One event per bottom tab, named after the tab it switches to.
     */
    public static final String zixun_tab = "zixun_tab";
    public static final String contact_tab = "contact_tab";
    public static final String me_tab = "me_tab";


    //主页面topbar  点击事件
    public static final String topbar_search = "topbar_search";
    public static final String topbar_plus = "topbar_plus";

    //文章分享
    public static  final String article_share ="article_share";
    //topbar tool 资讯
    public static  final String topbar_tool_zixun ="topbar_tool_zixun";
    //topbar tool 反馈
    public static  final String topbar_tool_feedback ="topbar_tool_feedback";
    //topbar tool 我的友邦
    public static  final String topbar_tool_friend ="topbar_tool_friend";
    //topbar tool 测评
    public static  final String topbar_tool_ceping ="topbar_tool_ceping";
    //topbar tool 测评结果
    public static  final String topbar_tool_ceping_result ="topbar_tool_ceping_result";
    //我的 测评
    public static  final String me_tool_ceping ="me_tool_ceping";
    //我的 测评测评结果
    public static  final String me_tool_ceping_result ="me_tool_ceping_result";


}
