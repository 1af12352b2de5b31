/*
 * Holds the parsed home-page configuration as a process-wide singleton. loadSections parses the
 * stored or configured JSON into NewHomePageContent and copies out the recommends, carousel
 * images, footer config, add-entry settings and the name-to-units maps. It then turns the modules
 * into an ordered SectionEntity list and drops its references to the parsed content. The getters
 * return whatever the last load produced. getPageUnits and getPageTypeNames pick between the
 * add-entry set and the module page-type set by the add-entry show type. Only loadSections,
 * getSections and getInstance are synchronized.
 */
package com.tm.uone.homepage;

import android.content.Context;
import android.text.TextUtils;

import com.tm.uone.config.AppConfig2;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.entity.AddEntryConfig;
import com.tm.uone.entity.AddEntryConfigPageTypes;
import com.tm.uone.entity.NewFootConfig;
import com.tm.uone.entity.NewHomePageContent;
import com.tm.uone.entity.NewHomePageUnit;
import com.tm.uone.entity.NewHomePageUnitRecord;
import com.tm.uone.entity.NewPageModules;
import com.tm.uone.entity.NewPageTypes;
import com.tm.uone.entity.SectionEntity;
import com.tm.uone.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HomePageContentManager {
	private List < NewHomePageUnitRecord > recommends;
	private List < NewHomePageUnit > carouselImgs;
	private List < NewPageModules > modules;
	/**
	 * Page-type name to web-page units, filled from module types 1, 2 and multi-entry 3.
	 */
	private Map < String, List < NewHomePageUnit >> pageTypeUnits;
	/**
	 * Add-entry page-type name to its entry pages; stays null until content with an add-entry
	 * config has been loaded.
	 */
	private Map < String, List < NewHomePageUnit >> addEntryUnits;
	private ArrayList < String > pageTypeNames;
	private ArrayList < String > addEntryTypeNames;
	private NewHomePageContent content;
	private NewFootConfig footConfig;
	private int displayDiscover = 0;
	/**
	 * 1 enables the add entry in the favourites grid; kept from the previous load when new content
	 * has no add-entry config.
	 */
	private int addEntryDisplay = 0;
	/**
	 * 1 makes getPageUnits and getPageTypeNames serve the add-entry data instead of the module
	 * page types.
	 */
	private int addEntryShowType = 0;
	private List < SectionEntity > sections;
	/**
	 * Section type codes: FIRST is the fixed leading section, and SECOND to FIFTH match module
	 * types 1 to 4. The same codes are reused as a section's second argument.
	 */
	public static final int SECTION_TYPE_NONE = -1;
	public static final int SECTION_TYPE_FIRST = 0;
	public static final int SECTION_TYPE_SECOND = 1;
	public static final int SECTION_TYPE_THIRD = 2;
	public static final int SECTION_TYPE_FOURTH = 3;
	public static final int SECTION_TYPE_FIFTH = 4;
	private static HomePageContentManager instance;
	/**
	 * The context is not kept.
	 */
	public HomePageContentManager(Context context) {
	}

	public synchronized static HomePageContentManager getInstance(Context context) {
		if (instance == null) {
			instance = new HomePageContentManager(context);
		}
		return instance;
	}

	/**
	 * cacheFirst true, or an empty stored JSON, makes it parse the value from
	 * AppConfig2.getHomepageUrl() instead of the stored string. If the result has no modules, that
	 * value is saved to preferences and parsed instead. The maps and lists are cleared at the
	 * start, so every call rebuilds them.
	 */
	public synchronized List < SectionEntity > loadSections(boolean cacheFirst) {
		if (pageTypeUnits == null) {
			pageTypeUnits = new HashMap < String, List < NewHomePageUnit >> ();
		} else {
			pageTypeUnits.clear();
		}
		if (pageTypeNames == null) {
			pageTypeNames = new ArrayList < String > ();
		} else {
			pageTypeNames.clear();
		}
		String content = AppPreferences.getHomepageDataJson();
		boolean fromServer = cacheFirst || (content == null || content.length() <= 0);
		this.content = JsonUtils.parseObject(fromServer ? AppConfig2.getHomepageUrl() : content, NewHomePageContent.class);
		if (this.content == null || this.content.getModules() == null) {
			String url = AppConfig2.getHomepageUrl();
			AppPreferences.setHomepageDataJson(url);
			this.content = JsonUtils.parseObject(url, NewHomePageContent.class);
		}
		displayDiscover = this.content.getDisplayDiscover();
		if (carouselImgs == null) {
			carouselImgs = new ArrayList < NewHomePageUnit > ();
		} else {
			carouselImgs.clear();
		}
		this.carouselImgs = this.content.getCarouselImgs();
		if (recommends == null) {
			recommends = new ArrayList < NewHomePageUnitRecord > ();
		} else {
			recommends.clear();
		}
		this.recommends = this.content.getRecommends();
		if (modules == null) {
			modules = new ArrayList < NewPageModules > ();
		} else {
			modules.clear();
		}
		// The add-entry collections are emptied even when the new content has no add-entry config,
		// so stale entries never survive a load. addEntryDisplay keeps its previous value in that
		// case, and addEntryShowType goes back to 0.
		if (addEntryUnits != null) {
			addEntryUnits.clear();
		}
		if (addEntryTypeNames != null) {
			addEntryTypeNames.clear();
		}
		this.modules = this.content.getModules();
		this.footConfig = this.content.getFooterConfig();
		AddEntryConfig addEntryConfig = this.content.getAddEntryConfig();
		if (addEntryConfig != null) {
			if (addEntryUnits == null) addEntryUnits = new HashMap < String, List < NewHomePageUnit >> ();
			if (addEntryTypeNames == null) addEntryTypeNames = new ArrayList < String > ();
			addEntryDisplay = addEntryConfig.getDisplay();
			addEntryShowType = addEntryConfig.getShowType();
			List < AddEntryConfigPageTypes > pageTypes = addEntryConfig.getPageTypes();
			if (pageTypes != null && pageTypes.size() > 0) {
				for (AddEntryConfigPageTypes apt : pageTypes) {
					if (apt != null) {
						addEntryUnits.put(apt.getName(), apt.getEntryPages());
						addEntryTypeNames.add(apt.getName());
					}
				}
			}
		} else {
			addEntryShowType = 0;
		}
		// The parsed content is dropped once its parts are copied out.
		this.content = null;
		if (sections == null) {
			sections = new ArrayList < SectionEntity > ();
		} else {
			sections.clear();
		}
		// Every load starts the list with one FIRST section that has no page-type data.
		sections.add(new SectionEntity(SECTION_TYPE_FIRST, SECTION_TYPE_NONE, 0, null, 1));
		for (int i = 0; i < modules.size(); i++) {
			int type = modules.get(i).getModuleType();
			int status = modules.get(i).getShowPageType();
			int marginTop = modules.get(i).getSplitLine();
			// Module types outside 1 to 4 add no section.
			switch (type) {
				case SECTION_TYPE_SECOND:
					for (int j = 0; j < modules.get(i).getPageTypes().size(); j++) {
						NewPageTypes npt = modules.get(i).getPageTypes().get(j);
						List < NewHomePageUnit > hpuList = npt.getWebPages();
						if (hpuList != null && hpuList.size() > 0) {
							pageTypeUnits.put(npt.getName(), hpuList);
							pageTypeNames.add(npt.getName());
						}
						// Index pages are pruned in place before the section holding them is
						// created.
						removeEmptyUnits(npt.getIndexPages());
						sections.add(new SectionEntity(SECTION_TYPE_SECOND, SECTION_TYPE_FIRST, status, npt, marginTop));
					}
					break;
				case SECTION_TYPE_THIRD:
					for (int j = 0; j < modules.get(i).getPageTypes().size(); j++) {
						NewPageTypes npt = modules.get(i).getPageTypes().get(j);
						List < NewHomePageUnit > hpuList = npt.getWebPages();
						if (hpuList != null && hpuList.size() > 0) {
							pageTypeUnits.put(npt.getName(), hpuList);
							pageTypeNames.add(npt.getName());
						}
						removeEmptyUnits(npt.getIndexPages());
						sections.add(new SectionEntity(SECTION_TYPE_THIRD, SECTION_TYPE_FIRST, status, npt, marginTop));
					}
					break;
				// A single page type becomes one section with FIFTH as its second code and is not
				// added to the maps. With several, the first gets THIRD, the last FOURTH and the
				// rest NONE; e.g. 3 page types give THIRD, NONE, FOURTH.
				case SECTION_TYPE_FOURTH:
					int size = modules.get(i).getPageTypes().size();
					if (size == 1) {
						NewPageTypes npt = modules.get(i).getPageTypes().get(0);
						sections.add(new SectionEntity(SECTION_TYPE_FOURTH, SECTION_TYPE_FIFTH, status, npt, marginTop));
						break;
					}
					for (int j = 0; j < size; j++) {
						NewPageTypes npt = modules.get(i).getPageTypes().get(j);
						List < NewHomePageUnit > hpuList = npt.getWebPages();
						if (hpuList != null && hpuList.size() > 0) {
							pageTypeUnits.put(npt.getName(), hpuList);
							pageTypeNames.add(npt.getName());
						}
						if (j == 0) {
							sections.add(new SectionEntity(SECTION_TYPE_FOURTH, SECTION_TYPE_THIRD, status, npt, marginTop));
						} else if (j == size - 1) {
							sections.add(new SectionEntity(SECTION_TYPE_FOURTH, SECTION_TYPE_FOURTH, status, npt, marginTop));
						} else {
							sections.add(new SectionEntity(SECTION_TYPE_FOURTH, SECTION_TYPE_NONE, status, npt, marginTop));
						}
					}
					break;
				// Type 4 modules add one section per page type and never register units in the
				// maps.
				case SECTION_TYPE_FIFTH:
					for (int j = 0; j < modules.get(i).getPageTypes().size(); j++) {
						NewPageTypes npt = modules.get(i).getPageTypes().get(j);
						sections.add(new SectionEntity(SECTION_TYPE_FIFTH, SECTION_TYPE_NONE, status, npt, marginTop));
					}
					break;
			}
		}
		// Empties the module list taken from the content once the sections reference their page
		// types directly.
		this.modules.clear();
		return sections;
	}

	/**
	 * Loads from the stored JSON (cacheFirst false) only when no sections exist yet.
	 */
	public synchronized List < SectionEntity > getSections() {
		return sections == null || sections.size() == 0 ? loadSections(false) : sections;
	}

	public List < NewHomePageUnit > getCarouselImgs() {
		return carouselImgs;
	}

	public NewFootConfig getFooterConfig() {
		return footConfig;
	}

	/**
	 * May return null when show type is 1 but no add-entry config has ever been loaded.
	 */
	public Map < String, List < NewHomePageUnit >> getPageUnits() {
		return addEntryShowType == 1 ? addEntryUnits : pageTypeUnits;
	}

	public ArrayList < String > getPageTypeNames() {
		return addEntryShowType == 1 ? addEntryTypeNames : pageTypeNames;
	}

	public List < NewHomePageUnitRecord > getRecommends() {
		return recommends;
	}

	public boolean isAddEntryEnabled() {
		return addEntryDisplay == 1;
	}

	public int getDisplayDiscover() {
		return displayDiscover;
	}

	/**
	 * Drops units whose name and image URL are both empty, editing the list in place. Any
	 * exception, such as from a null element, is printed and ends the pruning at that point.
	 */
	private void removeEmptyUnits(List < NewHomePageUnit > units) {
		try {
			if (units != null && units.size() > 0) {
				for (Iterator can = units.iterator(); can.hasNext();) {
					NewHomePageUnit entry = (NewHomePageUnit) can.next();
					if (TextUtils.isEmpty(entry.getName()) && TextUtils.isEmpty(entry.getImgUrl())) {
						can.remove();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
