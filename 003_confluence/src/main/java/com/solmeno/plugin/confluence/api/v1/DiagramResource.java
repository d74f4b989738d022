package com.solmeno.plugin.confluence.api.v1;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.confluence.search.v2.sort.ModifiedSort;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.fasterxml.jackson.core.type.TypeReference;
import com.solmeno.plugin.confluence.api.v1.dto.DiagramDraft;
import com.solmeno.plugin.confluence.api.v1.dto.DiagramElement;
import com.solmeno.plugin.confluence.api.v1.dto.DiagramHistoryResponse;
import com.solmeno.plugin.confluence.api.v1.dto.DiagramSearchResponse;
import com.solmeno.plugin.confluence.api.v1.dto.DraftListResponse;
import com.solmeno.plugin.confluence.api.v1.dto.DraftResponse;
import com.solmeno.plugin.confluence.diagram.ConfluenceDiagram;
import com.solmeno.plugin.confluence.diagram.ConfluenceKey;
import com.solmeno.plugin.confluence.diagram.DiagramDraftDAO;
import com.solmeno.plugin.confluence.diagram.DiagramManager;
import com.solmeno.plugin.confluence.diagram.SolmenoAttachmentManager;
import com.solmeno.plugin.confluence.diagram.SolmenoPageManager;
import com.solmeno.plugin.confluence.exception.ObjectNotFoundException;
import com.solmeno.plugin.confluence.exception.SolmenoException;
import com.solmeno.plugin.confluence.transform.TransformerServiceManager;
import com.solmeno.plugin.confluence.user.UserManager;
import com.solmeno.plugin.confluence.util.CacheControlProvider;
import com.solmeno.plugin.confluence.util.ConfluencePropertyDAO;
import com.solmeno.plugin.confluence.util.FormatHelper;
import com.solmeno.plugin.confluence.util.ImageUtils;
import com.solmeno.plugin.confluence.util.SolmenoPermissionHelper;
import com.solmeno.plugin.confluence.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diagrams stored on pages: read, create, update, their history, images, search, import and
 * image maps; and the user's diagram drafts under /diagrams/drafts. Reads need view permission on
 * the diagram, writes edit permission on the diagram or its page (each after the licence check).
 */
@AnonymousSiteAccess
@Path("/diagrams")
public class DiagramResource extends AbstractResource {

    private static final Logger log = LoggerFactory.getLogger(DiagramResource.class);

    private final DiagramManager diagramManager;
    private final FormatHelper formatHelper;
    private final DiagramDraftDAO diagramDraftDAO;
    private final SolmenoAttachmentManager solmenoAttachmentManager;
    private final SolmenoPermissionHelper solmenoPermissionHelper;
    private final SolmenoPageManager solmenoPageManager;
    private final TransactionTemplate transactionTemplate;

    @Inject
    public DiagramResource(SpacePermissionManager spacePermissionManager,
                           DiagramManager diagramManager,
                           TransformerServiceManager transformerServiceManager,
                           FormatHelper formatHelper,
                           DiagramDraftDAO diagramDraftDAO,
                           UserManager userManager,
                           SolmenoAttachmentManager solmenoAttachmentManager,
                           SolmenoPermissionHelper solmenoPermissionHelper,
                           SolmenoPageManager solmenoPageManager,
                           SpaceManager spaceManager,
                           ConfluencePropertyDAO confluencePropertyDAO,
                           TransactionTemplate transactionTemplate) {
        super(spacePermissionManager, formatHelper, userManager);
        this.diagramManager = diagramManager;
        this.formatHelper = formatHelper;
        this.diagramDraftDAO = diagramDraftDAO;
        this.solmenoAttachmentManager = solmenoAttachmentManager;
        this.solmenoPermissionHelper = solmenoPermissionHelper;
        this.solmenoPageManager = solmenoPageManager;
        this.transactionTemplate = transactionTemplate;
    }

    @GET
    @Path("/{id}")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response getDiagram(@PathParam("id") long id) {
        checkAnonymous();
        try {
            solmenoPermissionHelper.canViewAttachmentOrThrow(id);
            return Response.ok(new DiagramElement(diagramManager.get(id), formatHelper)).cacheControl(CacheControlProvider.getNoCache()).build();
        } catch (Exception e) {
            return logExceptionAndCreateResponse(e);
        }
    }

    @GET
    @Path("/{id}/content")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getContent(@PathParam("id") long id) {
        checkAnonymous();
        try {
            solmenoPermissionHelper.canViewAttachmentOrThrow(id);
            return Response.ok(diagramManager.getContent(diagramManager.get(id))).cacheControl(CacheControlProvider.getNoCache()).build();
        } catch (Exception e) {
            return logExceptionAndCreateResponse(e);
        }
    }

