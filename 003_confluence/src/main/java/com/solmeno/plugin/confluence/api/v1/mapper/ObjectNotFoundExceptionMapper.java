/*
 * Same shape as the authorization mapper but for a missing object: toResponse calls the base
 * mapper's logRequest, logs the exception at debug level, and returns 404 with a body holding 404
 * and the exception's message.
 */
package com.solmeno.plugin.confluence.api.v1.mapper;

import com.solmeno.plugin.confluence.api.v1.dto.SolmenoResponse;
import com.solmeno.plugin.confluence.exception.ObjectNotFoundException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
public class ObjectNotFoundExceptionMapper extends AbstractExceptionMapper implements ExceptionMapper<ObjectNotFoundException> {

    private static final Logger logger = LoggerFactory.getLogger(ObjectNotFoundExceptionMapper.class);

    @Override
    public Response toResponse(ObjectNotFoundException e) {
        super.logRequest();
        logger.debug("", e);
        // The code in the body matches the HTTP status sent.
        SolmenoResponse response = new SolmenoResponse(Response.Status.NOT_FOUND.getStatusCode(), e.getMessage());
        return Response.status(Response.Status.NOT_FOUND).entity(response).build();
    }
}
