/*
 * REST endpoints under /spaces for listing spaces the current user may edit, and for bulk creation
 * of random test spaces and pages. query loads every global space the user holds EDITSPACE on and
 * filters that list in place with a stateful counting predicate that applies the search term and
 * paging. It returns JSON holding the unfiltered total. The legacy route returns the personal
 * space plus a ranged slice of editable spaces as a CategoryResponse. Every endpoint first calls
 * checkAnonymous from the base class.
 */
package com.solmeno.plugin.confluence.api.v1;

import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.core.ListBuilder;
import com.atlassian.confluence.license.exception.LicenseException;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.spaces.SpaceType;
import com.atlassian.confluence.spaces.SpacesQuery;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.user.User;
import com.solmeno.plugin.confluence.api.v1.dto.CategoryResponse;
import com.solmeno.plugin.confluence.diagram.SolmenoPageManager;
import com.solmeno.plugin.confluence.exception.SolmenoAuthorizationException;
import com.solmeno.plugin.confluence.exception.ObjectNotFoundException;
import com.solmeno.plugin.confluence.user.UserManager;
import com.solmeno.plugin.confluence.util.CacheControlProvider;
import com.solmeno.plugin.confluence.util.FormatHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.inject.Inject;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AnonymousSiteAccess
@Path("/spaces")
public class SpaceResource extends AbstractResource {
  private static final Logger log = LoggerFactory.getLogger(SpaceResource.class);

  private final SpaceManager spaceManager;
  private final SolmenoPageManager solmenoPageManager;

  @Inject
  public SpaceResource(SpacePermissionManager spacePermissionManager,
                       SpaceManager spaceManager,
                       SolmenoPageManager solmenoPageManager,
                       FormatHelper formatHelper,
                       UserManager userManager) {
    super(spacePermissionManager, formatHelper, userManager);
    this.spaceManager = spaceManager;
    this.solmenoPageManager = solmenoPageManager;
  }

  /**
   * Stateful predicate meant for a single filter pass: index counts the matching spaces seen so
   * far, so an instance must not be reused, and spaces must be evaluated in list order.
   */
  private static class CountingSpaceFilterPredicate implements Predicate {

    private final String searchTerm;
    private final int start;
    private final int limit;
    private int index = 0;

    public CountingSpaceFilterPredicate(String searchTerm, int start, int limit) {
      this.searchTerm = searchTerm;
      this.start = start;
      this.limit = limit;
    }

    @Override
    public boolean evaluate(Object o) {
      // Once limit matches past start have been kept, every later space is rejected without
      // testing the term.
      if (index - start >= limit) {
        return false;
      }
      Space space = (Space)o;
      boolean matches = true;
      if (!StringUtils.isEmpty(searchTerm)) {
        String searchTermLowerCased = searchTerm.toLowerCase();
        matches = space.getName().toLowerCase().contains(searchTermLowerCased) ||
                  space.getKey().toLowerCase().contains(searchTermLowerCased);
      }
      // Only matches advance the counter, so start and limit count matching spaces, not raw list
      // positions.
      if (matches) {
        index++;
      }
      // Example with start 2, limit 3 and matching spaces A to F: A and B raise index to 1 and 2
      // and are skipped, C, D and E raise it to 5 and are kept, and F is rejected because 5 - 2 >=
      // 3.
      if (index <= start) {
        return false; //skip past previous pages
      }
      // With an empty term, matches stays true, so both returns give the same answer.
      if (StringUtils.isEmpty(searchTerm)) {
        return true;
      }
      return matches;
    }
  }

  @GET
  @Produces({MediaType.APPLICATION_JSON})
  public Response query(@QueryParam("searchTerm") String searchTerm,
                        @QueryParam("start") Integer startIndex,
                        @QueryParam("limit") Integer maxCount,
                        @QueryParam("page") @DefaultValue("1") Integer page) {
    checkAnonymous();
    try {
      ConfluenceUser confluenceUser = AuthenticatedUserThreadLocal.get();
      List<Space> spaces = spaceManager.getAllSpaces(
          SpacesQuery.newQuery().withSpaceType(SpaceType.GLOBAL).forUser(confluenceUser).withPermission("EDITSPACE").build()
      );
      // Taken before filtering, so totalCount counts all editable global spaces regardless of
      // searchTerm or paging.
      int totalCount = spaces.size();
      int limit = maxCount == null ? 0 : maxCount;
      // page scales the limit, not the start: limit 10 with page 3 becomes 30, so the result
      // covers pages one to three together from start. Without a limit parameter, page is ignored
      // and the cap is Integer.MAX_VALUE.
      if (page > 1) {
        limit = limit * page;
      }
      // CollectionUtils.filter removes rejected spaces from the list itself, so afterward spaces
      // holds only the kept entries.
      CollectionUtils.filter(spaces,
              new CountingSpaceFilterPredicate(searchTerm,
                  startIndex == null ? 0 : startIndex,
                  maxCount == null ? Integer.MAX_VALUE : limit
              )
      );
      JSONArray spacesJson = new JSONArray();
      JSONObject spacesJsonWithCount = new JSONObject();
      spacesJsonWithCount.put("totalCount", totalCount);
      for (Space space : spaces) {
        JSONObject spaceJson = new JSONObject();
        spaceJson.put("key", space.getKey());
        spaceJson.put("name", space.getName());
        spacesJson.put(spaceJson);
      }
      spacesJsonWithCount.put("spaces", spacesJson);
      // no-cache keeps clients from reusing a result that depends on the user's permissions.
      return Response.ok().entity(spacesJsonWithCount.toString()).cacheControl(CacheControlProvider.getNoCache()).build();
    } catch (ObjectNotFoundException e) {
      // An ObjectNotFoundException maps to 404; any other exception is logged and maps to 500.
      return Response.status(Response.Status.NOT_FOUND).build();
    } catch (Exception e) {
      log.error(e.getMessage(), e);
      return Response.serverError().build();
    }
  }

