package com.easemob.chatuidemo.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class Trans2PinYin {

	/**
	 * Each Chinese character becomes its first lower-case pinyin reading without tone; other
	 * characters are kept as they are. For example 数学 gives "shuxue".
	 */
	public static String trans2PinYin(String text) {
		if (text == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder builder = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// Not thrown: lower case without tone is a valid format.
				e.printStackTrace();
			}
			if (readings != null && readings.length > 0) {
				builder.append(readings[0]);
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}
}
