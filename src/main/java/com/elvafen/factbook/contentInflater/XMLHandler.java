/*
 * Builds a book model from a SAX parse of one XML document. startElement pushes each tag name onto
 * the depth stack and creates fonts, chapters, pages, layouts, layout elements and pending
 * constraint rules. characters collects the text. endElement fills in configuration values,
 * chapter details and element text, attaches elements to the current layout and resolves
 * constraints when a layout closes. Results stay in the fields and are read through the getters
 * after parsing. endElement records a page in errors when its handling throws, so the parse goes
 * on.
 */
package com.elvafen.factbook.contentInflater;

import android.util.Log;
import android.util.SparseArray;

import com.elvafen.factbook.pojo.Elements.DummyElement;
import com.elvafen.factbook.pojo.Elements.DummyGallery;
import com.elvafen.factbook.pojo.Elements.DummyHorizontalLine;
import com.elvafen.factbook.pojo.Elements.DummyImageView;
import com.elvafen.factbook.pojo.Elements.DummySlideShow;
import com.elvafen.factbook.pojo.Elements.DummyTextview;
import com.elvafen.factbook.pojo.Elements.DummyElvafenCalculator;
import com.elvafen.factbook.pojo.Elements.DummyWebview;
import com.elvafen.factbook.pojo.Font;
import com.elvafen.factbook.pojo.helpers.Constraint;
import com.elvafen.factbook.pojo.structures.DummyChapter;
import com.elvafen.factbook.pojo.structures.DummyLayout;
import com.elvafen.factbook.pojo.structures.DummyPage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

public class XMLHandler extends DefaultHandler2 {

	/**
	 * Added to element and rule ids inside layoutHidden, so a hidden element with id 3 is stored
	 * and referenced as 1003.
	 */
	private static final int EXT_LAYOUT_FILLER = 1000;
	public static final int TYPE_INTEGER = 0;
	public static final int TYPE_STRING = 1;
	public static final int TYPE_BOOLEAN = 2;
	private Boolean currentElement = false;
	private String currentValue = "";
	private String currentCDATA = "";
	/**
	 * Page lists keyed by the outermost container tag name, such as "chapters" or "splash".
	 */
	private HashMap<String, LinkedList<DummyPage>> pages = new HashMap<String, LinkedList<DummyPage>>();
	private HashMap<String, DummyPage> pageById = new HashMap<String, DummyPage>();
	private LinkedList<DummyChapter> Chapters = new LinkedList<DummyChapter>();
	private DummyPage Page = null;
	private DummyLayout layout;
	private DummyLayout extLayout;
	/**
	 * Used as a stack: push adds at the front, so index 0 is the current tag and index 1 is its
	 * parent.
	 */
	private LinkedList<String> depth = new LinkedList<String>();
	private boolean IN_CDATA = false;
	private HashMap<String, Font> fonts = new HashMap<String, Font>();
	private DummyElement tempElement;
	private LinkedList<DummyPage> errors = new LinkedList<DummyPage>();
	private HashMap<ConfigurationTypes, String> XMLConfiguration = new HashMap<ConfigurationTypes, String>();
	private LinkedList<TempConstraint> constraints = new LinkedList<TempConstraint>();
	/**
	 * Maps element ids to elements for the layout being parsed; it is replaced with an empty map
	 * each time a layout ends.
	 */
	private SparseArray<DummyElement> idHash = new SparseArray<DummyElement>();
	/**
	 * The position of a tag name in this list is the case number in the switch of startElement, so
	 * the order must match that switch.
	 */
	private LinkedList<String> ViewTypes = new LinkedList<String>(
			Arrays.asList("text", "image", "hr", "slideShow",
					"elvafenCalculator", "gallery"));
	private LinkedList<String> PageContainers = new LinkedList<String>(
			Arrays.asList("overviewPages", "chapters", "staticPages", "splash"));
	private String inContainer;
	private static final String TAG = DefaultHandler2.class.getCanonicalName();
	private DummyGallery.GalleryImage mTempGalleryImage;
	/**
	 * Counts pages under "chapters" across all chapters, starting at 0, to give each one a running
	 * page number.
	 */
	private int CURRENT_PAGE;

	public LinkedList<DummyPage> getErrors() {
		return errors;
	}

