/*
 * Renders a diagram macro on Confluence pages by sanitizing its parameters and delegating to a
 * shared SolmenoMacro, and gives the editor an image placeholder for the same macro. execute
 * removes the raw-parameter entry, sanitizes the map, then rebuilds that entry from the cleaned
 * values before choosing mobile or XHTML output on the shared macro. getImagePlaceholder validates
 * the parameters and resolves the diagram attachment, either from a blueprint or through the page
 * that owns the macro. It then passes the image attachment to a private helper, which builds a
 * download URL carrying a version, pin or timestamp and computes display dimensions. The failure
 * cases it checks return fixed error-icon placeholders instead of throwing.
 */
package com.solmeno.plugin.confluence.macro;

import com.atlassian.confluence.content.render.image.ImageDimensions;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.macro.DefaultImagePlaceholder;
import com.atlassian.confluence.macro.EditorImagePlaceholder;
import com.atlassian.confluence.macro.ImagePlaceholder;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.macro.ResourceAware;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.plugin.StateAware;
import com.solmeno.plugin.confluence.diagram.ConfluenceImage;
import com.solmeno.plugin.confluence.diagram.SolmenoAttachmentManager;
import com.solmeno.plugin.confluence.util.AttachmentUtils;
import com.solmeno.plugin.confluence.util.FormatHelper;
import com.solmeno.plugin.confluence.util.ImageUtils;
import com.solmeno.plugin.confluence.util.Utils;
import com.solmeno.plugin.confluence.util.XssSanitizerUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Confluence XHTML macro that hands rendering to the shared SolmenoMacro and builds the editor
 * image placeholder for a diagram.
 */
public class SolmenoMacroXHTML implements Macro, EditorImagePlaceholder, ResourceAware, StateAware {

    private static final Logger logger = LoggerFactory.getLogger(SolmenoMacroXHTML.class);

    /**
     * Shared renderer whose output type is changed on every execute call, so the type must be set
     * just before delegating to it.
     */
    private final SolmenoMacro solmenoMacro;
    private final SolmenoAttachmentManager solmenoAttachmentManager;
    private final FormatHelper formatHelper;

