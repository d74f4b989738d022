/*
 * Holds one solmeno macro's parameters in a string map and turns them into typed values: Integer,
 * Long, Image.Size, booleans with defaults. The map is filled from a name and size, copied from
 * another map with its keys lowercased, or parsed from macro text, and callers may change it
 * through the setters. validate must run before the typed getters can be relied on: it rewrites
 * the map with lowercased keys and trimmed values, then checks the name, the page/space pair, size
 * and chrome. A failed check throws SolmenoMacroException, worded by FormatHelper.
 */
package com.solmeno.plugin.confluence.macro;

import com.solmeno.plugin.confluence.diagram.ConfluenceDiagram;
import com.solmeno.plugin.confluence.diagram.Image;
import com.solmeno.plugin.confluence.util.FormatHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds one solmeno macro's parameters in insertion order, so toString writes them back in the
 * order they were parsed or put. Only the (start, end, text) constructor sets the index fields;
 * the other two constructors leave both at 0.
 */
public class SolmenoMacroBean
{
  public static final String TAG_START = "{solmeno:";
  public static final String TAG_END = "}";

  public static final String PARAM_NAME = "name";
  public static final String PARAM_DISPLAY_NAME = "displayname";
  public static final String PARAM_SIZE = "size";
  public static final String PARAM_SPACE = "space";
  public static final String PARAM_PAGE = "page";
  public static final String PARAM_PAGE_ID = "pageid";
  public static final String PARAM_ALT_TEXT = "alt";
  public static final String PARAM_SHOW_FULLSIZE_LINK = "showfullsizelink";
  public static final String PARAM_SHOW_BORDER = "border";
  public static final String PARAM_NO_TAGS = "notags";
  public static final String PARAM_CHROME = "chrome";
  public static final String PARAM_USE_HTML5_VIEWER = "html5";
  public static final String PARAM_VERSION = "version";
  public static final String PARAM_PAGE_PIN = "pagepin";
  public static final String PARAM_MACRO_ID = "macroid";
  public static final String PARAM_BLUEPRINT = "blueprint";

  private int startIndex;
  private int endIndex;
  /**
   * Final list: setLinkTargetPages replaces its contents in place, so a list already returned by
   * getLinkTargetPages sees the new pages.
   */
  private final List<SolmenoLinkToPageParams> linkTargetPages = new ArrayList<SolmenoLinkToPageParams>();

  /**
   * Not final because validate replaces the whole map with a normalised copy.
   */
  private Map<String, String> macroParameters = new LinkedHashMap<String, String>();

  public SolmenoMacroBean(String name, String size) {
    macroParameters.put(PARAM_NAME, name);
    macroParameters.put(PARAM_SIZE, size);
  }

  public SolmenoMacroBean(Map<String, String> macroParameters) {
    // If two keys differ only in case, the one iterated later overwrites the earlier value; a null
    // key throws NullPointerException at toLowerCase.
    macroParameters.forEach((key, value) -> this.macroParameters.put(key.toLowerCase(), value));
  }

  /**
   * The indexes are stored as given and are not checked against macroText.
   */
  public SolmenoMacroBean(int startIndex, int endIndex, String macroText) {
    this.startIndex = startIndex;
    this.endIndex = endIndex;
    parse(macroText);
  }

  public void parse(String macroString) {
    // Strips the tags by length only and does not check them: "{solmeno:name=a|size=M}" becomes
    // "name=a|size=M". Input shorter than the 9 characters of both tags throws
    // StringIndexOutOfBoundsException.
    String macroContents = macroString.substring(
            TAG_START.length(),
            macroString.length() - TAG_END.length());

    // Splits on the separator toString writes between entries; an empty entry such as the middle
    // of "a||b" becomes an empty key mapped to null.
    String[] keyValuesConcat = macroContents.split("[\\x7C]");
    for (String keyValueConcat : keyValuesConcat) {

      // Worked cases: "notags" gives one part and a null value; "size=M" gives two parts; "k="
      // also gives one part because split drops the trailing empty part; "a=b=c" gives three parts
      // and is skipped.
      String[] keyValue = keyValueConcat.split("[\\x3D]");
      if (keyValue.length == 1) {
        macroParameters.put(trim(keyValue[0]), null);
      } else if (keyValue.length == 2) {
        macroParameters.put(trim(keyValue[0]), trim(keyValue[1]));
      }
    }
  }