    /**
     * Creates a diagram on a page from a JSON body {pageId, name, content (gon), image (data
     * URL)}; answers the new diagram.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response createDiagram(String request) {
        checkAnonymous();
        try {
            Map<String, Object> body = readBody(request);
            long pageId = Long.parseLong(String.valueOf(body.get("pageId")));
            String name = (String) body.get("name");
            solmenoPermissionHelper.canEditPageOrBlogpostOrThrow(pageId);
            ContentEntityObject ceo = solmenoPageManager.getContentOldWay(pageId);
            if (ceo == null) {
                throw new ObjectNotFoundException("ceoId=" + pageId);
            }
            String gon = gon(body.get("content"));
            Pair<Attachment, Attachment> created = transactionTemplate.execute(() -> {
                diagramManager.validate(ceo, name);
                return diagramManager.create(ceo, name, gon, (String) body.get("image"));
            });
            return Response.ok(new DiagramElement(created.getLeft(), formatHelper)).cacheControl(CacheControlProvider.getNoCache()).build();
        } catch (Exception e) {
            return logExceptionAndCreateResponse(e);
        }
    }

    /**
     * Stores a new version from a JSON body {content (gon), image (data URL)}; answers the diagram.
     */
    @PUT
    @Path("/{id}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response updateDiagram(@PathParam("id") long id, String request) {
        checkAnonymous();
        try {
            Map<String, Object> body = readBody(request);
            solmenoPermissionHelper.canEditAttachmentOrThrow(id);
            String image = (String) body.get("image");
            byte[] imageBytes = ImageUtils.getImageBytes(image);
            InputStream gonStream = new ByteArrayInputStream(gon(body.get("content")).getBytes(StandardCharsets.UTF_8));
            Attachment updated = transactionTemplate.execute(() -> diagramManager.update(id, gonStream,
                    new ByteArrayInputStream(imageBytes), imageBytes.length, ImageUtils.getImageMimeType(image).getContentType()));
            return Response.ok(new DiagramElement(updated, formatHelper)).cacheControl(CacheControlProvider.getNoCache()).build();
        } catch (Exception e) {
            return logExceptionAndCreateResponse(e);
        }
    }

    @GET
    @Path("/{id}/history")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response getHistory(@PathParam("id") long id) {
        checkAnonymous();
        try {
            solmenoPermissionHelper.canViewAttachmentOrThrow(id);
            List<Attachment> history = diagramManager.getHistory(id);
            return Response.ok(new DiagramHistoryResponse(history.size(), history, formatHelper)).cacheControl(CacheControlProvider.getNoCache()).build();
        } catch (Exception e) {
            return logExceptionAndCreateResponse(e);
        }
    }

    /**
     * The thumbnail of the diagram's image, of the given version or the latest.
     */
    @GET
    @Path("/{id}/thumbnail")
    @Produces("image/png")
    public Response getThumbnail(@PathParam("id") long id, @QueryParam("version") Integer version) {
        checkAnonymous();
        try {
            solmenoPermissionHelper.canViewAttachmentOrThrow(id);
            return Response.ok(diagramManager.getThumbnail(id, version)).cacheControl(CacheControlProvider.getNoCache()).build();
        } catch (Exception e) {
            return logExceptionAndCreateResponse(e);
        }
    }

    /**
     * The diagram's full-size image, of the given version or the latest.
     */
    @GET
    @Path("/{id}/preview")
    @Produces("image/png")
    public Response getPreview(@PathParam("id") long id, @QueryParam("version") Integer version) {
        checkAnonymous();
        try {
            solmenoPermissionHelper.canViewAttachmentOrThrow(id);
            return Response.ok(diagramManager.getPreviewImage(id, version)).cacheControl(CacheControlProvider.getNoCache()).build();
        } catch (Exception e) {
            return logExceptionAndCreateResponse(e);
        }
    }

    @GET
    @Path("/{id}/map")
    @Produces("application/xml")
    public Response getImageMap(@PathParam("id") long id, @QueryParam("name") String mapName,
                                @QueryParam("scale") @DefaultValue("1") float scale) {
        checkAnonymous();
        try {
            solmenoPermissionHelper.canViewAttachmentOrThrow(id);
            String imageMap = diagramManager.getDiagramImageMap(diagramManager.get(id), mapName, scale);
            return Response.ok(imageMap).cacheControl(CacheControlProvider.getNoCache()).build();
        } catch (Exception e) {
            return logExceptionAndCreateResponse(e);
        }
    }

    /**
     * Diagrams the user may see, newest first, narrowed by space, name and creator.
     */
    @GET
    @Path("/find")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response find(@QueryParam("space") String spaceKey, @QueryParam("name") String name,
                         @QueryParam("index") Integer index, @QueryParam("results") Integer results,
                         @QueryParam("creator") String creatorName) {
        checkAnonymous();
        try {
            List<DiagramElement> diagrams = new ArrayList<>();
            for (SearchResult result : diagramManager.find(spaceKey, name, index, results, new ModifiedSort(SearchSort.Order.DESCENDING), creatorName)) {
                String containerId = result.getExtraFields().get("containingContentId");
                ContentEntityObject ceo = containerId == null ? null : solmenoPageManager.getContentOldWay(Long.parseLong(containerId));
                Attachment attachment = ceo == null ? null : solmenoAttachmentManager.getAttachmentOldWay(ceo, result.getDisplayTitle());
                if (attachment != null) {
                    diagrams.add(new DiagramElement(attachment, formatHelper));
                }
            }
            return Response.ok(new DiagramSearchResponse(diagrams)).cacheControl(CacheControlProvider.getNoCache()).build();
        } catch (Exception e) {
            return logExceptionAndCreateResponse(e);
        }
    }