    public SolmenoMacroXHTML(SolmenoMacro solmenoMacro, SolmenoAttachmentManager solmenoAttachmentManager, FormatHelper formatHelper) {
        this.solmenoMacro = solmenoMacro;
        this.solmenoAttachmentManager = solmenoAttachmentManager;
        this.formatHelper = formatHelper;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    @Override
    public OutputType getOutputType() {
        return OutputType.INLINE;
    }

    @Override
    public String execute(Map<String, String> params, String body, ConversionContext conversionContext) throws MacroExecutionException {
        logger.debug("Execute macro...");
        // The raw-string entry is dropped first, so a copy supplied by the caller reaches neither
        // sanitization nor Utils.toRawString.
        params.remove(": = | RAW | = : ");
        XssSanitizerUtil.sanitizeMacroParams(params);
        // Rebuilt after sanitizing, so the raw form reflects only the cleaned values.
        params.put(": = | RAW | = : ", Utils.toRawString(params));
        try {
            // The property lookup and page context used below come from DefaultConversionContext;
            // any other context renders as an empty string.
            if (!(conversionContext instanceof DefaultConversionContext)) {
                return "";
            }
            DefaultConversionContext defaultConversionContext = (DefaultConversionContext)conversionContext;
            // The type is set on the shared SolmenoMacro before every call, so it has to be set on
            // both branches.
            if("mobile".equals(defaultConversionContext.getPropertyAsString("output-device-type"))) {
                solmenoMacro.setType(SolmenoMacro.Type.MOBILE);
            } else {
                solmenoMacro.setType(SolmenoMacro.Type.XHTML);
            }
            return solmenoMacro.execute(params, defaultConversionContext.getPageContext(), conversionContext);
        } catch (Throwable t) {
            logger.error("{}", t);
            throw new MacroExecutionException(t);
        }
    }

    @Override
    public ImagePlaceholder getImagePlaceholder(final Map<String, String> parameters, ConversionContext conversionContext) {
        logger.debug("Fetching Solmeno Macro Image Placeholder");
        // The map is sanitized in place before the bean is built from it.
        XssSanitizerUtil.sanitizeMacroParams(parameters);
        SolmenoMacroBean macroBean = new SolmenoMacroBean(parameters);
        try {
            String name = macroBean.get("name");
            // A macro with no name gets the draft-container graphic instead of an error icon.
            if (name == null) {
                return new DefaultImagePlaceholder("/download/resources/com.solmeno.integration.confluence/svg/macro/draft-container.svg", true, null);
            } else if (!macroBean.get("name").contains("#")) {
                macroBean.validate(formatHelper);
            }
        } catch (SolmenoMacroException e) {
            logger.error("Invalid Solmeno macro parameters");
            return new DefaultImagePlaceholder("/download/resources/com.solmeno.integration.confluence/icons/error-400.svg", true, null);
        }

        // A null or 0 version means the latest attachment is used further down.
        Integer version = macroBean.getVersion();
        if(macroBean.contains("blueprint")) {
            // For this blueprint the macro name is parsed as a numeric attachment id. Any other
            // blueprint points at its template preview; for example, name "abc" gives
            // /rest/solmeno/1.0/templates/abc/preview.
            if("com.solmeno.transform.diagram".equals(macroBean.getBlueprint())) {
                Attachment diagramAttachment = solmenoAttachmentManager.getAttachmentOldWay(Long.parseLong(macroBean.getName()));
                Attachment image = AttachmentUtils.getImageAttachment(solmenoAttachmentManager, diagramAttachment);
                return getImagePlaceholder(image, macroBean);
            }
            //  Grab the preview image from the blueprint template
            String previewPath = "/rest/solmeno/1.0/templates/"+macroBean.getName()+"/preview";
            logger.debug("blueprint previewImage={}", previewPath);
            return new DefaultImagePlaceholder(previewPath, true, null);
        }

        //  Grab the attachment from the associated macro and return an ImagePlaceholder object.
        PageContext pageContext = conversionContext.getPageContext();
        ContentEntityObject thisPage = pageContext.getEntity();

        // Resolves the content that owns the diagram; a null result gives the 500 icon.
        ContentEntityObject contentObject = solmenoMacro.getLatestVersionOfParentContentEntityObject(macroBean, thisPage);
        if (contentObject == null) {
            logger.error("Unable to fetch ContentEntityObject using Solmeno macro");
            return new DefaultImagePlaceholder("/download/resources/com.solmeno.integration.confluence/icons/error-500.svg", true, null);
        }

        Attachment diagramAttachment = null;
        Attachment imageAttachment = null;

        // This first lookup by name only supplies the container and file name; the diagram is then
        // fetched again from that container, at the latest version or at the requested one. For
        // example, version 3 fetches version 3 of both the diagram and its image.
        diagramAttachment = solmenoAttachmentManager.getAttachmentOldWay(contentObject, macroBean.getName());
        if (diagramAttachment != null) {
            ContentEntityObject container = diagramAttachment.getContainer();
            String diagramFileName = diagramAttachment.getFileName();
            // Check for a SolmenoMacro version number
            if (version == null || version == 0) {
                // No version number so just grab the latest attachment
                diagramAttachment = solmenoAttachmentManager.getAttachmentOldWay(container, diagramFileName);
                imageAttachment = AttachmentUtils.getImageAttachment(solmenoAttachmentManager, diagramAttachment);
            } else {
                // Version number exists, so fetch a specific attachment version
                diagramAttachment = solmenoAttachmentManager.getAttachmentOldWay(container, diagramFileName, version);
                imageAttachment = AttachmentUtils.getImageAttachment(solmenoAttachmentManager, diagramAttachment, version);
            }
        }
        // A missing diagram or a missing image both give the 404 icon.
        if (diagramAttachment == null) {
            return new DefaultImagePlaceholder("/download/resources/com.solmeno.integration.confluence/icons/error-404.svg", true, null);
        }
        if (imageAttachment == null) {
            return new DefaultImagePlaceholder("/download/resources/com.solmeno.integration.confluence/icons/error-404.svg", true, null);
        }
        return getImagePlaceholder(imageAttachment, macroBean);
    }

    /**
     * The resource path is not stored: the setter only logs it and the getter returns null.
     */
    @Override
    public String getResourcePath() {
        return null;
    }

    @Override
    public void setResourcePath(String resourcePath) {
        logger.debug("SET RESOURCE PATH={}", resourcePath);
    }

    @Override
    public void enabled() {
        logger.debug("XHTML macro enabled");
    }

    @Override
    public void disabled() {
        logger.debug("XHTML macro disabled");
    }

    /**
     * Builds the placeholder URL and its size. For example, version "5" appends "&version=5";
     * version "0" with pagePin "2" appends "&version=2"; with neither, "&t=" plus the current
     * millis changes the URL on each call so the image is reloaded.
     */
    @SuppressWarnings("deprecation")
    private DefaultImagePlaceholder getImagePlaceholder(Attachment imageAttachment, SolmenoMacroBean macroBean) {
        try {
            String version = macroBean.get("version");
            String pagePin = macroBean.get("pagePin");
            String imageAttachmentPath = imageAttachment.getDownloadPathWithoutVersion();
            if (version != null && !version.equals("0")) {
                imageAttachmentPath += "&version=" + version;
            } else if (pagePin != null) {
                imageAttachmentPath += "&version=" + pagePin;  //No version, so append the pagePin instead
            } else {
                imageAttachmentPath += "&t=" + System.currentTimeMillis(); //No version or pagePin, so append a timestamp to force image reload
            }
            try {
                InputStream is = null;
                try {
                    logger.debug("Reading image for dimensions");
                    is = solmenoAttachmentManager.getAttachmentDataOldWay(imageAttachment);
                    logger.debug("Calculating dimensions for size={}", macroBean.getSize());
                    // The width falls back to 400 only when size is null and no image stream was
                    // returned; otherwise it is read from the image data.
                    int width = ((macroBean.getSize() == null && is == null) ? 400 : ImageUtils.getDimensions(is).getWidth());
                    ImageDimensions dimensions = ConfluenceImage.getDimensions(macroBean, width);
                    logger.debug("Returning image dimensions width={} height={}",dimensions.getWidth(),dimensions.getHeight());
                    return new DefaultImagePlaceholder(imageAttachmentPath, true, dimensions);
                } finally {
                    // Runs on every exit from the inner try, so the attachment stream is closed
                    // whether or not the dimensions were read.
                    Utils.closeQuietly(is);
                }
            } catch (IOException ioe) {
                logger.error("Unable to get image or image dimensions", ioe);
                // The RuntimeException is caught by the outer Throwable handler, so an I/O failure
                // ends as the 500 icon, not as an exception to the caller.
                throw new RuntimeException("Unable to get image or image dimensions", ioe);
            }
        } catch (Throwable e) {
            logger.error("Unable to render a diagram image", e);
            return new DefaultImagePlaceholder("/download/resources/com.solmeno.integration.confluence/icons/error-500.svg", true, null);
        }
    }

}