  @GET
  @Path("/legacy")
  @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
  public Response getLegacySpacesByUser() {
    checkAnonymous();
    List<Space> requestedSpaces = getSpaces();
    CategoryResponse categoryResponse = new CategoryResponse();
    for (Space space : requestedSpaces) {
      categoryResponse.add(space);
    }
    log.debug("Mapped spaces to categories for {} spaces", categoryResponse.getCategoryList().size());
    return Response.ok().entity(categoryResponse).cacheControl(CacheControlProvider.getNoCache()).build();
  }
  
  private List<Space> getSpaces() {
    log.debug("Getting spaces...");
    SpacesQuery spacesQuery = SpacesQuery.newQuery()
        .forUser(AuthenticatedUserThreadLocal.get())
        .withSpaceType(SpaceType.GLOBAL)
        .withPermission("EDITSPACE")
        .build();
    List<Space> requestedSpaces = new ArrayList<Space>();
    // The personal space is listed first and added separately, because the query below is
    // restricted to SpaceType.GLOBAL and would not return it.
    Space personalSpace = spaceManager.getPersonalSpace(AuthenticatedUserThreadLocal.get());
    if (personalSpace != null) {
      log.debug("User has a personal space");
      requestedSpaces.add(personalSpace);
    }
    ListBuilder<Space> allSpaces = spaceManager.getSpaces(spacesQuery);
    // The max-result request parameter must parse as an integer; getRange(0, n) takes that many
    // editable global spaces to append after the personal space.
    requestedSpaces.addAll(allSpaces.getRange(0, Integer.parseInt(servletRequest.getParameter("max-result"))));
    log.debug("User allowed access to {} spaces", Integer.parseInt(servletRequest.getParameter("max-result")));
    return requestedSpaces;
  }

  /**
   * Shared generator for segment counts and lengths; RandomStringUtils draws the letters itself.
   */
  static Random rng = new Random();

  private static String buildRandomName() {
    String name = "";
    // One to four segments, each one to ten letters, joined by single spaces, for example "Qwx
    // Abcdef".
    int nameSegmentCount = rng.nextInt(4) + 1;
    for(int nameSegmentIndex = 0; nameSegmentIndex < nameSegmentCount; nameSegmentIndex++) {
      if (nameSegmentIndex > 0) {
        name += " ";
      }
      name += RandomStringUtils.randomAlphabetic(rng.nextInt(10) + 1);
    }
    return name;
  }

  @GET
  @Path("/createrandom/{spaceCount}/{pageCountPerSpace}")
  public Response createRandomData(@PathParam("spaceCount") long spaceCount,
                                   @PathParam("pageCountPerSpace")long pageCountPerSpace) {
    checkAnonymous();
    try {
      User user = AuthenticatedUserThreadLocal.get();
      // Both anonymous callers and users without CREATESPACE get 403 before anything is created.
      if (user == null || !spacePermissionManager.hasPermission("CREATESPACE", null, user)) {
        return Response.status(Response.Status.FORBIDDEN).build();
      }
      for(int spaceIndex = 0; spaceIndex < spaceCount; spaceIndex++) {
        // Each space gets a six-letter random key, and its description repeats key and name, for
        // example "AbCdEf - Qwx Abc".
        String key = RandomStringUtils.randomAlphabetic(6);
        String name = buildRandomName();
        String description = key + " - " + name;
        Space space = spaceManager.createSpace(key, name, description, user);
        for(int pageIndex = 0; pageIndex < pageCountPerSpace; pageIndex++) {
          Page page = new Page();
          page.setTitle(buildRandomName());
          page.setSpace(space);
          // Each page is linked both ways, as a child on the home page and with the home page as
          // its parent, before it is saved.
          space.getHomePage().addChild(page);
          page.setParentPage(space.getHomePage());
          solmenoPageManager.saveContentEntityOldWay(page, DefaultSaveContext.DEFAULT);
        }
      }
      return Response.status(Response.Status.OK).build();
    } catch (LicenseException e) {
      return Response.status(402).entity(e.getMessage()).build();
    } catch (SolmenoAuthorizationException e) {
      return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();
    }
  }
}
