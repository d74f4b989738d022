/*
 * Exposes a GET toggle for the QA flag stored under ConfluencePropertyDAO.KEY_QA_WOOTRIC. Every
 * caller gets the current value back as the text "true" or "false". Only a Confluence
 * administrator can change it, through the state query parameter. For an administrator the value
 * is written back even when state is absent.
 */
package com.solmeno.plugin.confluence.api.v1;

import com.atlassian.annotations.security.XsrfProtectionExcluded;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.solmeno.plugin.confluence.util.ConfluencePropertyDAO;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/qa/instrumentation")
public class QAResources {
  private static final Logger log = LoggerFactory.getLogger(QAResources.class);

  private final PermissionManager permissionManager;
  private final ConfluencePropertyDAO propertyDAO;

  @Inject
  private boolean isAdminUser() {
    ConfluenceUser confluenceUser = AuthenticatedUserThreadLocal.get();
    if (confluenceUser == null) {
      return false;
    } else {
      return permissionManager.isConfluenceAdministrator(confluenceUser);
    }
  }

  @GET
  @Path("/wootric")
  @XsrfProtectionExcluded
  public Response setTestWootric(@QueryParam("state") String state) {
    // Read first so that non-admin callers still receive the current stored value unchanged.
    boolean testWootric = propertyDAO.getBoolean(ConfluencePropertyDAO.KEY_QA_WOOTRIC);
    if (isAdminUser()) {
      if (state != null) {
        // Any value other than exactly "true", including "TRUE", turns the flag off.
        testWootric = state.equals("true");
      }
      propertyDAO.setValue(ConfluencePropertyDAO.KEY_QA_WOOTRIC, testWootric);
    }
    return Response.ok().entity(testWootric + "").build();
  }

  public QAResources(PermissionManager permissionManager, ConfluencePropertyDAO propertyDAO) {
    this.permissionManager = permissionManager;
    this.propertyDAO = propertyDAO;
  }
}
