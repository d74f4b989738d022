/*
 * Publishes the transformer configuration at /transform/config as JSON or XML. The response lists
 * the mime types TransformerServiceManager can convert, built together with the license manager
 * into a TransformerConfigResponse. The space permission manager, format helper and user manager
 * are passed to AbstractResource, which supplies checkAnonymous.
 */
package com.solmeno.plugin.confluence.api.v1;

import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.solmeno.plugin.confluence.api.v1.dto.TransformerConfigResponse;
import com.solmeno.plugin.confluence.license.SolmenoLicenseManager;
import com.solmeno.plugin.confluence.transform.TransformerServiceManager;
import com.solmeno.plugin.confluence.user.UserManager;
import com.solmeno.plugin.confluence.util.CacheControlProvider;
import com.solmeno.plugin.confluence.util.FormatHelper;
import com.solmeno.transform.util.mime.MimeType;

import java.util.Set;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AnonymousSiteAccess
@Path("/transform")
public class TransformerResource extends AbstractResource {

    private static final Logger log = LoggerFactory.getLogger(TransformerResource.class);

    private final TransformerServiceManager transformerServiceManager;
    private final SolmenoLicenseManager licenseManager;

    @Inject
    public TransformerResource(final SpacePermissionManager spacePermissionManager,
                               final TransformerServiceManager transformerServiceManager,
                               final SolmenoLicenseManager licenseManager,
                               final FormatHelper formatHelper,
                               final UserManager userManager) {
        super(spacePermissionManager, formatHelper, userManager);
        this.transformerServiceManager = transformerServiceManager;
        this.licenseManager = licenseManager;
    }

    @GET
    @Path("/config")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response transformConfig() {
        // Runs AbstractResource's anonymous-access check before any transformer data is read, even
        // though the class is marked for anonymous site access.
        checkAnonymous();
        Set<MimeType> transformers = transformerServiceManager.getTransformers();
        return Response
                .ok()
                .entity(new TransformerConfigResponse(transformers, licenseManager))
                .cacheControl(CacheControlProvider.getNoCache())
                .build();
    }
}
