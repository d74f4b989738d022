package com.solmeno.plugin.confluence.macro;

import com.atlassian.confluence.content.render.xhtml.HtmlElementIdCreator;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.SpaceContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.DraftManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.User;
import com.solmeno.plugin.confluence.api.v1.dto.Anchor;
import com.solmeno.plugin.confluence.diagram.SolmenoPageManager;
import com.solmeno.plugin.confluence.util.FormatHelper;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of SolmenoMacroUtil that handles the XHTML format for the body content.
 * <br>
 * Solmeno macros added by this class are in the format below:
 * <br>&nbsp;&nbsp;&nbsp;&nbsp;{@code <ac:macro ac:name="solmeno"><ac:parameter ac:name="name">diagram-name</ac:parameter></ac:macro>}
 * <br>
 * @see SolmenoMacroUtil
 *
 */
public class SolmenoMacroUtilXHTML implements SolmenoMacroUtil
{
  private static final Logger log = LoggerFactory.getLogger(SolmenoMacroUtilXHTML.class);
  /**
   * Wraps a stored body fragment into one HTML document before Jsoup parses it in getAnchors.
   */
  public static final String ROOT_NODE_BEGIN = "<!DOCTYPE html><html xmlns:ac=\"http://www.solmeno.com/ac\" xmlns:ri=\"http://www.solmeno.com/ri\" ><head></head><body>";
  public static final String ROOT_NODE_END = "</body></html>";
  private final SolmenoPageManager solmenoPageManager;
  private final FormatHelper formatHelper;

  @Override
  public void addMacro(ContentEntityObject page, SolmenoMacroBean macro, String location)
  {
    /* clone the original page so it can be saved as the previous version */
    AbstractPage origPage = (AbstractPage) page.clone();
    origPage.convertToHistoricalVersion();

    StringBuilder markup = new StringBuilder("<p><ac:macro ac:name=\"solmeno\">");
    markup.append("<ac:parameter ac:name=\"name\">").append(StringEscapeUtils.escapeXml10(macro.getName())).append("</ac:parameter>");
    if (macro.getSize() != null)
    {
      markup.append("<ac:parameter ac:name=\"size\">").append(macro.getSize()).append("</ac:parameter>");
    }
    /*
    * Do not store html5 macro param if true since default behavior is html5 but always store when false.
     */
    if (!macro.getUseHtml5Viewer())
    {
      markup.append("<ac:parameter ac:name=\"html5\">").append(macro.getUseHtml5Viewer()).append("</ac:parameter>");
    }
    markup.append("</ac:macro></p>");

    // A null or "top" location, in any case, prepends the macro; any other value appends it. A
    // newline separates the macro from the existing body.
    if (location == null || location.equalsIgnoreCase("top")) {
      page.setBodyAsString(markup + "\n" + page.getBodyAsString());
    } else {
      page.setBodyAsString(page.getBodyAsString() + "\n" + markup);
    }

    /* save the updated content together with its previous version */
    solmenoPageManager.saveContentEntityOldWay(page, origPage, null);
  }

  @Override
  public List<SolmenoMacroBean> getMacros(SpaceContentEntityObject page, String name)
  {
    throw new UnsupportedOperationException("not implemented");
  }

  @Override
  public void updatePageContent(SpaceContentEntityObject page, List<SolmenoMacroBean> macros) {
    throw new UnsupportedOperationException("not implemented");
  }

  @Override
  public void removeMacro(SpaceContentEntityObject page, SolmenoMacroBean macro, boolean nameOnly)
  {
    throw new UnsupportedOperationException("Removing a macro is not supported by this class");
  }

  /**
   * Gets all anchors, in order they were added to the page, from the target ceo.
   * @param targetCeo the original page or draft with rendered markup
   * @return list of anchors to document headers and anchor macros
   */
  @Override
  public List<Anchor> getAnchors(ContentEntityObject targetCeo) {
    // Anchors are read from the current user's draft when one exists, so unsaved edits are
    // included.
    final ContentEntityObject ceo = getLatestOrDraft(targetCeo);
    final List<Anchor> anchors = new ArrayList<>();
    final String content = ROOT_NODE_BEGIN + ceo.getBodyAsString() + ROOT_NODE_END;
    final Document document = Jsoup.parse(content);
    // All anchor macros come before all headings, regardless of where they sit on the page. Each
    // group is in document order.
    parseAnchorMacros(ceo, document, anchors);
    parseHeadings(ceo, document, anchors);
    return anchors;
  }

