/*
 * Serves one fixed JSON description of a marketplace listing for the plugin, answering GET
 * requests under /marketplace/{versionNum}. The handler escapes the single path segment and
 * splices it into the "version" field, and every other byte of the body is a constant string
 * literal. The constructor only forwards its three collaborators to AbstractResource, and the
 * handler reads none of them, so the reply never depends on the caller, their permissions or any
 * stored data. Apart from the static logger, the class keeps no state, so each request builds its
 * body afresh and calls need no order.
 */
package com.solmeno.plugin.confluence.api.v1;

import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.solmeno.plugin.confluence.user.UserManager;
import com.solmeno.plugin.confluence.util.FormatHelper;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AnonymousAllowed from the Atlassian REST library lets requests with no logged-in user reach the
 * handler, and the method itself checks nothing, so any caller who reaches the endpoint gets the
 * full body. The class-level path joins the method-level "/{versionNum}", so a request ending in
 * /marketplace/5.4 reaches getMarketplaceDebugData with versionNum set to "5.4". Removing this
 * annotation would put the resource back under the REST layer's default login requirement, and
 * anonymous callers would be refused before the handler runs.
 */
@AnonymousAllowed
@Path("/marketplace")
public class MarketplaceDebugResource extends AbstractResource {

    /**
     * Static, so every instance of the resource shares one logger, and the class uses it for a
     * single debug line per request. Output appears only when debug logging is enabled for this
     * class's logger name. Changing the class name passed here changes the logger category that
     * logging configuration has to target.
     */
    private static final Logger log = LoggerFactory.getLogger(MarketplaceDebugResource.class);

    //This class is purely to provide some fake marketplace data.
    public MarketplaceDebugResource(SpacePermissionManager spacePermissionManager, FormatHelper formatHelper, UserManager userManager) {
        // Only hands the three collaborators to AbstractResource, because its constructor requires
        // them, and keeps no fields of its own. getMarketplaceDebugData uses none of them, so
        // swapping their implementations cannot change the JSON returned here. Whatever creates
        // the resource must still be able to supply all three, or construction fails before any
        // request is served, even though the response ignores them.
        super(spacePermissionManager, formatHelper, userManager);
    }