	/**
	 * Maps each rule attribute name, upper-cased from the XML, to the int stored on a Constraint.
	 */
	public enum constraintAttributes {
		ABOVE(0x2),
		ALIGN_BASELINE(0x4),
		ALIGN_BOTTOM(0x8),
		ALIGN_END(0x13),
		ALIGN_LEFT(0x5),
		ALIGN_PARENT_BOTTOM(0xc),
		ALIGN_PARENT_END(0x15),
		ALIGN_PARENT_LEFT(0x9),
		ALIGN_PARENT_RIGHT(0xb),
		ALIGN_PARENT_START(0x14),
		ALIGN_PARENT_TOP(0xa),
		ALIGN_RIGHT(0x7),
		ALIGN_START(0x12),
		ALIGN_TOP(0x6),
		BELOW(0x3),
		CENTER_HORIZONTAL(0xe),
		CENTER_IN_PARENT(0xd),
		CENTER_VERTICAL(0xf),
		END_OF(0x11),
		LEFT_OF(0x0),
		RIGHT_OF(0x1),
		START_OF(0x10);

		final public int attribute;

		private constraintAttributes(int attribute) {
			this.attribute = attribute;
		}
	}

	/**
	 * Configuration keys; each value is stored as raw text in XMLConfiguration, and type only
	 * records the intended kind.
	 */
	public enum ConfigurationTypes {
		defaultFont(TYPE_STRING),
		targetWidth(TYPE_STRING),
		targetHeight(TYPE_STRING),
		linkColor(TYPE_STRING),
		invertTwoColumnColors(TYPE_BOOLEAN);

		public int type;

		private ConfigurationTypes(int type) {
			this.type = type;

		}
	}

	private class TempConstraint {
		// a constraint rule whose element ids are resolved once the layout ends
		public int elementID, withID, Attribute;
		/**
		 * Margins in the order top, right, bottom, left, taken from the rule's margin attributes
		 * and possibly null.
		 */
		public String[] margins = new String[4];

		public TempConstraint(int elementId, int withId) {
			this.elementID = elementId;
			this.withID = withId;
		}
	}

