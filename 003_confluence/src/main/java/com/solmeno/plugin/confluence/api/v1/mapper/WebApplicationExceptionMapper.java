/*
 * Catch-all mapper for JAX-RS WebApplicationException and any subclass that has no closer mapper.
 * It keeps the status code the exception already carries, replaces its entity with the response
 * DTO, and logs at warn level after the base request log.
 */
package com.solmeno.plugin.confluence.api.v1.mapper;

import com.solmeno.plugin.confluence.api.v1.dto.SolmenoResponse;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
public class WebApplicationExceptionMapper extends AbstractExceptionMapper implements ExceptionMapper<WebApplicationException> {

    private static final Logger logger = LoggerFactory.getLogger(WebApplicationExceptionMapper.class);

    @Override
    public Response toResponse(WebApplicationException e) {
        super.logRequest();
        logger.warn("", e);
  
        // Codes outside the Status enum give null, so 499 yields just the class name, while a
        // plain 404 exception yields "javax.ws.rs.WebApplicationException: Not Found".
        Response.Status status = Response.Status.fromStatusCode(e.getResponse().getStatus());
        String statusMessage =
                (status == null) ?
                        e.getClass().getName() :
                        e.getClass().getName() + ": " + status.toString();

        SolmenoResponse response = new SolmenoResponse(e.getResponse().getStatus(), statusMessage);
        return Response.status(e.getResponse().getStatus()).entity(response).build();
    }
}