    /**
     * GET with Produces("application/json") lets the JAX-RS runtime pick this method only for GET
     * requests whose Accept header allows JSON; other methods, or an Accept header that rules JSON
     * out, are refused by the runtime without entering the method. The {versionNum} template
     * matches one path segment and, by default, no slash, so "5.4.1" matches while "5/4" does not.
     * Because PathParam values arrive URL-decoded unless Encoded is used, a segment such as a%22b
     * reaches the method as a"b. The escaping step below exists to handle exactly such decoded
     * values.
     */
    @GET
    @Produces( "application/json" )
    @Path("/{versionNum}")
    public Response getMarketplaceDebugData(@PathParam("versionNum") String versionNum) {
        // Runs first on every call, before any input is looked at, so one debug line appears per
        // request even when later steps throw. The message is constant and does not include the
        // requested version, so the log cannot tell which path value was asked for.
        log.debug("getMarketplaceDebugData: returning fake marketplace information");
        // The replace calls below dereference versionNum, so a null reaching them would throw
        // NullPointerException and the runtime would turn that into an error response. This guard
        // turns null into a default and keeps the rest of the method on one path. Only null is
        // replaced: an empty string passes through unchanged, escapes to itself and yields
        // "version":"", and values such as "0" or text that is not a version pass through too,
        // since nothing checks the format.
        if (versionNum == null) {
            // The default only feeds the "version" field. Tracing null through: versionNum becomes
            // 8.0, which has no backslash or quote, so escapedVersionNum is also 8.0 and the body
            // holds "version":"8.0". "installedVersion" stays "5.4.1-SNAPSHOT", so the defaulted
            // reply also reports two different versions. Changing this literal changes only that
            // one field; no other field depends on it.
            versionNum = "8.0";
        }
        // escape the caller-supplied version so it stays inside its JSON string
        final String escapedVersionNum = versionNum.replace("\\", "\\\\").replace("\"", "\\\"");
        // The body is one hand-written JSON literal, so any edit has to keep it valid JSON by
        // hand. Inside the HTML in "description", the Java source \\\" yields the two characters
        // \" in the body, and a JSON parser reads them back as a plain quote. Likewise \\n arrives
        // as the JSON escape for a newline. The &amp sequences in the URLs are literal text, not
        // JSON escapes. escapedVersionNum is placed between quotes after the escaping above, which
        // doubles backslashes first and only then puts a backslash before each quote. With the
        // order reversed, the backslash added before a quote would itself be doubled: a"b would
        // become a\\"b, and the quote would close the string early. In the order used, a"b\c
        // becomes a\"b\\c. "version" is the only field taken from the request. "installedVersion"
        // stays at 5.4.1-SNAPSHOT, so any other path value makes the two fields disagree.
        final String json = "" +
                "{" +
                    "\"links\":{" +
                        "\"self\":\"/confluence/rest/plugins/1.0/available/com.solmeno.integration.confluence-key\"," +
                        "\"available\":\"/confluence/rest/plugins/1.0/available\"," +
                        "\"installed\":\"/confluence/rest/plugins/1.0/\"," +
                        "\"details\":\"https://marketplace.atlassian.com/plugins/com.solmeno.integration.confluence/versions#b221\"," +
                        "\"manage\":\"http://devhost.example:1990/confluence/plugins/servlet/upm?fragment=manage%2Fcom.solmeno.integration.confluence\"," +
                        "\"recommendations\":\"/confluence/rest/plugins/1.0/com.solmeno.integration.confluence-key/recommendations\"," +
                        "\"binary\":\"https://marketplace.atlassian.com/download/plugins/com.solmeno.integration.confluence/version/221\"," +
                        "\"try\":\"https://my.atlassian.com//addon/try/com.solmeno.integration.confluence\"," +
                        "\"new\":\"https://my.atlassian.com//addon/new/com.solmeno.integration.confluence\"," +
                        "\"learn-more\":\"http://www.vendor.example/confluence-plugin/?utm_source=PAC&amp=&utm_medium=External%2BLinks&amp=&utm_content=Learn%2Bmore%2BURL&amp=&utm_campaign=Solmeno%2BConfluence%2BPlugin\"," +
                        "\"documentation\":\"http://www.vendor.example/user-manual/?productId=1&amp=&utm_source=PAC&amp=&utm_medium=External%2BLinks&amp=&utm_content=Documentation%2BURL&amp=&utm_campaign=Solmeno%2BConfluence%2BPlugin\"," +
                        "\"issue-tracker\":\"http://jira.vendor.example/browse/GCONF?utm_source=PAC&amp=&utm_medium=External%2BLinks&amp=&utm_content=Issues%2BURL&amp=&utm_campaign=Solmeno%2BConfluence%2BPlugin\"," +
                        "\"support\":\"https://marketplace.atlassian.com/plugins/com.solmeno.integration.confluence/version/221/support\"," +
                        "\"pricing\":\"https://marketplace.atlassian.com/plugins/com.solmeno.integration.confluence/pricing\"," +
                        "\"reviews\":\"https://marketplace.atlassian.com/plugins/com.solmeno.integration.confluence/reviews\"," +
                        "\"forums\":\"http://support.vendor.example/forums?utm_source=PAC&amp=&utm_medium=External%2BLinks&amp=&utm_content=Forums%2BURL&amp=&utm_campaign=Solmeno%2BConfluence%2BPlugin\"," +
                        "\"homepage\":\"http://www.vendor.example/products/confluence-plugin/\"," +
                        "\"release-notes\":\"http://www.vendor.example/products/confluence-plugin/download/archive/release_notes.php?version=5.4&amp=&utm_source=PAC&amp=&utm_medium=External%2BLinks&amp=&utm_content=Release%2BNotes%2BURL&amp=&utm_campaign=Solmeno%2BConfluence%2BPlugin\"" +
                    "}," +
                    "\"key\":\"com.solmeno.integration.confluence\"," +
                    "\"name\":\"Solmeno Confluence Plugin\"," +
                    "\"logo\":{" +
                        "\"width\":72," +
                        "\"height\":72," +
                        "\"link\":\"https://dq1dnt4af4eyy.cloudfront.net/files/com.solmeno.integration.confluence/icons/default/02be7497-e41f-404c-a5bd-97bfa24f942e.png\"" +
                    "}," +
                    "\"vendor\":{" +
                        "\"name\":\"Gliffy\"," +
                        "\"link\":\"http://www.vendor.example/\"" +
                    "}," +
                    "\"version\":\"" + escapedVersionNum + "\"," +
                    "\"installedVersion\":\"5.4.1-SNAPSHOT\"," +
                    "\"license\":\"Commercial\"," +
                    "\"summary\":\"Solmeno is now 2X as fast with HTML5! Create great looking, web-based diagrams on your Confluence pages. More Atlassian customers use Solmeno to make information visual and easy to understand than any other diagramming plugin.\"," +
                    "\"description\":\"<p><strong>Confluence users choose Solmeno more than any other diagram or drawing plugin.</strong></p><p>Solmeno makes it&nbsp;<em>easy for</em>&nbsp;<em>everyone</em>&nbsp;on your team to draw and share professional-looking diagrams, flowcharts, wireframes, network diagrams, UML, BPMN, ERD, mindmaps, org charts&hellip; right in your browser.</p><p><strong>Here's what you get with Solmeno:&nbsp;</strong></p><span style=\\\"line-height: 1.45em;\\\"><ul><li><span style=\\\"line-height: 1.45em;\\\">Quickly add diagrams to any page.</span><br><li><span style=\\\"line-height: 1.45em;\\\">Draw in a snap with our new HTML5 editor, extensive shape library and templates.</span><br><li><span style=\\\"line-height: 1.45em;\\\">Upload&nbsp;your own images and import Visio files.</span><br><li><span style=\\\"line-height: 1.45em;\\\">Publish securely since all your diagrams are stored inside Confluence. No backup required.</span><br><li><span style=\\\"line-height: 1.45em;\\\">Collaborate with teammates through standard Confluence sharing tools.</span><br><li><span style=\\\"line-height: 1.45em;\\\">Protect and track changes with revision controls that automatically keep a copy every time a file is saved.&nbsp;</span><br><li><span style=\\\"line-height: 1.45em;\\\">Save as .JPG, .PNG, or .SVG to use in documents, presentations, spreadsheets and web pages.</span><br><li><span style=\\\"line-height: 1.45em;\\\">Get help when you need it from our super-awesome support team,&nbsp;</span><a href=\\\"http://www.vendor.example/products/confluence-plugin/faq/\\\" style=\\\"line-height: 1.45em;\\\">FAQ</a><span style=\\\"line-height: 1.45em;\\\">,&nbsp;</span><a href=\\\"http://support.vendor.example/forums\\\" style=\\\"line-height: 1.45em;\\\">Support Forums</a><span style=\\\"line-height: 1.45em;\\\">&nbsp;and&nbsp;</span><a href=\\\"http://www.vendor.example/user-manual/?productId=1\\\" style=\\\"line-height: 1.45em;\\\">User Manual</a><span style=\\\"line-height: 1.45em;\\\">.</span><br></ul></span><p>Solmeno is a great alternative to expensive Visio or Omnigraffle desktop software and one of the best ways to improve your Confluence documentation, collaboration and productivity.</p><p><strong>What people say about Solmeno:</strong></p><p>&quot;Solmeno has given us a powerful yet simple way to share diagrams in our company, right on our wiki pages. Before we were faced with sending files around, not knowing whether the recipient(s) had the right software installed to view them. Since we were already extensively using Confluence, Solmeno was an easy and natural choice for us. Over a hundred diagrams were created in the first year as users discovered the tool on their own.&quot;&nbsp;&mdash; Alex Morgan, Example Search Co.</p><p>&quot;Solmeno provides world-class diagramming software that has the best and deepest Atlassian Confluence and JIRA integration that I personally know of.&quot;&nbsp;&mdash; Chris Bauer, Founder &amp; CEO Sample Media GmbH</p><p>&quot;From flowcharts and UML modeling, to venn diagrams and UI mockups, Solmeno is truly the &ldquo;Swiss Army Knife&rdquo; of Atlassian add-ons.&quot;&nbsp;&mdash; Sam Taylor, Co-Founder / COO Demo Tech, Inc.</p>\\n<p style=\\\"font-size: 13.0px;line-height: 17.333334px;color: rgb(51,51,51);padding: 0.0px;margin-bottom: 10.0px;font-family: Arial , Helvetica , FreeSans , sans-serif;\\\">By downloading the Solmeno Confluence Plugin, you agree to be bound by the terms described in the&nbsp;<a class=\\\"external-link\\\" href=\\\"http://www.vendor.example/legal/Solmeno_EULA.pdf\\\" rel=\\\"nofollow\\\" style=\\\"color: rgb(0,109,175);outline: none;\\\">End User License Agreement</a>.</p>\"," +
                    "\"versionDetails\":{" +
                        "\"releaseDate\":1372654800000," +
                        "\"supportType\":\"Vendor\"," +
                        "\"state\":\"Published\"," +
                        "\"pluginSystemVersion\":\"Two\"," +
                        "\"deployable\":true," +
                        "\"stable\":true," +
                        "\"licenseType\":\"Commercial\"," +
                        "\"supportUrl\":\"https://marketplace.atlassian.com/plugins/com.solmeno.integration.confluence/version/221/support\"," +
                        "\"reviewsUrl\":\"https://marketplace.atlassian.com/plugins/com.solmeno.integration.confluence/reviews\"," +
                        "\"releaseNotes\":\"<p>With Solmeno 5.4, Solmeno welcomes license management and payments directly through Atlassian, boosts language pack options with Japanese &amp; Russian, and extends Visio import to all users.</p><p><br></p>\"," +
                        "\"releaseNotesUrl\":\"http://www.vendor.example/products/confluence-plugin/download/archive/release_notes.php?version=5.4&amp=&utm_source=PAC&amp=&utm_medium=External%2BLinks&amp=&utm_content=Release%2BNotes%2BURL&amp=&utm_campaign=Solmeno%2BConfluence%2BPlugin\"," +
                        "\"documentationUrl\":\"http://www.vendor.example/user-manual/?productId=1&amp=&utm_source=PAC&amp=&utm_medium=External%2BLinks&amp=&utm_content=Documentation%2BURL&amp=&utm_campaign=Solmeno%2BConfluence%2BPlugin\"," +
                        "\"pricingUrl\":\"https://marketplace.atlassian.com/plugins/com.solmeno.integration.confluence/pricing\"," +
                        "\"screenshots\":[{" +
                                "\"name\":\"Color Themes\"," +
                                "\"width\":1402," +
                                "\"height\":894," +
                                "\"link\":\"https://dq1dnt4af4eyy.cloudfront.net/files/com.solmeno.integration.confluence/screenshots/dff6ac2a-18de-4171-a37d-713759e05cf7.png\"," +
                                "\"imageType\":\"image/png\"," +
                                "\"altText\":\"\"" +
                            "},{" +
                                "\"name\":\"Flowchart Template\"," +
                                "\"width\":1402," +
                                "\"height\":894," +
                                "\"link\":\"https://dq1dnt4af4eyy.cloudfront.net/files/com.solmeno.integration.confluence/screenshots/68b9f717-e242-40f9-b3e2-01894e179467.png\"," +
                                "\"imageType\":\"image/png\"," +
                                "\"altText\":\"\"" +
                            "},{" +
                                "\"name\":\"Sitemap Template\"," +
                                "\"width\":1402," +
                                "\"height\":894," +
                                "\"link\":\"https://dq1dnt4af4eyy.cloudfront.net/files/com.solmeno.integration.confluence/screenshots/117aacf8-1bb0-49ba-8bdb-4215673c6088.png\"," +
                                "\"imageType\":\"image/png\"," +
                                "\"altText\":\"\"" +
                            "},{" +
                                "\"name\":\"Wireframe Template\"," +
                                "\"width\":1402," +
                                "\"height\":894," +
                                "\"link\":\"https://dq1dnt4af4eyy.cloudfront.net/files/com.solmeno.integration.confluence/screenshots/965cdf48-831c-48cc-af04-3fd1da6a2cc5.png\"," +
                                "\"imageType\":\"image/png\"," +
                                "\"altText\":\"\"" +
                            "},{" +
                                "\"name\":\"Timeline Template\"," +
                                "\"width\":1402," +
                                "\"height\":894," +
                                "\"link\":\"https://dq1dnt4af4eyy.cloudfront.net/files/com.solmeno.integration.confluence/screenshots/4db170d8-0e4b-4e50-ba9c-926de82b1828.png\"," +
                                "\"imageType\":\"image/png\"," +
                                "\"altText\":\"\"" +
                            "},{" +
                                "\"name\":\"BPMN\"," +
                                "\"width\":1024," +
                                "\"height\":500," +
                                "\"link\":\"https://dq1dnt4af4eyy.cloudfront.net/files/com.solmeno.integration.confluence/screenshots/3935ea54-8f5f-4d86-a501-9eb822abfd90.jpeg\"," +
                                "\"imageType\":\"image/jpeg\"," +
                                "\"altText\":\"\"" +
                            "},{" +
                                "\"name\":\"Nederlands i18n\"," +
                                "\"width\":550," +
                                "\"height\":300," +
                                "\"link\":\"https://dq1dnt4af4eyy.cloudfront.net/files/com.solmeno.integration.confluence/screenshots/13ec44ba-faae-43c7-86fa-992de1952cf0.png\"," +
                                "\"imageType\":\"image/png\"," +
                                "\"altText\":\"\"" +
                            "},{" +
                                "\"name\":\"Flow Chart\"," +
                                "\"width\":1024," +
                                "\"height\":500," +
                                "\"link\":\"https://dq1dnt4af4eyy.cloudfront.net/files/com.solmeno.integration.confluence/screenshots/0520dbe1-25c1-48a6-a292-346ab99fe898.jpeg\"," +
                                "\"imageType\":\"image/jpeg\"," +
                                "\"altText\":\"\"" +
                            "},{" +
                                "\"name\":\"SWOT\"," +
                                "\"width\":1024," +
                                "\"height\":500," +
                                "\"link\":\"https://dq1dnt4af4eyy.cloudfront.net/files/com.solmeno.integration.confluence/screenshots/23f80836-980d-4fba-ae20-67af1deaa6ef.jpeg\"," +
                                "\"imageType\":\"image/jpeg\"," +
                                "\"altText\":\"\"" +
                            "},{" +
                                "\"name\":\"UML example\"," +
                                "\"width\":601," +
                                "\"height\":633," +
                                "\"link\":\"https://dq1dnt4af4eyy.cloudfront.net/files/screenshots/6976.png\"," +
                                "\"imageType\":\"image/png\"," +
                                "\"altText\":\"\"" +
                            "},{" +
                                "\"name\":\"Wireframe Example\"," +
                                "\"width\":606," +
                                "\"height\":486," +
                                "\"link\":\"https://dq1dnt4af4eyy.cloudfront.net/files/screenshots/6974.png\"," +
                                "\"imageType\":\"image/png\"," +
                                "\"altText\":\"\"" +
                            "},{" +
                                "\"name\":\"Network Diagram\"," +
                                "\"width\":728," +
                                "\"height\":568," +
                                "\"link\":\"https://dq1dnt4af4eyy.cloudfront.net/files/screenshots/6961.png\"," +
                                "\"imageType\":\"image/png\"," +
                                "\"altText\":\"\"" +
                            "},{" +
                                "\"name\":\"BPMN Diagram\"," +
                                "\"width\":604," +
                                "\"height\":523," +
                                "\"link\":\"https://dq1dnt4af4eyy.cloudfront.net/files/screenshots/6965.png\"," +
                                "\"imageType\":\"image/png\"," +
                                "\"altText\":\"\"" +
                            "}]," +
                            "\"youtubeId\":\"X2q4vnpkmac\"" +
                    "}," +
                    "\"marketplaceType\":\"PAID_VIA_ATLASSIAN\"," +
                    "\"categories\":[{" +
                            "\"links\":{" +
                                "\"self\":\"http://devhost.example:1990/confluence/plugins/servlet/upm/marketplace/plugins?category=Blueprints\"" +
                            "}," +
                            "\"name\":\"Blueprints\"" +
                        "},{" +
                            "\"links\":{" +
                                "\"self\":\"http://devhost.example:1990/confluence/plugins/servlet/upm/marketplace/plugins?category=Image,+Visualization+%26+Reporting\"" +
                            "}," +
                            "\"name\":\"Image, Visualization & Reporting\"" +
                        "},{" +
                            "\"links\":{" +
                                "\"self\":\"http://devhost.example:1990/confluence/plugins/servlet/upm/marketplace/plugins?category=Requirements\"" +
                            "}," +
                            "\"name\":\"Requirements\"" +
                    "}]," +
                    "\"rating\":3.689655," +
                    "\"ratingCount\":29," +
                    "\"reviewCount\":0," +
                    "\"downloadCount\":82279," +
                    "\"installed\":true," +
                    "\"installable\":true," +
                    "\"requests\":[]" +
                "}";
        // Response.ok(entity, type) builds a 200 response whose entity is the whole string and
        // whose Content-Type is application/json, matching the Produces annotation above. Nothing
        // parses or validates the string before it is sent, so a missing comma, quote or brace
        // left by an edit to the literal reaches the client as broken JSON with a success status,
        // and only the client's parser will notice. HTML entities such as &nbsp; and &mdash; in
        // the text fields need no JSON escaping and travel unchanged. Every request gets an
        // identical body except for the escaped "version" value, so a caller can compare two
        // responses to see how the path value was placed.
        return Response.ok(json, "application/json").build();
    }

}