	/**
	 * Walks depth from innermost to outermost and keeps overwriting the match, so it returns the
	 * outermost tag that is a page container, or null if there is none.
	 */
	private Object findIn(LinkedList<?> in, LinkedList<?> from) {
		Object o = null;
		for (Object el : from) {
			if (in.contains(el))
				o = el;
		}
		return o;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentElement = true;
		// Text is reset at every start tag, so at an end tag currentValue holds only the text
		// since the most recent start tag, which is the whole text only for leaf elements.
		currentCDATA = "";
		currentValue = "";
		depth.push(localName);
		// Fonts are keyed by name; a repeated name replaces the earlier font.
		if (depth.contains("assets") && localName.equals("font")) {
			Font f = new Font();
			f.setName(attributes.getValue("name"));
			f.setLocation(attributes.getValue("src"));
			fonts.put(f.getName(), f);
		}
		String oldInContainer = inContainer;
		inContainer = (String) findIn(PageContainers, depth);
		if (inContainer == null)
			return;
		// A new list is made whenever the outermost container differs from the one seen at the
		// previous start tag; inside one container the same list keeps growing.
		if (!inContainer.equals(oldInContainer)) {
			// we changed our container
			pages.put(inContainer, new LinkedList<DummyPage>());
		}
		if (localName.equals("chapter")) {
			// Chapters inside overviewPages do not create a DummyChapter. Other chapters get
			// zero-based numbers: the first is 0 because size is read before add.
			if (!"overviewPages".equals(oldInContainer)) {
				DummyChapter mDummyChapter = new DummyChapter();
				mDummyChapter.setChapterNum(Chapters.size());
				Chapters.add(mDummyChapter);
			}

		}
		if (localName.equals("page")) {
			// valueOf throws on a missing or unknown template, and startElement does not catch it.
			DummyPage dp = new DummyPage(DummyPage.PageTemplate.valueOf(attributes
					.getValue("template")));
			dp.setChapter(Chapters.peekLast());
			dp.setId(attributes.getValue("id"));
			dp.setName(attributes.getValue("name"));
			String thumb = attributes.getValue("thumbnail");
			if (thumb != null)
				dp.setThumbnail("Images/ChapterThumbnails/" + thumb);
			pageById.put(dp.getId(), dp);
			// Only pages under chapters are numbered; pages in other containers keep their default
			// number.
			if (depth.contains("chapters"))
				dp.setPageNum(CURRENT_PAGE++);
			Page = dp;
		}
		if (localName.equals("layout")) {
			String t = attributes.getValue("type");
			DummyLayout.LayoutType type = (t == null) ? DummyLayout.LayoutType.custom
					: DummyLayout.LayoutType.valueOf(t);
			// A layout is created once per page, since the page end tag sets it back to null, so
			// the attributes of a second layout tag on the same page are ignored.
			if (layout == null) {
				layout = new DummyLayout();
				layout.setBackground(attributes.getValue("background"));
				layout.setBackgroundColor(attributes
						.getValue("background-color"));
				layout.setMargin(attributes.getValue("margin"));
				layout.setType(type);
				layout.setExtLayout(false);
			}
			// A webview layout fills tempElement at once, for page id 12 with
			// "Pages/page_12/12_index.html". While it is set, the view tags nested in the layout
			// are not built.
			if (type == DummyLayout.LayoutType.webview) {
				tempElement = new DummyWebview("Pages/page_" + Page.getId()
						+ "/" + Page.getId() + "_index.html");
			}
		} else if (localName.equals("layoutHidden")) {
			String t = attributes.getValue("type");
			DummyLayout.LayoutType type = (t == null) ? DummyLayout.LayoutType.custom
					: DummyLayout.LayoutType.valueOf(t);
			if (extLayout == null) {
				extLayout = new DummyLayout();
				extLayout.setBackground(attributes.getValue("background"));
				extLayout
						.setBackgroundColor(attributes
								.getValue("background-color"));
				extLayout.setMargin(attributes.getValue("margin"));
				extLayout.setType(type);
				extLayout.setExtLayout(true);
			}
			// Unlike the main layout, background and type are reapplied on every layoutHidden tag,
			// even when extLayout already exists.
			extLayout.setBackground(attributes.getValue("background"));
			extLayout.setType(type);
			if (type == DummyLayout.LayoutType.webview) {
				tempElement = new DummyWebview("Pages/page_" + Page.getId()
						+ "/" + Page.getId() + "_hidden.html");
			}
		}
		if (depth.indexOf("constraints") != -1) {
			if (localName.equals("rule")) {
				if (attributes.getValue("platform") == null
						|| "android".equals(attributes.getValue("platform"))) {
					int with = 0, element;
					// A missing with or "PARENT" in any case leaves with at 0. The rule then
					// resolves to the element with id 0, or to null if there is none.
					if (attributes.getValue("with") != null
							&& !attributes.getValue("with").equalsIgnoreCase(
									"PARENT")) {
						// The same +1000 offset given to hidden elements is applied here, so
						// hidden rules still match hidden element ids.
						if (depth.contains("layoutHidden"))
							with = Integer.parseInt(attributes.getValue("with"))
									+ EXT_LAYOUT_FILLER;
						else
							with = Integer.parseInt(attributes.getValue("with"));
					}
					if (depth.contains("layoutHidden"))
						element = Integer.parseInt(attributes
								.getValue("element")) + EXT_LAYOUT_FILLER;
					else
						element = Integer.parseInt(attributes
								.getValue("element"));
					TempConstraint constraint = new TempConstraint(element,
							with);
					constraint.margins[0] = attributes.getValue("margin-top");
					constraint.margins[1] = attributes
							.getValue("margin-right");
					constraint.margins[2] = attributes
							.getValue("margin-bottom");
					constraint.margins[3] = attributes.getValue("margin-left");
					// For example, "below" becomes BELOW. A missing attribute throws a
					// NullPointerException and an unknown name throws IllegalArgumentException.
					constraint.Attribute = constraintAttributes
							.valueOf(attributes.getValue("attribute")
									.toUpperCase()).attribute;
					constraints.add(constraint);
				}
			}
		}
		// A view is built only when no element is pending, so view tags nested inside another
		// element, such as image tags in a gallery, are not built as views.
		int ViewType = ViewTypes.indexOf(localName);
		if ((tempElement == null) && (ViewType != -1)) {
			switch (ViewType) {
			case 0: {
				DummyTextview el = new DummyTextview();
				Font f;
				// Both the default font and the link color come from configuration, so the
				// configuration block must come earlier in the XML for text elements to get them.
				if (attributes.getValue("font") == null)
					f = fonts.get(XMLConfiguration
							.get(ConfigurationTypes.defaultFont));
				else {
					f = fonts.get(attributes.getValue("font"));
					// A named font that is not declared is logged, and the text element keeps a
					// null font.
					if (f == null)
						Log.e(TAG,
								String.format(
										"Missing or badly defined font: %s in page %s",
										attributes.getValue("font"),
										Page.getId()));
				}
				el.setColor(attributes.getValue("color"));
				el.setFontSize(attributes.getValue("size"));
				el.setType(attributes.getValue("type"));
				el.setBorders(attributes.getValue("borders"));
				el.setLineHeight(attributes.getValue("line-height"));
				el.setFont(f);
				el.setBordersWidth(attributes.getValue("borders-width"));
				el.setBordersColor(attributes.getValue("borders-color"));
				el.setPadding(attributes.getValue("padding"));
				el.setNumberOfLines(attributes.getValue("numberOfLines"));
				el.setTextAlignment(attributes.getValue("align"));
				el.setLinkColor(XMLConfiguration
						.get(ConfigurationTypes.linkColor));
				tempElement = el;
			}
				break;
			case 1: {
				DummyImageView el = new DummyImageView();
				el.setSrc("Pages/page_" + Page.getId() + "/"
						+ attributes.getValue("src"));
				tempElement = el;
			}
				break;
			case 2: {
				DummyHorizontalLine el = new DummyHorizontalLine();
				el.setColor(attributes.getValue("color"));
				el.setType(attributes.getValue("type"));
				tempElement = el;
			}
				break;
			case 3: {
				DummySlideShow el = new DummySlideShow();
				el.setAnimationDuration(attributes.getValue("animationTime"));
				el.setLoop(attributes.getValue("loop"));
				tempElement = el;
			}
				break;
			case 4:
				tempElement = new DummyElvafenCalculator();
				break;
			case 5:
				tempElement = new DummyGallery();
				break;
			}
			// Elements without an id all get 99000, so in idHash the later one replaces the
			// earlier one; a hidden one becomes 100000.
			int id = 99000;
			if (attributes.getValue("id") != null)
				id = Integer.parseInt(attributes.getValue("id"));
			if (depth.contains("layoutHidden"))
				tempElement.setId(id + EXT_LAYOUT_FILLER);
			else
				tempElement.setId(id);
			tempElement.setHeight(attributes.getValue("height"));
			tempElement.setWidth(attributes.getValue("width"));
			idHash.put(tempElement.getId(), tempElement);
		}

	}