  /**
   * Returns the version, or null when it is missing or 0.
   */
  public Integer  getVersion() {
    // Because get treats an empty value as missing, "version=" also yields null; a value that is
    // not an integer throws NumberFormatException.
    String version = get(PARAM_VERSION);
    if ((version == null) || ("0".equals(version)))
    {
      return null;
    }
    return Integer.parseInt(version);
  }

  public void setVersion(int version)
  {
    macroParameters.put(PARAM_VERSION, Integer.toString(version));
  }

  /**
   * Same rules as getVersion, applied to the pagepin key.
   */
  public Integer  getPagePin() {
    String version = get(PARAM_PAGE_PIN);
    if ((version == null) || ("0".equals(version)))
    {
      return null;
    }
    return Integer.parseInt(version);
  }

  public void setPagePin(int version)
  {
    macroParameters.put(PARAM_PAGE_PIN, Integer.toString(version));
  }

  public String getMacroId()
  {
    // Reads the exact key without get's normalisation, so an empty stored value is returned as an
    // empty string, not replaced.
    String macroId = macroParameters.get(PARAM_MACRO_ID);
    if (macroId == null)
    {
      return "";
    }
    return macroId;
  }

  void setMacroId(String macroId)
  {
    macroParameters.put(PARAM_MACRO_ID, macroId);
  }


  private String trim(String value) {
    // A single trailing backslash is removed before whitespace is trimmed: "abc\" becomes "abc",
    // and "abc \" becomes "abc".
    if (value.endsWith("\\")) {
      value = value.substring(0, value.length() - 1);
    }
    return value.trim();
  }

  /**
   * Determines if the diagram in this macro corresponds with the diagram name given
   *
   * @param name
   * @return true if this macro is for the given diagram name
   */
  public boolean isDiagram(String name) {
    // Looks up the lowercase key only. The stored value is compared exactly, while the argument is
    // trimmed first, so a null argument throws NullPointerException.
    if (macroParameters.containsKey("name")) {
      final Object value = macroParameters.get("name");
      if (value == null) {
        throw new IllegalArgumentException("No name specified in macro");
      }
      String nameValue = (String) value;
      if (nameValue.equals(trim(name))) {
        return true;
      } else {
        return false;
      }
    } else {
      throw new IllegalArgumentException("Macro does not specify a name");
    }
  }

  public void put(String key, String value) {
    macroParameters.put(key, value);
  }

  public String get(String key) {
    if (key == null) return null;
    // Lookups are trimmed and lowercased, so a key parsed in mixed case is found only after
    // validate() has rewritten the map.
    key = key.trim().toLowerCase();
    String value = macroParameters.get(key);
    // Empty and null values both read as absent, which also makes contains false for them.
    if (StringUtils.isEmpty(value)) {
      return null;
    } else {
      return value;
    }
  }

  public boolean contains(String key) {
    return get(key)!=null;
  }