    /**
     * Converts an uploaded file (the body) to a diagram; its name's extension tells the format.
     */
    @POST
    @Path("/import")
    @Consumes(MediaType.APPLICATION_OCTET_STREAM)
    @Produces(MediaType.APPLICATION_JSON)
    public Response importDiagram(@QueryParam("name") String fileName, InputStream data) {
        checkAnonymous();
        File tempFile = null;
        try {
            tempFile = File.createTempFile("solmeno-import", ".tmp");
            Files.copy(data, tempFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            DiagramElement diagram = diagramManager.importDiagram(tempFile, fileName == null ? "" : fileName);
            if (diagram == null) {
                throw new SolmenoException("No file name");
            }
            return Response.ok(diagram).cacheControl(CacheControlProvider.getNoCache()).build();
        } catch (Exception e) {
            return logExceptionAndCreateResponse(e);
        } finally {
            if (tempFile != null && !tempFile.delete()) {
                log.warn("Could not delete {}", tempFile);
            }
        }
    }

    @GET
    @Path("/count")
    @Produces(MediaType.TEXT_PLAIN)
    public Response getDiagramCount() {
        checkAnonymous();
        return Response.ok(String.valueOf(diagramManager.getDiagramCount())).cacheControl(CacheControlProvider.getNoCache()).build();
    }

    /**
     * The current user's drafts, newest first; a limit or offset of 0 means none.
     */
    @GET
    @Path("/drafts")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response getDrafts(@QueryParam("offset") int offset, @QueryParam("limit") int limit) {
        checkAnonymous();
        try {
            String userKey = getSessionUser().getKey().getStringValue();
            return Response.ok(new DraftListResponse(diagramDraftDAO.getUserDrafts(userKey, offset, limit, 0, formatHelper), offset, limit))
                    .cacheControl(CacheControlProvider.getNoCache()).build();
        } catch (Exception e) {
            return logExceptionAndCreateResponse(e);
        }
    }

    @GET
    @Path("/drafts/{id}")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response getDraft(@PathParam("id") String id) {
        checkAnonymous();
        try {
            String userKey = getSessionUser().getKey().getStringValue();
            DiagramDraft draft = diagramDraftDAO.getDraft(id);
            // Only a draft in the user's own list (one they saved) is theirs to read.
            if (draft == null || diagramDraftDAO.getUserDrafts(userKey, 0, 0, 0, formatHelper).stream().noneMatch(item -> id.equals(item.getDraftId()))) {
                throw new ObjectNotFoundException("draft=" + id);
            }
            return Response.ok(draft).cacheControl(CacheControlProvider.getNoCache()).build();
        } catch (Exception e) {
            return logExceptionAndCreateResponse(e);
        }
    }

    /**
     * Saves a draft of a diagram on a page from a JSON body {macroId, pageId, name, content}; a
     * draft of the same page and name, or else of the same macro id, is overwritten.
     */
    @POST
    @Path("/drafts")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response saveDraft(String request) {
        checkAnonymous();
        try {
            String userKey = getSessionUser().getKey().getStringValue();
            Map<String, Object> body = readBody(request);
            long pageId = Long.parseLong(String.valueOf(body.get("pageId")));
            String name = (String) body.get("name");
            solmenoPermissionHelper.canEditPageOrBlogpostOrThrow(pageId);
            DiagramDraft saved = diagramDraftDAO.saveDraft((String) body.get("macroId"), String.valueOf(pageId), name, gon(body.get("content")), userKey);
            ConfluenceDiagram draft = new ConfluenceDiagram(new ConfluenceKey(pageId, name), saved.getContent());
            draft.setDraftId(saved.getId());
            return Response.ok(new DraftResponse(draft, formatHelper)).cacheControl(CacheControlProvider.getNoCache()).build();
        } catch (Exception e) {
            return logExceptionAndCreateResponse(e);
        }
    }

    /**
     * Removes the draft with this id and any draft of the same page and name.
     */
    @DELETE
    @Path("/drafts/{id}")
    public Response removeDraft(@PathParam("id") String id, @QueryParam("pageId") long pageId, @QueryParam("name") String name) {
        checkAnonymous();
        try {
            getSessionUser();
            solmenoPermissionHelper.canEditPageOrBlogpostOrThrow(pageId);
            diagramDraftDAO.removeDraft(String.valueOf(pageId), name, id);
            return Response.noContent().build();
        } catch (Exception e) {
            return logExceptionAndCreateResponse(e);
        }
    }

    private static Map<String, Object> readBody(String request) throws Exception {
        return Utils.OBJECT_MAPPER.readValue(request, new TypeReference<Map<String, Object>>() {});
    }

    /**
     * The gon as text: sent either as a JSON string or as the JSON object itself.
     */
    private static String gon(Object content) throws Exception {
        return content instanceof String ? (String) content : Utils.OBJECT_MAPPER.writeValueAsString(content);
    }
}
