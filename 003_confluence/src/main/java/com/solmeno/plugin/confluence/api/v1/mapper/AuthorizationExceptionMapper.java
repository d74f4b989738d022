/*
 * Maps an authorization failure thrown by REST resources to HTTP 401. JAX-RS finds this mapper
 * through @Provider and calls toResponse, which runs the base mapper's request logging, logs the
 * exception at debug level and wraps its message in the response DTO.
 */
package com.solmeno.plugin.confluence.api.v1.mapper;

import com.solmeno.plugin.confluence.api.v1.dto.SolmenoResponse;
import com.solmeno.plugin.confluence.exception.SolmenoAuthorizationException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns a SolmenoAuthorizationException into a 401 response whose body repeats the status code with
 * the exception message.
 */
@Provider
public class AuthorizationExceptionMapper extends AbstractExceptionMapper implements ExceptionMapper<SolmenoAuthorizationException> {

    private static final Logger logger = LoggerFactory.getLogger(AuthorizationExceptionMapper.class);

    @Override
    public Response toResponse(SolmenoAuthorizationException e) {
        super.logRequest();
        // An empty message with the throwable logs only its stack trace, and only at debug level.
        logger.debug("", e);
        SolmenoResponse response = new SolmenoResponse(Response.Status.UNAUTHORIZED.getStatusCode(), e.getMessage());
        return Response.status(Response.Status.UNAUTHORIZED).entity(response).build();
    }
}
