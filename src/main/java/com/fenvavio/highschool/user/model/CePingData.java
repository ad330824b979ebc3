/*
 * Holds one CePingData record as public fields: score lists, study experiences, honors, ShiJian
 * entries, traits and two question-and-answer pairs, most of them paired with a free-text comment
 * string. The nested Serializable classes are plain holders whose static factories only copy their
 * arguments into fields. getFake assembles a complete instance from hard-coded values, taking one
 * clock reading for all its timestamps.
 */
package com.fenvavio.highschool.user.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CePingData {
	
	/**
	 * createInstance fills only question and answer, so question2 and answer2 stay null unless a
	 * caller assigns them directly.
	 */
	public static class QuestionAndAnswer implements Serializable{
		public String question;
		public String answer;
		public String question2;
		public String answer2;
		
		public static QuestionAndAnswer createInstance(String question,String answer){
			QuestionAndAnswer qa=new QuestionAndAnswer();
			qa.question=question;
			qa.answer=answer;
			return qa;
		}
		
	}

	public static class Honor implements Serializable{
		public long time;
		public String honorName;
		public String honorDesc;
		
		public static Honor createInstance(long time,String honorName,String honorDesc){
			Honor h=new Honor();
			h.time=time;
			h.honorDesc=honorDesc;
			h.honorName=honorName;
			return h;
		}
	}
	
	public static class ShiJian implements Serializable{
		public long time;
		public String shiJianName;
		public String role;
		public String detailWork;
		
		public static ShiJian createInstance(long time,String shijianName, String role,String work){
			ShiJian sh=new ShiJian();
			sh.time=time;
			sh.shiJianName=shijianName;
			sh.role=role;
			sh.detailWork=work;
			return sh;
		}
	}
	
	
	public static class Score implements Serializable{
		public String nianJi;//高一，高二，高三
		public String kaoshi;// 期中 期末
		public int nianJiOrder;
		public int nianJiTotal;
		
		public static Score createScore(String nianji,String kaoshi,int nianjiOrder,int nianjiTotal){
			Score score=new Score();
			score.nianJi=nianji;
			score.kaoshi=kaoshi;
			score.nianJiOrder=nianjiOrder;
			score.nianJiTotal=nianjiTotal;
			return score;
		}
	}
	
	/**
	 * startTime and endTime are plain longs with no check that startTime comes first; getFake
	 * fills them with millisecond values derived from System.currentTimeMillis.
	 */
	public static class StudyExperience implements Serializable {
		public String teamName;
		public String teamScore;
		public long startTime;
		public long endTime;
		public String teamDesc;
		
		public static StudyExperience createInstance(long startTime, long endTime, String teamName,String teamScore,String teamDesc ){
			StudyExperience expe=new StudyExperience();
			expe.startTime=startTime;
			expe.endTime=endTime;
			expe.teamName=teamName;
			expe.teamScore=teamScore;
			expe.teamDesc=teamDesc;
			return expe;
		}
	}
	
	public long time;
	/**
	 * An int flag rather than a boolean: it starts at 0, and getFake sets it to 1 alongside the
	 * comment strings.
	 */
	public int hasCommented=0;
	
	public String commentOfScore;
	public String commentOfStudyExps;
	public String commentOfHonor;
	public String commentOfHonorKeYan;
	public String commentOfShiJian;
	public String commentOfTotal;
	public String commentOfTeZhi;
	public String commentOfQaUniversity;
	public String commentOfQaZhuanye;
	public String commentOfProject;
	
	/**
	 * Every list and QuestionAndAnswer field starts null on a newly constructed instance; only
	 * getFake assigns them, so readers must check for null before iterating.
	 */
	public ArrayList<String> otherGoodTeZhi;
	public ArrayList<Score> scores;
	public ArrayList<StudyExperience> studyExps;
	public ArrayList<Honor> honors;
	public ArrayList<Honor> honorOfKeYan;
	public ArrayList<ShiJian> shiJian;
	public QuestionAndAnswer whichUniversity;
	public QuestionAndAnswer whichZhuanye;
	
	public String project;
	
	/**
	 * getFake sets totalQingHua and totalBeiDa, but the two three-year average fields keep their
	 * default 0 there.
	 */
	public int totalQingHua;
	public int totalBeiDa;
	public int totalBeiDaAvarage3Year;
	public int totalQintHuaAvarage3Year;
	
	/**
	 * Builds a new instance on each call; fields it never touches keep their defaults, such as
	 * null for commentOfTotal and commentOfProject and 0 for time.
	 */
	public static CePingData getFake(){
		CePingData cpData=new CePingData();
		ArrayList<Score> scores=new ArrayList<Score>();
		scores.add(Score.createScore("高一", "期中", 30,200));
		scores.add(Score.createScore("高一", "期末", 40, 200));
		scores.add(Score.createScore("高二", "期中", 38, 200));
		cpData.scores=scores;
		cpData.commentOfScore="英语略显薄弱，有大幅的提升空间";
		cpData.totalBeiDa=10;
		cpData.totalQingHua=34;
		cpData.hasCommented=1;
		
		cpData.project="冬季夏令营";
		
		// One clock reading feeds every timestamp below so they stay consistent; the study
		// experience runs from 1,000,000 ms to 232,323 ms before it, a span of 767,677 ms.
		long time=System.currentTimeMillis();
		ArrayList<StudyExperience> studyExps=new ArrayList<CePingData.StudyExperience>();
		studyExps.add(StudyExperience.createInstance(time-1000000, time-232323, "调查猪肉价格走势", "优秀", "调查最新的猪肉价格走势"));
		cpData.studyExps=studyExps;
		cpData.commentOfStudyExps="项目有待进一步的提升";
		
		ArrayList<Honor> honors=new ArrayList<CePingData.Honor>();
		honors.add(Honor.createInstance(time, "一等奖", "三好学生"));
		cpData.honors=honors;
		cpData.commentOfHonor="不是市三好学生，怎么考的上北大";
		
		ArrayList<Honor> honorsOfKeYan=new ArrayList<CePingData.Honor>();
		honorsOfKeYan.add(Honor.createInstance(time, "科研一等级", "科研三好学生"));
		cpData.honorOfKeYan=honorsOfKeYan;
		cpData.commentOfHonorKeYan="科研不行啊，回家吧";
		
		ArrayList<ShiJian> shijian=new ArrayList<CePingData.ShiJian>();
		shijian.add(ShiJian.createInstance(time, "去乡间跑步", "领队者", "找路，领队"));
		cpData.shiJian=shijian;
		cpData.commentOfShiJian="实践不行啊，回学校再练三年吧";
		
		ArrayList<String> otherTeZhi=new ArrayList<String>();
		otherTeZhi.add("学习特别努力");
		cpData.otherGoodTeZhi=otherTeZhi;
		cpData.commentOfTeZhi="潜质不错，可以";
		
		
		cpData.whichUniversity=QuestionAndAnswer.createInstance("想报考哪个学校，为什么？", "dream");
		cpData.commentOfQaUniversity="理由太幼稚";
		cpData.whichZhuanye=QuestionAndAnswer.createInstance("想报考哪个专业，为什么?", "dream too");
		cpData.commentOfQaZhuanye="这个专业不适合你";
		
		return cpData;
	}

	
}
