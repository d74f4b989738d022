/*
 * Base class for REST resources that gives them three shared services: a lookup of the current
 * user, an anonymous-access check and a mapping from exceptions to HTTP responses. JAX-RS injects
 * the servlet request per request, and subclasses can read it and the space permission manager
 * directly as protected fields. The format helper supplies the localized text for both the
 * missing-session error and the license response. A subclass can call getSessionUser or
 * checkAnonymous before doing work, and can pass any exception it catches to
 * logExceptionAndCreateResponse.
 */
package com.solmeno.plugin.confluence.api.v1;

import com.atlassian.confluence.license.exception.LicenseException;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.solmeno.plugin.confluence.exception.SolmenoAuthorizationException;
import com.solmeno.plugin.confluence.exception.SolmenoException;
import com.solmeno.plugin.confluence.exception.ObjectNotFoundException;
import com.solmeno.plugin.confluence.user.UserManager;
import com.solmeno.plugin.confluence.util.CacheControlProvider;
import com.solmeno.plugin.confluence.util.FormatHelper;
import com.solmeno.plugin.confluence.util.Utils;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractResource {

    private static final Logger log = LoggerFactory.getLogger(AbstractResource.class);

    /**
     * JAX-RS fills this field with the current request for each call, not through the constructor.
     */
    @Context
    protected HttpServletRequest servletRequest;

    protected final SpacePermissionManager spacePermissionManager;

    private final FormatHelper formatHelper;

    private final UserManager userManager;

    @Inject
    protected AbstractResource(SpacePermissionManager spacePermissionManager,
                               FormatHelper formatHelper,
                               UserManager userManager) {
        this.spacePermissionManager = spacePermissionManager;
        this.formatHelper = formatHelper;
        this.userManager = userManager;
    }

    protected void checkAnonymous() {
        // The check itself lives in Utils; this method only passes it the user manager and the
        // space permission manager held here.
        Utils.checkAnonymous(userManager, spacePermissionManager);
    }

    /**
     * Never returns null: with no user bound to the request thread it throws
     * SolmenoAuthorizationException with a localized message.
     */
    protected ConfluenceUser getSessionUser() {
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        if (user == null) {
            log.debug("No authenticated user");
            throw new SolmenoAuthorizationException(formatHelper.getText("solmeno.no.session"));
        }
        log.debug("returning user");
        return user;
    }

    /**
     * The first matching check wins, so any subclass of SolmenoException gets 400 even if it would
     * also match a later branch. Anything unmatched is logged at error level and answered with
     * 500.
     */
    protected Response logExceptionAndCreateResponse(Exception e) {
        if (e instanceof SolmenoException) {
            log.debug(e.getMessage(), e);
            // Unlike the branches below, this 400 response carries no no-cache header.
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }

        if (e instanceof LicenseException) {
            log.debug(e.getMessage(), e);
            // The body is a fixed localized license message rather than the exception message, so
            // callers see the same text for every license failure.
            return Response.status(402).
                    entity(formatHelper.getText("solmeno.license.conf.error.unlicensedGeneralError")).
                    cacheControl(CacheControlProvider.getNoCache()).
                    build();
        }

        if (e instanceof SolmenoAuthorizationException) {
            log.debug(e.getMessage(), e);
            // An authorization failure is answered with 404, the same status as a missing object
            // below, and both are marked no-cache.
            return Response.status(Response.Status.NOT_FOUND).
                    entity(e.getMessage()).
                    cacheControl(CacheControlProvider.getNoCache()).
                    build();
        }

        if (e instanceof ObjectNotFoundException) {
            log.debug(e.getMessage(), e);
            return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).
                    cacheControl(CacheControlProvider.getNoCache()).
                    build();
        }
        log.error(e.getMessage(), e);
        // The raw exception message becomes the 500 body, with no cache-control header.
        return Response.serverError().entity(e.getMessage()).build();
    }
}