  public void validate(FormatHelper formatHelper) throws SolmenoMacroException {
    /* Continue supporting legacy capitalization */
    Map<String, String> map = new LinkedHashMap<String, String>();
    // Because a LinkedHashMap keeps a key's first position, "Name=a|name=b" ends up as one name
    // entry holding "b", placed where "Name" was.
    for (String key : macroParameters.keySet()) {
      String lowerCaseKey = key.toLowerCase();
      String value = macroParameters.get(key);
      if (value!=null) value = value.trim();
      map.put(lowerCaseKey, value);
    }
    macroParameters = map;

    // The name must be present, non-empty and accepted by ConfluenceDiagram.validateDiagramName.
    if (!macroParameters.containsKey(PARAM_NAME)
            || StringUtils.isEmpty(macroParameters.get(PARAM_NAME))
            || !ConfluenceDiagram.validateDiagramName(macroParameters.get(PARAM_NAME))) {
      // The one-element array is the message argument handed to FormatHelper.getText for the name
      // error.
      String[] params = new String[1];
      params[0] = " \" \\ / | : { < & + ? | = ; %";

      throw new SolmenoMacroException(
              formatHelper.getText("com.solmeno.macro.error.name", params));
    }
    // Naming either page or space requires both to be non-empty, so "space=DOC" alone fails.
    if ((macroParameters.containsKey(PARAM_PAGE) || macroParameters.containsKey(PARAM_SPACE))
            && (StringUtils.isEmpty(macroParameters.get(PARAM_PAGE)) || StringUtils.isEmpty(macroParameters.get(PARAM_SPACE)))) {
      throw new SolmenoMacroException(
              formatHelper.getText("com.solmeno.macro.error.spacePage"));
    }
    if (macroParameters.containsKey(PARAM_SIZE)) {
      String size = macroParameters.get(PARAM_SIZE);
      if (StringUtils.isEmpty(size)) {
        throw new SolmenoMacroException(
                formatHelper.getText("com.solmeno.macro.error.size"));
      }
      // Letter sizes match in any case, so "m" passes. "O" is accepted here, but getLongSize has
      // no case for it and returns null.
      if ("T".equalsIgnoreCase(size) || "S".equalsIgnoreCase(size) || "M".equalsIgnoreCase(size)
              || "L".equalsIgnoreCase(size) || "O".equalsIgnoreCase(size)) {
        // valid
      } else {
        try {
          int customSize = Integer.parseInt(size);

          // Zero passes this check, yet getLongSize returns null for "0".
          if (customSize < 0) {
            throw new SolmenoMacroException(
                    formatHelper.getText("com.solmeno.macro.error.size"));
          }
        } catch (NumberFormatException e) {
          throw new SolmenoMacroException(
                  formatHelper.getText("com.solmeno.macro.error.size"));
        }
      }
    }
    if (macroParameters.containsKey(PARAM_CHROME)) {
      String chrome = macroParameters.get(PARAM_CHROME);
      if (StringUtils.isEmpty(chrome)) {
        throw new SolmenoMacroException(
                formatHelper.getText("com.solmeno.macro.error.chrome"));
      }
      // The three chrome modes are matched case-insensitively; any other value, including
      // whitespace already trimmed to empty, fails.
      if ("full".equalsIgnoreCase(chrome)
              || "min".equalsIgnoreCase(chrome)
              || "none".equalsIgnoreCase(chrome)) {
        // valid
      } else {
        throw new SolmenoMacroException(
                formatHelper.getText("com.solmeno.macro.error.chrome"));
      }
    }

    if (macroParameters.containsKey(PARAM_USE_HTML5_VIEWER)) {
      String useHtml5Viewer = macroParameters.get(PARAM_USE_HTML5_VIEWER);
      Boolean.parseBoolean(useHtml5Viewer);
    }
  }

  public String getName() {
    // Falls back to displayname only when the name entry is null, not when it is empty.
    return macroParameters.get(PARAM_NAME) != null ? macroParameters.get(PARAM_NAME)
      : macroParameters.get(PARAM_DISPLAY_NAME);
  }

  public void setName(String name) {
    macroParameters.put(PARAM_NAME, name);
  }

  public void setDisplayName(String name) {
    macroParameters.put(PARAM_DISPLAY_NAME, name);
  }

  public String getDisplayName() {
    // containsKey means a displayname key stored with a null value returns null rather than
    // falling back to getName.
    return macroParameters.containsKey(PARAM_DISPLAY_NAME) ? macroParameters.get(PARAM_DISPLAY_NAME) : getName();
  }

  public String getSize() {
    return macroParameters.get(PARAM_SIZE);
  }

  public void setSize(String size) {
    macroParameters.put(PARAM_SIZE, size);
  }

  public Image.Size getLongSize() {
    // Worked cases: "m" gives MEDIUM, "300" gives CUSTOM, "0" or "-5" gives null, and "O", "abc"
    // or a missing size give null, since Integer.parseInt(null) also throws NumberFormatException.
    String size = macroParameters.get(PARAM_SIZE);
    if ("T".equalsIgnoreCase(size)) {
      return Image.Size.THUMB;
    } else if ("S".equalsIgnoreCase(size)) {
      return Image.Size.SMALL;
    } else if ("M".equalsIgnoreCase(size)) {
      return Image.Size.MEDIUM;
    } else if ("L".equalsIgnoreCase(size)) {
      return Image.Size.LARGE;
    } else {
      try {
        int customSize = Integer.parseInt(size);
        if (customSize <= 0) {
          return null;
        } else {
          return Image.Size.CUSTOM;
        }
      } catch (NumberFormatException e) {
        return null;
      }
    }
  }
  public boolean getUseHtml5Viewer() {
    // A missing key means true; any other value except "true", in any case, means false.
    String useHtml5Viewer = macroParameters.get(PARAM_USE_HTML5_VIEWER);
    if(useHtml5Viewer == null) {
      return true;
    }
    return Boolean.parseBoolean(useHtml5Viewer);
  }

