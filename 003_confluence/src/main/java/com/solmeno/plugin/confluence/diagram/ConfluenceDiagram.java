/*
 * Holds one diagram with its content, rendered forms, ownership flags and version data, and offers
 * static checks for diagram names and for whether an attachment holds diagram content. Attachment
 * detection runs through getContentType. When the media type exactly names a Solmeno type, it
 * answers from that alone. For a blank media type or one on the extended list, it reads the first
 * 200 characters and passes them to getMimeType's text heuristics. isContent only tests whether
 * getContentType returned a non-null result, and equality compares only the access descriptors.
 */
package com.solmeno.plugin.confluence.diagram;

import com.atlassian.confluence.pages.Attachment;
import com.solmeno.plugin.confluence.user.UserBean;
import com.solmeno.transform.util.mime.MimeType;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A diagram representation in Confluence.
*/
public class ConfluenceDiagram implements Serializable
{
    private static final Logger logger = LoggerFactory.getLogger(ConfluenceDiagram.class);

	private SolmenoAccessDescriptor solmenoAccessDescriptor;
	private String title;
	private int version;
	private List<ConfluenceDiagram> versionHistory;
	private UserBean owner;
	private String content;
	private boolean isPublished;
	private Date createDate;
    private Date modifiedDate;
    private long versionId;
	private boolean isOwner;
	private boolean isCollaborator;
    private String svg;
    private String imageMap;
    private int lastVersion;
    private byte[] imageBytes;
    private Map categoryList;
    private boolean isPNGAvailable;
    private boolean draft;
    private Key key;
    /**
     * Starts true, and only the minimal copy constructor turns it off.
     */
    private boolean outputXml = true;

    /**
     * The characters here are separated by spaces, and validateDiagramName tests its own list of
     * characters rather than reading this string.
     */
    public static final String INVALID_DIAGRAM_NAME_CHARS = " \" \\ / | : { < & + ? | = ; %";
    public static final String MIME_TYPE_GXML = "application/solmeno+xml";
    public static final String MIME_TYPE_GON = "application/solmeno+json";

	/**
	 * Leaves every field at its default, so draft is false, outputXml is true, and the dates, key
	 * and content are null.
	 */
	public ConfluenceDiagram() {
		
	}

    /**
     * Starts a new draft whose two date fields point to the same Date instance, so they begin
     * equal and mutating one through its getter also changes the other.
     */
    public ConfluenceDiagram(Key key, String content) {
        this.key = key;
        this.content = content;
        Date now = new Date();
        createDate = now;
        modifiedDate = now;
        draft = true;
    }