  /**
   * Returns latest draft if available.
   * @param ceo target ceo
   * @return latest draft if available
   */
  private ContentEntityObject getLatestOrDraft(ContentEntityObject ceo) {
    if(ceo instanceof Draft) {
      log.debug("ceo is a draft={}", ceo.getId());
      return ceo;
    }
    final User user = AuthenticatedUserThreadLocal.get();
    // With no authenticated user, the draft lookup runs with a null owner.
    final String owner = user==null ? null : user.getName();
    final SpaceManager spaceManager = (SpaceManager) ContainerManager.getComponent("spaceManager", SpaceManager.class);
    final DraftManager draftManager = (DraftManager) ContainerManager.getComponent("draftManager", DraftManager.class);
    final String spaceId = spaceManager.getSpaceFromPageId(ceo.getId());
    final Draft draft = draftManager.findDraft(Long.parseLong(ceo.getIdAsString()), owner, ceo.getType(), spaceId);
    if(draft != null) {
      log.debug("draft={}", draft.getId());
      ceo = draft;
    }
    return ceo;
  }

  /**
   * Parses XHTML for anchor macros and returns list of anchors
   * @param ceo    entity to parsed
   * @param document entity markup parsed by Jsoup
   * @param anchors list of anchor results
   */
  protected void parseAnchorMacros(ContentEntityObject ceo, Document document, List<Anchor> anchors) {
    // Matches both the structured-macro and the macro element. element.text() joins all text
    // inside the macro. Unlike headings, anchors with blank text are still added.
    final Elements elements = document.select("ac|structured-macro[ac:name=anchor], ac|macro[ac:name=anchor]");
    for(Element element : elements) {
      final String anchorText = element.text();
      // The hash uses the untrimmed text, while the label uses the trimmed text.
      final String anchorHash = getHash(ceo, anchorText);
      log.debug("a#={}", anchorHash);
      final String anchorName = formatHelper.getText("solmeno.search.anchor.a");
      anchors.add(new Anchor("{a}", anchorName, anchorText.trim(), anchorHash));
    }
  }

  /**
   * Parses a list of headings and returns corresponding list of anchors
   * @param ceo    entity to parsed
   * @param document entity markup parsed by Jsoup
   * @param anchors list of anchor results
   */
  protected void parseHeadings(ContentEntityObject ceo, Document document, List<Anchor> anchors) {
    final Elements elements = document.select("h1, h2, h3, h4, h5, h6");
    for(Element element : elements) {
      final String header = element.nodeName();
      final String headerText = element.text();
      final String headerHash = getHash(ceo, headerText);
      log.debug("{}={}", header, headerHash);
      // The message key ends with the tag name, e.g. solmeno.search.anchor.h2.
      final String headerName = formatHelper.getText("solmeno.search.anchor."+header);
      if(StringUtils.isNotBlank(headerText)) {
        anchors.add(new Anchor(header + ".", headerName, headerText.trim(), headerHash));
      }
    }
  }

  /**
   * Returns Java version of HTML5 header hash.
   * @param ceo    entity to parsed
   * @param name anchor name
   * @return UTF-8 URL-encoded header hash
   */
  protected String getHash(ContentEntityObject ceo, String name) {
    // A "%" in the title is escaped to "%25" first. The decode step then turns it back into "%"
    // instead of reading it as the start of an escape.
    final String id = HtmlElementIdCreator.convertToIdHtml5(ceo.getTitle().replaceAll("%", "%25") + "-" + name.replaceAll("%(?![0-9A-Fa-f]{2})", "%25"));
    // Decoding before encoding normalizes the id: an id holding "%41" is decoded to "A" and stays
    // "A". URLEncoder writes spaces as "+".
    return "#" + URLEncoder.encode(URLDecoder.decode(id, StandardCharsets.UTF_8), StandardCharsets.UTF_8);
  }

  public SolmenoMacroUtilXHTML(SolmenoPageManager solmenoPageManager,
                              FormatHelper formatHelper)
  {
    this.solmenoPageManager = solmenoPageManager;
    this.formatHelper = formatHelper;
  }
}