  public void setUseHtml5Viewer(String useHtml5Viewer) {
    macroParameters.put(PARAM_USE_HTML5_VIEWER, useHtml5Viewer);
  }

  public String getSpace() {
    return macroParameters.get(PARAM_SPACE);
  }

  public void setSpace(String space) {
    macroParameters.put(PARAM_SPACE, space);
  }

  public String getPage() {
    return macroParameters.get(PARAM_PAGE);
  }

  public void setPage(String page) {
    macroParameters.put(PARAM_PAGE, page);
  }

  public Long getPageId() {
    String pageId = macroParameters.get(PARAM_PAGE_ID);
    // isNumeric rejects signs and decimals, so "-1" yields null; a digit string longer than a long
    // can hold throws NumberFormatException.
    if (pageId == null || StringUtils.isEmpty(pageId) || !StringUtils.isNumeric(pageId)) {
      return null;
    } else {
      return Long.parseLong(pageId);
    }
  }

  public void setPageId(String pageId) {
    macroParameters.put(PARAM_PAGE_ID, pageId);
  }

  public String getAltText() {
    return macroParameters.get(PARAM_ALT_TEXT);
  }

  public void setAltText(String altText) {
    macroParameters.put(PARAM_ALT_TEXT, altText);
  }

  public boolean isShowFullSizeLink() {
    // Only "false", in any case, turns the link off; a missing key or any other value keeps it on.
    if (macroParameters.containsKey(PARAM_SHOW_FULLSIZE_LINK)) {
      String fullsize = macroParameters.get(PARAM_SHOW_FULLSIZE_LINK);
      if ("false".equalsIgnoreCase(fullsize)) return false;
    }
    return true;
  }

  public boolean isBorder() {
    // The reverse default of isShowFullSizeLink: the border is on only for "true", in any case.
    final String imageBorderString = macroParameters.get(PARAM_SHOW_BORDER);
    return imageBorderString != null && imageBorderString.equalsIgnoreCase("true");
  }

  public boolean isNoTags() {
    // Presence of the key alone counts, so a bare "notags" entry parsed with a null value makes
    // this true.
    return macroParameters.containsKey(PARAM_NO_TAGS);
  }

  public String getChrome() {
    return macroParameters.get(PARAM_CHROME);
  }

  public String getBlueprint() { return macroParameters.get(PARAM_BLUEPRINT); }

  public String getParam(String param)
  {
     // Uses the key exactly as given, without the trimming and lowercasing done by get.
     return macroParameters.get(param);
  }

  public void setParam(String param, String value)
  {
    macroParameters.put(param, value);
  }

  public int getStartIndex() {
    return startIndex;
  }

  public int getEndIndex() {
    return endIndex;
  }

  public List<SolmenoLinkToPageParams> getLinkTargetPages() {
    return linkTargetPages;
  }

  public void setLinkTargetPages(List<SolmenoLinkToPageParams> targetPages) {
    // Copies the elements in; a null argument throws NullPointerException after the list has
    // already been cleared.
    linkTargetPages.clear();
    linkTargetPages.addAll(targetPages);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(SolmenoMacroBean.TAG_START);
    // Keys are written as stored, and null values as the text "null": a parsed bare "notags" comes
    // back as "notags=null", which parse then reads as the string "null".
    Iterator it = macroParameters.entrySet().iterator();
    while(it.hasNext()) {
      Map.Entry pairs = (Map.Entry)it.next();
      sb.append(pairs.getKey()).append("=").append(pairs.getValue());
      if(it.hasNext()) {
        sb.append("|");
      }
    }
    sb.append(SolmenoMacroBean.TAG_END);
    return sb.toString();
  }

}
