/*
 * Shows a city picker. loadCities puts a placeholder row first, then appends the cities parsed
 * from the area.json asset, sorted by their letter. The list groups them under sticky letter
 * headers. buildLetterIndex records the first row for each initial. The alphabet bar sends a
 * letter index from 0 to 25 as message.what to scrollHandler, which jumps the list to that row.
 * Tapping a row returns the city name to the caller with result code 100 and closes the screen.
 */
package com.jalvonex.zbzfactory.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalroVia.PageStatistics;
import com.jalroVia.logging.AssetUtil;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.base.FactoryBaseActivity;
import com.jalvonex.zbzfactory.widget.QuickAlphabeticBar;
import com.jalvonex.zbzfactory.widget.stickylist.CityItem;
import com.jalvonex.zbzfactory.widget.stickylist.StickyListHeadersListView;
import com.jalvonex.zbzfactory.widget.stickylist.StickySectionAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 城市选择
 */
public class LocationCityActivity extends FactoryBaseActivity {
	/**
	 * Header text shown for position 0, which always holds the placeholder row.
	 */
	private static final String currentCityLabel = "当前城市";
	private StickyListHeadersListView listView;
	private CityAdapter adapter;
	private QuickAlphabeticBar fastScroller;
	private TextView letterHint;
	private ViewGroup container;
	private Handler scrollHandler;
	/**
	 * Maps an upper-cased initial to the first list position that has it; rebuilt from the
	 * adapter's rows by buildLetterIndex.
	 */
	private HashMap<String, Integer> letterPositions = new HashMap<String, Integer>();
	/**
	 * Defaults to 0; onItemClick adds a gps extra only when both coordinates are non-zero.
	 */
	private double latitude;
	private double longitude;
	private String cityName = "";
	private String gpsText = "";
	private ArrayList<CityItem> cityList = new ArrayList<CityItem>();