	/**
	 * Handles one end tag using the state built by startElement; endElement wraps it so that an
	 * exception does not stop the parse.
	 */
	private void parseEndElement(String uri, String localName, String qName) {
		DummyChapter currentChapter = null;
		if (Chapters.size() > 0)
			currentChapter = Chapters.peekLast();
		// The frame and gallery branches pop depth themselves and skip the rest. Every path pops
		// exactly once, as its last step, matching the push in startElement; endElement pops for
		// a path that throws.
		if (localName.equals("frame")) {
			((DummySlideShow) tempElement).addFrame("Pages/page_"
					+ Page.getId() + "/" + currentValue);
			// A frame adds its text, taken as a path under the page folder, to the pending
			// slideshow. It throws a ClassCastException if the pending element is not a slideshow.
			depth.pop();
		} else if (depth.contains("gallery")) {
			// Gallery child tags fill one GalleryImage, created on first use and handed to the
			// gallery when its image tag closes.
			if(mTempGalleryImage==null)
				mTempGalleryImage = new DummyGallery.GalleryImage();
			
			if(localName.equals("fullimage"))
				mTempGalleryImage
						.setFullimage("Pages/page_" + Page.getId() + "/"
								+ currentValue);
			else if(localName.equals("thumb"))
				mTempGalleryImage
						.setThumb("Pages/page_" + Page.getId() + "/"
								+ currentValue);
			else if(localName.equals("name"))
				mTempGalleryImage.setName(currentValue);
			else if(localName.equals("chaptername"))
				mTempGalleryImage.setChapterName(currentValue);
			else if(localName.equals("image")) {
				((DummyGallery) tempElement).addImage(mTempGalleryImage);
				mTempGalleryImage = null;
			}
			
			// The gallery's own end tag also lands in this branch, because depth still holds it.
			// The gallery then stays in tempElement and is attached by the next end tag handled in
			// the last branch.
			depth.pop();
		} else {
			if (depth.contains("configuration")
					&& !localName.equals("configuration")) {
				// valueOf throws for a name that is not a ConfigurationTypes key, before the try
				// below is reached. For defaultFont, the named font must already be declared under
				// assets, or the lookup returns null and throws.
				if (ConfigurationTypes.valueOf(localName) != null)
					if (localName
							.equals(ConfigurationTypes.defaultFont.toString()))
						fonts.get(currentValue).setDefaultFont(true);
				try {
					XMLConfiguration
							.put(ConfigurationTypes.valueOf(localName),
									currentValue);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if (findIn(PageContainers, depth) != null) {
				// Index 1 is the parent of the closing tag, so only direct children of chapter set
				// its name, thumbnail or visibility.
				if ("chapter".equals(depth.get(1))) {
					if (localName.equals("name")) {
						currentChapter.setName(currentValue);
					} else if (localName.equals("thumbnail")) {
						currentChapter.setThumbnail("Images/ChapterThumbnails/"
								+ currentValue);
					} else if (localName.equals("visibility")) {
						currentChapter.setVisibility(currentValue);
					}
				}
				// Any end tag inside a container attaches the pending element, and for a leaf view
				// tag that is its own end tag.
				if (tempElement != null) {
					tempElement.setPage(Page);
					if (tempElement instanceof DummyTextview) {
						// wrap bare www addresses in http links
						String text = ((currentCDATA.length() > 0) ? currentCDATA
								: currentValue).replace("\\>", ">").replaceAll(
								" (www[^ ]*)", "<a href=\"http://$1\"> $1</a> ");
						((DummyTextview) tempElement).setText(text);
					}
					// An element outside any layout tag is put in the hidden layout. extLayout
					// must already exist, or this throws.
					if (depth.indexOf("layout") == -1) {
						tempElement.setLayout(extLayout);
						extLayout.addElement(tempElement);
					} else {
						tempElement.setLayout(layout);
						layout.addElement(tempElement);
					}
					tempElement = null;
				}
				if (localName.equals("layout")
						|| localName.equals("layoutHidden")) {
					// Every element id is known now. A rule whose element id is absent gets a null
					// element and throws, and endElement catches it.
					Iterator<TempConstraint> iter = constraints.iterator();
					while (iter.hasNext()) {
						// we have all the ids, now just associate the
						// constraints
						TempConstraint c = iter.next();
						DummyElement element = idHash.get(c.elementID);
						Constraint constraint = new Constraint();
						constraint.setRelativeTo(idHash.get(c.withID));
						constraint.setRelativeAttrib(c.Attribute);
						element.addConstraint(constraint);
						// Each rule overwrites all four margins, so when several rules name one
						// element the last rule's margins win, nulls included.
						element.margin.setTop(c.margins[0]);
						element.margin.setRight(c.margins[1]);
						element.margin.setBottom(c.margins[2]);
						element.margin.setLeft(c.margins[3]);
					}
					if (localName.equals("layout"))
						Page.setMainContent(layout);
					else
						Page.setExtContent(extLayout);
					// reset
					idHash = new SparseArray<DummyElement>();
					// Both holders are cleared so that the next layout starts with no ids or rules
					// from this one.
					constraints = new LinkedList<TempConstraint>();
				}
				// Clearing both layouts makes the next page build new ones. The page joins its
				// container's list, and under chapters the first page closed in a chapter becomes
				// that chapter's first page.
				if (localName.equals("page")) {
					extLayout = null;
					layout = null;
					pages.get(inContainer).add(Page);
					if (depth.contains("chapters")) {
						if (!currentChapter.hasFirstPage()) {
							// if the chapter does not have a first page yet, it
							// is this one
							currentChapter.setFirstPage(Page);
						}
					}
				}

			}
			depth.pop();
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		try {
			parseEndElement(uri, localName, qName);
		} catch (Exception e) {
			// save the errors
			errors.add(Page);
			// The pop in parseEndElement is its last step and is skipped when it throws, so the
			// stack is popped here. Page may be null or may be added more than once.
			depth.pop();
			e.printStackTrace();
		}

	}

	@Override
	public void startCDATA() throws SAXException {
		IN_CDATA = true;
	}

	@Override
	public void endCDATA() throws SAXException {
		IN_CDATA = false;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may split one text run across several calls, so the pieces are joined. Text inside
		// CDATA is also kept on its own for text elements.
		if (currentElement) {
			currentValue = currentValue + new String(ch, start, length);
			if (IN_CDATA)
				currentCDATA = currentCDATA + new String(ch, start, length);
		}
	}

	/**
	 * This getter and the ones below return the handler's own collections, so changes made by a
	 * caller change the handler's results.
	 */
	public LinkedList<DummyChapter> getChapters() {
		return Chapters;
	}

	public HashMap<ConfigurationTypes, String> getXMLConfiguration() {
		return XMLConfiguration;
	}

	public HashMap<String, Font> getFonts() {
		return fonts;
	}

	public HashMap<String, LinkedList<DummyPage>> getPages() {
		return pages;
	}

	public HashMap<String, DummyPage> getPageById() {
		return pageById;
	}

}