    /**
     * Copies only the draft id, creation date and key, so content, title, versions and every other
     * field stay at their defaults; with minimal true the copy also has outputXml false.
     */
    public ConfluenceDiagram(ConfluenceDiagram copyBean, boolean minimal) {
        setDraftId(copyBean.getDraftId());
        setCreateDate(copyBean.getCreateDate());
        setKey(copyBean.getKey());
        if (minimal) {
            setOutputXml(false);
        }
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    public void setSolmenoAccessDescriptor(SolmenoAccessDescriptor _gad) {
	    this.solmenoAccessDescriptor=_gad;	
	}
	
	public SolmenoAccessDescriptor getSolmenoAccessDescriptor() {
	    return solmenoAccessDescriptor;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

    public String getSVG() {
        return svg;
    }

    public void setSVG(String svg) {
        this.svg = svg;
    }

    public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
	    this.modifiedDate = modifiedDate;
	}

	public UserBean getOwner() {
		return owner;
	}

	public void setOwner(UserBean owner) {
		this.owner = owner;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public List<ConfluenceDiagram> getVersionHistory() {
		return versionHistory;
	}

	public void setVersionHistory(List<ConfluenceDiagram> versionHistory) {
		this.versionHistory = versionHistory;
	}

	public boolean isPublished() {
		return isPublished;
	}

	public void setPublished(boolean isPublished) {
		this.isPublished = isPublished;
	}

	public long getVersionId() {
		return versionId;
	}

	public void setVersionId(long versionId) {
		this.versionId = versionId; 
	}

	public boolean isCollaborator() {
		return isCollaborator;
	}

	public void setCollaborator(boolean isCollaborator) {
		this.isCollaborator = isCollaborator;
	}

	public boolean isOwner() {
		return isOwner;
	}

	public void setOwner(boolean isOwner) {
		this.isOwner = isOwner;
	}

    public String getImageMap() {
        return imageMap;
    }

    public void setImageMap(String imageMap) {
        this.imageMap = imageMap;
    }

    public int getLastVersion() {
        return lastVersion;
    }

    public void setLastVersion(int lastVersion) {
        this.lastVersion = lastVersion;
    }

    public Map getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(Map categoryList) {
        this.categoryList = categoryList;
    }

    public boolean isPNGAvailable() {
        return isPNGAvailable;
    }

    public void setPNGAvailable(boolean PNGAvailable) {
        this.isPNGAvailable = PNGAvailable;
    }

    /**
     * Two diagrams are equal only when their access descriptors are equal, and title, content and
     * versions play no part. The receiver's descriptor must be non-null because equals is called
     * on it directly.
     */
    public boolean equals(Object obj) {
	    return obj instanceof ConfluenceDiagram && getSolmenoAccessDescriptor().equals(((ConfluenceDiagram) obj).getSolmenoAccessDescriptor());
	}

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Key getKey() {
        return key;
    }

    public void setKey(Key key) {
        this.key = key;
    }

    public boolean isDraft() {
        return draft;
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    public boolean isOutputXml() {
        return outputXml;
    }

    public void setOutputXml(boolean outputXml) {
        this.outputXml = outputXml;
    }

    /**
     * These are the exact Solmeno types, which isSolmenoMimeType matches without regard to case.
     */
    public static final String[] MIME_TYPES_SOLMENO = {
        MIME_TYPE_GXML,
        MIME_TYPE_GON
    };
    /**
     * Adds generic XML and binary upload types; a match here does not prove diagram content and
     * only makes getContentType read the data and apply getMimeType.
     */
    public static final String[] MIME_TYPES_SOLMENO_EXTENDED = {
            MIME_TYPE_GXML,
            MIME_TYPE_GON,
            "text/xml",
            "application/xml",
            "application/octet-stream",
            "application/x-upload-data"
        };

    public static final String[] FILE_EXTENSIONS = {"gxml"};

    private String draftId;

    public String getDraftId() {
        return draftId;
    }

    public void setDraftId(String draftId) {
        this.draftId = draftId;
    }


    /**
     * Rejects null, empty and whitespace-only names, and any name holding one of the tested
     * characters, while spaces inside a name are allowed. For example "Flow chart" passes, "   "
     * fails after trimming and "a/b" fails on the slash.
     */
    public static boolean validateDiagramName(String name)
    {
        logger.debug("validate diagram name:" + name);
        boolean valid = true;
        if (name == null || name.trim().equals(""))
        {
            valid = false;
        }
        else if (
                (-1 != name.indexOf('"')) ||
                (-1 != name.indexOf('\\')) ||
                (-1 != name.indexOf('|')) ||
                (-1 != name.indexOf(':')) ||
                (-1 != name.indexOf('{')) ||
                (-1 != name.indexOf('<')) ||
                (-1 != name.indexOf('/')) ||
                (-1 != name.indexOf('&')) ||
                (-1 != name.indexOf('+')) ||
                (-1 != name.indexOf('?')) ||
                (-1 != name.indexOf('=')) ||
                (-1 != name.indexOf(';')) ||
                (-1 != name.indexOf('%'))
                )	{
            valid = false;
        }
        logger.debug("Is name valid?:" + valid);
        return valid;
    }

    /**
     * The match ignores case, so "Application/Solmeno+XML" matches, and a null argument returns
     * false because equalsIgnoreCase returns false for null.
     */
    public static boolean isSolmenoMimeType(String mimeType) {
        for(String type : ConfluenceDiagram.MIME_TYPES_SOLMENO) {
            if(type.equalsIgnoreCase(mimeType)) {
                logger.debug("Found Solmeno contentType={}", mimeType);
                return true;
            }
        }
        return false;
    }

    /**
     * Same as isSolmenoMimeType but over the wider list, which includes generic XML and binary
     * types.
     */
    public static boolean isMimeTypeExtended(String mimeType) {
        for(String type : ConfluenceDiagram.MIME_TYPES_SOLMENO_EXTENDED) {
            if(type.equalsIgnoreCase(mimeType)) {
                logger.debug("Found Solmeno EXTENDED contentType={}", mimeType);
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the attachment is a valid Solmeno Diagram
     * This involves two checks - An attachment that has a application/solmeno* content type OR
     * An attachment whose first 200 characters contain the stage, pageObj etc combination.
     *
     * @param  attachment Attachment to check for Gliffyness
     *
     * @return    True if the attachment is a Diagram file else false
     */
    public static boolean isContent(SolmenoAttachmentManager am, Attachment attachment) {
        // This reads attachment data whenever getContentType does, that is, for blank or generic
        // media types.
        MimeType contentType = getContentType(am, attachment);
        return (contentType != null);
    }

    /**
     * Checks if the attachment is a valid Solmeno Diagram
     * This involves two checks - An attachment that has a application/solmeno* content type OR
     * An attachment whose first 200 characters contain the stage, pageObj etc combination.
     *
     * @param  attachment Attachment to check for Gliffyness
     *
     * @return Type of the attachment if the attachment is a Diagram file else null
     */
    public static MimeType getContentType(SolmenoAttachmentManager am, Attachment attachment) {
        // The exact Solmeno types are answered from the media type alone, without reading data.
        // This comparison is case-sensitive, unlike isMimeTypeExtended.
        String contentType = attachment.getMediaType();
        if(MimeType.SOLMENO_XML.getContentType().equals(contentType)) {
            return MimeType.SOLMENO_XML;
        }
        if(MimeType.SOLMENO_JSON.getContentType().equals(contentType)) {
            return MimeType.SOLMENO_JSON;
        }

        // The exact checks above are case-sensitive, so a Solmeno type spelled in other case gets
        // here through the extended list and is read. Types outside that list, such as image/png,
        // return null without opening the data.
        if(StringUtils.isBlank(contentType) || isMimeTypeExtended(contentType)) {
            logger.debug("Testing attachment for Gliffyness...");
            InputStream is = am.getAttachmentDataOldWay(attachment);
            // Closing the reader in try-with-resources also closes the wrapped DataInputStream and
            // the manager's stream.
            try(DataInputStream din = new DataInputStream(is);
                    BufferedReader rdr = new BufferedReader(new InputStreamReader(din, StandardCharsets.UTF_8))) {
                char[] cbuf = new char[200];
                // One read may fill fewer than 200 characters, or none for an empty attachment.
                // Unfilled slots stay as NUL characters, so the string below is always 200
                // characters long and the heuristics search past them.
                rdr.read(cbuf, 0, 200);
                String initialLines = new String(cbuf);
                logger.debug("Initial lines length={} content={}", initialLines.length(), initialLines);
                return getMimeType(initialLines);
            } catch (IOException e) {
                logger.error("Unable to read attachment", e);
            }
        }
        return null;
    }

    /**
     * Content must be non-null, and JSON is tested first. Text starting with "{" that contains the
     * JSON media type string, or both the "stage" and "exportBorder" keys, is JSON; whitespace
     * before the brace fails that test. Otherwise text holding "<stage " together with "<pageObj "
     * or "<embeddedRe" is XML. For example {"stage":{},"exportBorder":1} gives SOLMENO_JSON, and
     * <stage> text with neither of those tags gives null.
     */
    public static MimeType getMimeType(String content) {
        // heuristic check on the beginning of the diagram content
        if (content.startsWith("{") && (content.contains(MIME_TYPE_GON) ||
            content.contains("\"stage\"") && content.contains("\"exportBorder\""))) {
            return MimeType.SOLMENO_JSON;
        }
        if (content.contains("<stage ") && content.contains("<pageObj ") ||
            content.contains("<stage ") && content.contains("<embeddedRe")) {
            return MimeType.SOLMENO_XML;
        }
        return null;
    }
}
