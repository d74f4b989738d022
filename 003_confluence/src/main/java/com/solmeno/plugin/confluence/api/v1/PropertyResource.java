/*
 * Serves one stored plugin property over REST as JSON. A GET on /properties/{id} looks the key up
 * through the injected property DAO and returns the value cast to Boolean.
 */
package com.solmeno.plugin.confluence.api.v1;

import com.atlassian.confluence.security.SpacePermissionManager;
import com.solmeno.plugin.confluence.user.UserManager;
import com.solmeno.plugin.confluence.util.ConfluencePropertyDAO;
import com.solmeno.plugin.confluence.util.FormatHelper;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives clients read access to stored plugin properties.
 */
@Path("/properties")
public class PropertyResource extends AbstractResource {
  private static final Logger log = LoggerFactory.getLogger(PropertyResource.class);

  private final ConfluencePropertyDAO propertyDAO;

  @Inject
  public PropertyResource(SpacePermissionManager spacePermissionManager,
                          FormatHelper formatHelper,
                          ConfluencePropertyDAO propertyDAO,
                          UserManager userManager) {
    // Permission, formatting and user services go to the shared base class; only the property DAO
    // is kept here.
    super(spacePermissionManager, formatHelper, userManager);
    this.propertyDAO = propertyDAO;
  }

  @GET
  @Path("/{id}")
  @Produces(MediaType.APPLICATION_JSON)
  public Boolean getBooleanProperty(@PathParam("id") String id, @QueryParam("type") String type) {
    // The stored Object is cast to Boolean, so a key holding another type fails with
    // ClassCastException, while a null value passes the cast and is returned as is; the type query
    // parameter is never read.
    Boolean value = (Boolean) propertyDAO.getValue(id);
    log.debug("key = {} value = {}", id, value);
    return value;
  }

}