	/**
	 * Index i must match message.what i from the alphabet bar, so the order has to stay A to Z.
	 */
	public static String[] LETTERS = new String[] { "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_location_city_activity);
		((TextView) findViewById(R.id.banner_title)).setText("选择城市");
		findViewById(R.id.banner_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initViews();
	}

	private void loadCities(){
		try {
			// The placeholder, with letter "#", is added before parsing and sorting, so it stays
			// at position 0 whatever the file holds.
			cityList.add(new CityItem("0"," 请选择所在城市","#"));
			String cityJson = AssetUtil.readAsset(this, "area.json");
			// fastjson maps each JSON object to a CityItem. Any exception, such as an unreadable
			// asset, is printed and leaves only the placeholder in the list.
			ArrayList parsedCities = (ArrayList) JSON.parseArray(cityJson, CityItem.class);
			if (parsedCities!=null && parsedCities.size()>0){
				// Sorts case-insensitively by the whole letter string. A null letter would throw
				// inside the sort; the catch then skips all parsed cities.
				Collections.sort(parsedCities, new CityComparator());
				cityList.addAll(parsedCities);
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void initViews() {
		fastScroller = (QuickAlphabeticBar) findViewById(R.id.location_fast_scroller);
		container = (ViewGroup) findViewById(R.id.location_container);
		letterHint = (TextView) findViewById(R.id.location_atoz);
		
		// The handler must exist before setHandler hands it to the alphabet bar.
		initHandler();
		fastScroller.setHandler(scrollHandler);
		fastScroller.attachToParent(container);

		listView = (StickyListHeadersListView) findViewById(R.id.locationlist);
		// This order is required: the cities load first, the adapter wraps that list, and the
		// letter index is built from the adapter.
		loadCities();
		adapter = new CityAdapter(this, cityList);
		buildLetterIndex();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageStatistics.trackResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageStatistics.trackPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * 字母索引的Handler
	 */
	public void initHandler() {
		scrollHandler = new Handler() {
			@Override

			public void handleMessage(Message message) {
				// A message with what -1 sleeps 500 ms on the thread that runs this handler.
				if (message.what == -1) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else if (message.what >= 0 && message.what < 26) {
					if (adapter == null) {
						return;
					}
					// Letters with no city are skipped and the list stays where it is. For
					// example, if "B" first appears at row 3, what 1 selects row 3.
					if (letterPositions != null && letterPositions.get(LETTERS[message.what]) != null) {
						listView.setSelection(letterPositions.get(LETTERS[message.what]));
					}
				}

				super.handleMessage(message);
			}
		};
	}

	public void buildLetterIndex() {
		
		if (letterPositions.size() > 0) {
			letterPositions.clear();
		}
		
		// Walks rows in order and keeps only the first row for each upper-cased initial. With rows
		// "#", "a…", "A…", "A" maps to row 1 and "#" maps to row 0. Rows with a null or empty
		// letter are skipped.
		for (int i = 0; i < adapter.getCount(); ++i) {
			CityItem data = adapter.getItemAt(i);
			String cityLetter = data.getLetter();
			if (cityLetter == null||cityLetter.length()<=0){
				continue;
			}
			String letter = cityLetter.substring(0, 1);
			letter = letter.toUpperCase();
			if ((letter.charAt(0) <= 'Z' || letter.charAt(0) >= 'A') && !letterPositions.containsKey(letter)) {
				letterPositions.put(letter, i);
			}
		}
		
	}

	/**
	 * Raw Comparator that casts both sides to CityItem and orders them case-insensitively by their
	 * full letter string.
	 */
	public class CityComparator implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareCities((CityItem)lhs, (CityItem)rhs);
		}

		public int compareCities(CityItem lhs, CityItem rhs) {
			return lhs.getLetter().compareToIgnoreCase((rhs.getLetter()));
		}
	}

	/**
	 * city的Adapter
	 *
	 */
	private class CityAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener, SectionIndexer, StickySectionAdapter {
		private LayoutInflater inflater;

		private ArrayList<CityItem> cities;
		private ArrayList<String> sectionLetters;

		/**
		 * Keeps the same list object as cityList, not a copy, so clear() here also empties the
		 * activity's list.
		 */
		public CityAdapter(Context context, ArrayList<CityItem> cities) {
			inflater = LayoutInflater.from(context);

			this.cities = cities;

		}

		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		public CityItem getItemAt(int position) {
			return cities.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled convertView keeps its ItemHolder in the tag, so the row skips inflation and
		 * the view lookup.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = inflater.inflate(R.layout.user_location_item, parent, false);
				holder.nameView = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			holder.nameView.setText(cities.get(position).getName());
			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			HeaderHolder holder;
			if (convertView == null) {
				holder = new HeaderHolder();
				convertView = inflater.inflate(R.layout.user_location_sticky_header, parent, false);
				holder.titleView = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (HeaderHolder) convertView.getTag();
			}
			// Each header uses the first character of its row's letter, but position 0 shows
			// currentCityLabel instead.
			String letter = cities.get(position).getLetter().charAt(0) + "";
			String title = position == 0 ? currentCityLabel : letter;
			holder.titleView.setText(title.toUpperCase());
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// Rows that share a first character share a header, and the char value is the id, e.g.
			// "A" gives 65. Lower-case "a" gives 97, a separate header.
			return cities.get(position).getLetter().charAt(0);
		}

		public int getPositionForSection(int section) {
			if (section >= sectionLetters.size()) {
				section = sectionLetters.size() - 1;
			} else if (section < 0) {
				section = 0;
			}
			char ch = sectionLetters.get(section).charAt(0);
			for (int i = 0; i < cities.size(); i++) {
				if (ch == cities.get(0).getLetter().charAt(0)) {
					return i;
				}
			}
			return 0;
		}

		public int getSectionForPosition(int position) {

			if (position >= cities.size()) {
				position = cities.size() - 1;
			} else if (position < 0) {
				position = 0;
			}

			return sectionLetters.indexOf(cities.get(position).getLetter().charAt(0) + "");
		}

		public Object[] getSections() {
			return sectionLetters.toArray(new String[sectionLetters.size()]);
		}

		public void clear() {
			cities.clear();
			sectionLetters.clear();
		}

		class ItemHolder {
			TextView nameView;
		}

		class HeaderHolder {
			TextView titleView;
		}

		/**
		 * The reply goes to the starting activity with result code 100. The placeholder at row 0
		 * can be picked too and returns its own name text.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			intent.putExtra("city", getItemAt(position).getName());
			if (latitude != 0d && longitude != 0d) {
				intent.putExtra("gps", latitude + "," + longitude);
			}
			setResult(100, intent);
			finish();

		}
	}

}
