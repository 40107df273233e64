/*
 * One country or region item of the /get_dict reply, holding Chinese and English names, ac, nc and
 * the letter it is grouped under. SortAdapter shows one of the names according to
 * Constants.language, and shows ac after a plus sign.
 */
package com.views.country;

/**
 * 国家/地区: /get_dict 返回的一项
 */
public class CountryBean {
	private String cn_name;
	private String en_name;
	private int ac;
	private String nc;
	/**
	 * PinyinComparator and SortAdapter call methods on this value, so it must be set before the
	 * items are sorted or shown.
	 */
	private String sortLetters;

	public String getCn_name() {
		return cn_name;
	}

	public void setCn_name(String cn_name) {
		this.cn_name = cn_name;
	}

	public String getEn_name() {
		return en_name;
	}

	public void setEn_name(String en_name) {
		this.en_name = en_name;
	}

	public int getAc() {
		return ac;
	}

	public void setAc(int ac) {
		this.ac = ac;
	}

	public String getNc() {
		return nc;
	}

	public void setNc(String nc) {
		this.nc = nc;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
