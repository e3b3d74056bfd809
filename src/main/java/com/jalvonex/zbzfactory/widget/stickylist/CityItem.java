package com.jalvonex.zbzfactory.widget.stickylist;

/**
 * A city of the city list (assets/area.json: [{"name": "北京", "letter": "B"}, ...]).
 */
public class CityItem {

	private String name;
	/** pinyin initial, the list's section */
	private String letter;

	/**
	 * Leaves name and letter null until they are set.
	 */
	public CityItem() {
	}

	/**
	 * The id is not kept: nothing reads it.
	 */
	public CityItem(String id, String name, String letter) {
		this.name = name;
		this.letter = letter;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * May be null when the item was built with the empty constructor.
	 */
	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}
}
