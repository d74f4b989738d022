package com.solmeno.plugin.confluence.util;

import com.solmeno.transform.tools.CssStyle;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.jsoup.Jsoup;
import org.owasp.html.HtmlPolicyBuilder;
import org.owasp.html.PolicyFactory;

public class XssSanitizerUtil {

  private XssSanitizerUtil() {
    throw new IllegalStateException("Utility class");
  }

  /**
   * Only a, span, p and br are kept. The style attribute on a, span and p is replaced by
   * CssStyle's re-serialized form. href is allowed only on a, with the listed protocols. target
   * must match _blank. Every link gets rel="nofollow".
   */
  public static final PolicyFactory HTML_POLICY =
      new HtmlPolicyBuilder()
          .allowElements("a", "span", "p", "br")
          .allowUrlProtocols("http", "https", "mailto", "file", "ftp", "notes")
          .allowAttributes("style")
          .matching(
              (elementName, attributeName, value) -> {
                var style = CssStyle.parse(value);
                return style.toString();
              })
          .onElements("a", "span", "p")
          .allowAttributes("href")
          .onElements("a")
          .allowAttributes("target")
          .matching(Pattern.compile("_blank"))
          .onElements("a")
          .requireRelNofollowOnLinks()
          .toFactory();

  /**
   * Strips markup from a request parameter: tags go, entities are decoded and any remaining
   * angle bracket or double quote is dropped, e.g. {@code a<b>c</b>"} gives {@code ac}. Null stays
   * null.
   */
  public static String sanitizeField(String field) {
    if (field == null) {
      return null;
    }
    return StringUtils.replaceChars(Jsoup.parseBodyFragment(field).text(), "<>\"", "");
  }

  /** Sanitizes every macro parameter value in place, as {@link #sanitizeField(String)} does. */
  public static void sanitizeMacroParams(Map<String, String> params) {
    params.replaceAll((key, value) -> sanitizeField(value));
  }

  public static String sanitizeGonHtml(InputStream inputGon) throws IOException {
    // Decodes the stream as UTF-8. The stream is not closed here.
    String gon = IOUtils.toString(inputGon, StandardCharsets.UTF_8);
    return sanitizeGonHtml(gon);
  }

  /**
   * Sanitizes HTML content and URIs in a JSON string representing a Solmeno diagram.
   *
   * @param gon JSON content of the diagram
   * @return sanitized gon without malicious HTML and bad URIs
   * @throws IOException if sanitizing goes wrong
   */
  public static String sanitizeGonHtml(String gon) throws IOException {

    var objectMapper = new ObjectMapper();
    // The diagram must be a JSON object at the top level; anything else fails here with an
    // IOException.
    Map<String, Object> gonMap = objectMapper.readValue(gon, new TypeReference<Map<String, Object>>() {});

    // depth-first search
    Deque<Map.Entry<String, Object>> stack = new ArrayDeque<>(gonMap.entrySet());
    while (!stack.isEmpty()) {
      Map.Entry<String, Object> topEntry = stack.pop();
      String topKey = topEntry.getKey();
      Object topValue = topEntry.getValue();

      // Keys match case-insensitively, and null keys and values are skipped.
      if (topKey == null || topValue == null) {
        continue;
      }

      switch (topKey.toLowerCase()) {
        case "html" -> {
          topEntry.setValue(HTML_POLICY.sanitize(topValue.toString()));
        }
        case "href", "url" -> topEntry.setValue(getValidUriOrEmptyString(topValue.toString()));
        default -> {
          // dont change anything
        }
      }

      // Maps inside lists are visited, including maps inside lists nested in lists.
      pushIfInstanceOfMap(topValue, stack);
    }

    return objectMapper.writeValueAsString(gonMap);
  }

  /**
   * Utility method used in the {@link #sanitizeGonHtml(String)} method before it calls the push
   * method of the {@link Deque} class. It prevents calling the push method with any type that is
   * not a {@link Map} while sanitizing.
   *
   * @param value to push that needs to be an instance of {@link Map}
   * @param stack {@link Deque} to store value
   */
  private static void pushIfInstanceOfMap(
      Object value, Deque<Map.Entry<String, Object>> stack) {
    if (value instanceof Map) {
      Map<String, Object> valueMap = (Map<String, Object>) value;
      valueMap.entrySet().forEach(stack::push);
    } else if (value instanceof List) {
      ((List<?>) value).forEach(e -> pushIfInstanceOfMap(e, stack));
    }
  }

  /**
   * Check if uri is a valid {@link URI} that does not contain "javascript".
   *
   * <p>If {@code uri} is invalid, return an empty string, else return {@code uri}
   *
   * @param uri the URI to check
   * @return {@code uri} if it is a valid URI, otherwise an empty string.
   */
  private static String getValidUriOrEmptyString(String uri) {
    // The value must parse as a URI, and any value containing "javascript" in any case is emptied,
    // even inside a path or query. Relative URIs pass.
    try {
      new URI(uri);
    } catch (URISyntaxException e) {
      return "";
    }

    if (StringUtils.containsIgnoreCase(uri, "javascript")) {
      return "";
    }

    return uri;
  }
}
