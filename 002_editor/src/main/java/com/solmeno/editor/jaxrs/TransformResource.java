/*
 * Exposes the transformer service over JAX-RS. A JSON document, read from a file under
 * src/main/webapp/gon or posted as the request body, is run through a JSON-to-JSON transform; a
 * posted document can also be turned into an HTML image map. All handlers share one static
 * StandardTransformerService. Failures are reported differently per endpoint: some end in a 500,
 * others in an OK response with no body.
 */
package com.solmeno.editor.jaxrs;

import com.solmeno.transform.StandardTransformerService;
import com.solmeno.transform.TransformerOptions;
import com.solmeno.transform.TransformerService;
import com.solmeno.transform.util.mime.MimeType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/transform")
public class TransformResource {
    private static final Logger logger = LoggerFactory.getLogger(TransformResource.class);
    /**
     * One instance is shared by every request and every resource instance.
     */
    private static TransformerService transformerInstance = new StandardTransformerService();
    public static final String WEB_APP = "src/main/webapp";

    @GET
    @Path("/file")
    @Produces(MediaType.TEXT_HTML)
    public Response transformFile(@QueryParam("file") String fileStr) {
        String gon = null;
        try {
            File baseDir = new File(WEB_APP + "/gon/");
            File f = new File(WEB_APP + "/gon/" + fileStr);
            // only files inside the gon directory may be read
            if (!f.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)) {
                throw new FileNotFoundException(fileStr);
            }
            byte[] ba = FileUtils.readFileToByteArray(f);
            gon = transformImpl(ba);
        } catch (FileNotFoundException fnfe) {
          // A missing or rejected file is logged and falls through to an OK response with a null
          // entity; any other error gives a 500.
          logger.error("{}", fnfe);
        } catch (Exception e) {
          logger.error("{}", e);
          return Response.status(500).build();
        }
        return Response.ok().entity(gon).build();
    }

    @POST
    @Path("/content")
    @Produces(MediaType.TEXT_HTML)
    public Response transformContent(String content) {
        String gon = null;
        try {
            // getBytes uses the platform default charset, and a failure is returned as a 500
            // without logging.
            gon = transformImpl(content.getBytes());
        } catch (Exception e) {
            return Response.status(500).build();
        }
        return Response.ok().entity(gon).build();
    }
    
    @POST
    @Path("/imagemap")
    @Produces(MediaType.APPLICATION_XML)
    public Response getDiagramImageMap(String solmenoFile) {
    	String imageMap = null;
    	if (null != solmenoFile) {
    		InputStream inputStream = null;
    		try {
    			inputStream = new ByteArrayInputStream(solmenoFile.getBytes("UTF-8"));
    			ByteArrayOutputStream baos = new ByteArrayOutputStream();
    			TransformerOptions transformerOptions = new TransformerOptions();
    			transformerOptions.setProperty("map-name", "solmeno-dev-imagemap");
    			transformerOptions.setProperty("map-scale", 1.0f);
    			transformerInstance.transform(inputStream, MimeType.SOLMENO_JSON, baos, MimeType.TEXT_HTML_MAP, transformerOptions);
    			imageMap = baos.toString("UTF-8");
    		} catch(Exception exception) {
    			exception.printStackTrace();
    			imageMap = null;
    		} finally {
    			IOUtils.closeQuietly(inputStream);
    		}
    	}
    	// A null body and a failed transform both yield 200 with no entity; these headers stop
    	// clients from caching either result.
    	return Response.ok()
    			.entity(imageMap)
        		.header("Cache-Control", "no-cache,no-store,must-revalidate")
        		.header("Pragma", "no-cache")
        		.header("Expires", 0)
        		.build();
    }

    /**
     * Runs the shared transform from SOLMENO_JSON to SOLMENO_JSON with image auto-loading and
     * exception logging turned off, and returns the output decoded with the platform default
     * charset.
     */
    private String transformImpl(byte[] data) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        TransformerOptions options = new TransformerOptions();
        options.setProperty("autoLoadImage", false);
        options.setProperty("logExceptions", false);
        transformerInstance.transform(new ByteArrayInputStream(data), MimeType.SOLMENO_JSON, outputStream,
              MimeType.SOLMENO_JSON, options);
        return outputStream.toString();
    }
}
