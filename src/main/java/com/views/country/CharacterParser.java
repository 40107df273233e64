/*
 * Converts each Chinese character of a string to its lowercase, toneless pinyin with pinyin4j and
 * copies every other character unchanged, so "中国A" becomes "zhongguoA". One shared instance holds
 * the output format, which the private constructor sets up once.
 */
package com.views.country;

import com.utils.ExceptionsOperator;
import com.utils.LogUtil;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * 汉字转拼音: 汉字换成拼音(小写, 无声调), 其他字符保持不变
 */
public class CharacterParser {
	private static CharacterParser instance = new CharacterParser();
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static CharacterParser getInstance() {
		return instance;
	}

	public String getSpelling(String chs) {
		StringBuilder sb = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				LogUtil.e("CharacterParser", ExceptionsOperator.getExceptionInfo(e));
			}
			// For a character with several readings only the first is used. pinyin4j returns null
			// for a character that is not Chinese, and a failed conversion is only logged, so in
			// both cases the character itself is kept.
			if (py != null && py.length > 0) {
				sb.append(py[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
