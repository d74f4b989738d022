/*
 * Serves GET /templatelibrary as a JSON object with two keys: the current user's locale as a
 * language tag, and the template ids from TemplateManager. The map is serialized by the shared
 * Utils.OBJECT_MAPPER and sent with no-cache. Any exception inside the try goes to the inherited
 * logExceptionAndCreateResponse.
 */
package com.solmeno.plugin.confluence.api.v1;

import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.solmeno.plugin.confluence.user.UserManager;
import com.solmeno.plugin.confluence.util.CacheControlProvider;
import com.solmeno.plugin.confluence.util.Utils;
import com.solmeno.template.TemplateManager;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The template library: the ids of the diagram templates (each served under /templates/{id}) and
 * the user's locale, in which the editor names them.
 */
@AnonymousSiteAccess
@Path("/templatelibrary")
public class TemplateLibraryResource extends AbstractResource {

    /**
     * Source of the template ids listed under "templates".
     */
    private final TemplateManager templateManager;
    private final LocaleManager localeManager;

    @Inject
    public TemplateLibraryResource(TemplateManager templateManager,
                                   SpacePermissionManager spacePermissionManager,
                                   LocaleManager localeManager,
                                   UserManager userManager) {
        // No FormatHelper comes in: this resource raises no licence or session error that needs one.
        super(spacePermissionManager, null, userManager);
        this.templateManager = templateManager;
        this.localeManager = localeManager;
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getTemplateLibrary() {
        // Sits outside the try, so a refusal here is not caught below.
        checkAnonymous();
        try {
            // LinkedHashMap keeps insertion order, so the JSON always lists locale before
            // templates, e.g. {"locale":"en-GB","templates":[...]}.
            Map<String, Object> library = new LinkedHashMap<>();
            // AuthenticatedUserThreadLocal.get() gives the user bound to the current request
            // thread, and the locale manager picks that user's locale.
            library.put("locale", localeManager.getLocale(AuthenticatedUserThreadLocal.get()).toLanguageTag());
            library.put("templates", templateManager.getTemplateIds());
            // The body is already a JSON string written by the shared mapper; a serialization
            // failure throws into the catch.
            return Response.ok(Utils.OBJECT_MAPPER.writeValueAsString(library)).cacheControl(CacheControlProvider.getNoCache()).build();
        } catch (Exception e) {
            return logExceptionAndCreateResponse(e);
        }
    }
}
