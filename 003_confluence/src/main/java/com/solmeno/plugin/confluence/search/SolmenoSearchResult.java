/*
 * Holds one search hit as Gson serializes it to JSON. The constructor takes the space name and key
 * from the Confluence SearchResult and the other values from the caller. The two conversion fields
 * start as null and are filled in later through their setters. Several JSON names differ from the
 * field names, so a renamed field keeps its JSON key, but a changed annotation changes the output.
 */
package com.solmeno.plugin.confluence.search;

import com.atlassian.confluence.search.v2.SearchResult;
import com.solmeno.plugin.confluence.util.ConversionStatus;
import com.google.gson.annotations.SerializedName;

public class SolmenoSearchResult {
    @SerializedName("spaceName")
    private String spaceName;

    @SerializedName("spaceKey")
    private String spaceKey;

    @SerializedName("creator")
    private String creator;

    @SerializedName("spaceLastConverted")
    private String spaceLastConverted;

    @SerializedName("spaceConversionStatus")
    private ConversionStatus spaceConversionStatus;

    /**
     * Serialized as "isPersonal", while the getter is named getIsPersonalSpace.
     */
    @SerializedName("isPersonal")
    private Boolean personal;

    /**
     * The content id given to the constructor is written out as "pageId".
     */
    @SerializedName("pageId")
    private Long containerId;

    /**
     * The attachment id is written out as "attachmentId".
     */
    @SerializedName("attachmentId")
    private Long id;

    @SerializedName("type")
    private String type;

    @SerializedName("pageName")
    private String pageName;

    public SolmenoSearchResult(SearchResult searchResult,
                              String creatorName,
                              Boolean isPersonalSpace,
                              final Long contentId,
                              final Long attachmentId,
                              final String type,
                              final String pageName) {
        this.spaceName = searchResult.getSpaceName();
        this.spaceKey = searchResult.getSpaceKey();
        this.creator = creatorName;
        // Left null here; setSpaceLastConverted and setSpaceConversionStatus are the only places
        // that fill these two fields.
        this.spaceLastConverted = null;
        this.spaceConversionStatus = null;
        this.id = attachmentId;
        this.personal = isPersonalSpace;
        this.containerId = contentId;
        this.type = type;
        this.pageName = pageName;
    }

    public Long getContainerId() {
        return containerId;
    }

    public Long getId() {
        return id;
    }

    public String getSpaceKey() {
        return spaceKey;
    }

    public Boolean getIsPersonalSpace() {
        return personal;
    }

    public String getPageName() {
        return pageName;
    }

    public void setSpaceLastConverted(String spaceLastConverted) {
        this.spaceLastConverted = spaceLastConverted;
    }

    public void setSpaceConversionStatus(ConversionStatus spaceConversionStatus) {
        this.spaceConversionStatus = spaceConversionStatus;
    }
}
