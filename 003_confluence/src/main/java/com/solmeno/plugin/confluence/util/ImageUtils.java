/*
 * Resizes raster images to named sizes and re-encodes them as PNG, computes the same target sizes
 * without decoding, flattens transparency onto a colour, extracts image bytes from data URLs,
 * measures raster or SVG images and picks a thumbnail stream for an attachment. scale(InputStream,
 * String) chooses the size and, for some sizes, blurs through blurImage. It then hands off to
 * scale(BufferedImage, ...), which draws into a buffer from getTargetImage and writes it.
 * getDimensions tries the raster reader first and rewinds the same stream for getSvgDimensions.
 * getImageBytes relies on getImageMimeType to choose between raw text and base64 decoding.
 */
package com.solmeno.plugin.confluence.util;

import com.atlassian.confluence.content.render.image.ImageDimensions;
import com.atlassian.confluence.content.render.image.ImageRenderUtils;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.thumbnail.ThumbnailManager;
import com.solmeno.plugin.confluence.diagram.SolmenoAttachmentManager;
import com.solmeno.plugin.confluence.diagram.Image;
import com.solmeno.plugin.confluence.exception.SolmenoConfigurationException;
import com.solmeno.transform.util.mime.MimeType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.svg.SVGDocument;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ImageUtils {

    private final static Logger logger = LoggerFactory.getLogger(ImageUtils.class);
    /**
     * Group 1 is everything after the last ";base64," because the leading .* is greedy, and it
     * must be non-empty. matches() also needs the whole string to start with "data:image".
     */
    private static Pattern BASE64_IMG_PATTERN = Pattern.compile("^data:image.*;base64,(.+)$");

    /**
     * Picks the target size by name, ignoring case, and always encodes the result as PNG. THUMB
     * and GALLERY fit the longer side to 150 or 218 px. PREVIEW caps both sides at 2880. SMALL and
     * MEDIUM take 1/3 and 2/3. LARGE keeps the size. Any other name throws
     * SolmenoConfigurationException.
     */
    public static byte[] scale(InputStream in, String imageSize) throws IOException {
        BufferedImage src = ImageIO.read(in);
        int imageWidth = src.getWidth();
        int imageHeight = src.getHeight();
        logger.debug("imageType=" + src.getType() + " imageWidth=" + imageWidth + " imageHeight=" + imageHeight);
        boolean isScaleImage = true;
        if( "THUMB".equalsIgnoreCase( imageSize )){
            if( imageHeight > imageWidth ){
                //height is max for scaling
                imageWidth = (imageWidth * 150) / imageHeight;
                imageHeight = 150;
            } else {
                //width is max for scaling
                imageHeight = (imageHeight * 150) / imageWidth;
                imageWidth = 150;
            }
            // The 3x3 box blur runs on the full-size source before the resize. GALLERY and SMALL
            // do the same, but MEDIUM and PREVIEW do not.
            src = blurImage(src);
        } else if ( "GALLERY".equalsIgnoreCase( imageSize ) ){
            if( imageHeight > imageWidth ){
                //height is max for scaling
                imageWidth = ( imageWidth * 218 ) / imageHeight;
                imageHeight = 218;
            } else {
                //width is max for scaling
                imageHeight = ( imageHeight * 218 ) / imageWidth;
                imageWidth = 218;
            }
            src = blurImage(src);
        } else if ( "PREVIEW".equalsIgnoreCase( imageSize ) ){
            // Images within 2880 on both sides are written unscaled. Otherwise the longer side
            // becomes 2880, and equal sides take the else branch.
            if( imageWidth <= 2880 && imageHeight <= 2880) {
                isScaleImage = false;
            } else if( imageWidth > imageHeight ) {
                //width is max for scaling
                float ratio = (float) imageHeight/imageWidth;
                imageWidth = 2880;
                imageHeight = Math.round(2880.0F * ratio);
            } else {
                float ratio = (float) imageWidth/imageHeight;
                imageWidth = Math.round(2880.0F * ratio);
                imageHeight = 2880;
            }
        } else if ("SMALL".equalsIgnoreCase( imageSize )){
            //1/3 actual size
            imageHeight /= 3;
            // Truncating division on both sides: 901x601 becomes 300x200.
            imageWidth /= 3;
            src = blurImage(src);
        } else if ("MEDIUM".equalsIgnoreCase( imageSize )){
            //2/3 actual size
            imageHeight = (imageHeight * 2) / 3;
            // Multiplying before dividing: 100x50 becomes 66x33.
            imageWidth = (imageWidth * 2) / 3;
        } else if ("LARGE".equalsIgnoreCase( imageSize )){
            // LARGE skips both the resize and the blur; the decoded image is only re-encoded as
            // PNG below.
            isScaleImage = false;
        } else {
            // A null imageSize fails every equalsIgnoreCase check and ends here too.
            throw new SolmenoConfigurationException("Received an unknown size=" + imageSize );
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if( isScaleImage ) {
            // scale returns false when ImageIO finds no writer for the format, and the caller then
            // gets null instead of bytes.
            if (!scale(src, bos, imageWidth, imageHeight, "PNG")) {
                return null;
            }
        } else {
            ImageIO.write(src, "PNG", bos);
        }
        return bos.toByteArray();
    }

    /**
     * Draws the source stretched to w x h into a buffer of the source's image type and writes it
     * in imageType. The rendering hints are only logged, never changed, so the Graphics2D defaults
     * apply. Returns ImageIO.write's result.
     */
    public static boolean scale(BufferedImage image, OutputStream outputStream, int w, int h, String imageType) throws IOException {
        BufferedImage scaledImg = getTargetImage(image,w,h);
        Graphics2D gScaledImg = scaledImg.createGraphics();
        logger.debug("Scaling image with the following hints:");
        RenderingHints hints = gScaledImg.getRenderingHints();
        for(Object key : hints.keySet()) {
            Object value = hints.get(key);
            logger.debug( key + "=" + value );
        }
        // When drawImage is given a background colour, transparent areas are painted near-white
        // (252,252,252) as the image is drawn. Opaque images are drawn as they are.
        if (image.getColorModel().hasAlpha()) {
            // For images with transparency, paint background with color slightly off-white
            Color lightGrey = new Color(252, 252, 252);
            gScaledImg.drawImage(image, 0, 0, w, h, lightGrey, null);
        }
        else {
            gScaledImg.drawImage(image, 0, 0, w, h, null);
        }
        return ImageIO.write(scaledImg, imageType, outputStream);
    }

    /**
     * Averages each pixel with its 8 neighbours. The weights sum to 1, so overall brightness is
     * kept, and EDGE_NO_OP copies the 1-pixel border unchanged. The result is a new image of the
     * same size and type, and the source is not modified.
     */
    public static BufferedImage blurImage(BufferedImage image) {
        final float ninth = 1f / 9f;
        float[] blurKernel = {
                ninth, ninth, ninth,
                ninth, ninth, ninth,
                ninth, ninth, ninth
        };
        BufferedImageOp op =new ConvolveOp( new Kernel(3, 3, blurKernel), ConvolveOp.EDGE_NO_OP, null );
        BufferedImage blurredImage = getTargetImage(image, image.getWidth(), image.getHeight());
        return op.filter( image, blurredImage );
    }

    private static BufferedImage getTargetImage(BufferedImage image, int w, int h){
        logger.debug("Creating a target image from SRC imageType=" + image.getType() + " imageWidth=" + image.getWidth() + " imageHeight=" + image.getHeight() );
        BufferedImage targetImage;
        // custom image type: build the target from the source color model
        if( image.getType() == 0 ){
            ColorModel dstCM = image.getColorModel();
            // Builds a raster of the new size from the source's own colour model, so the target
            // keeps the source's pixel layout and premultiplied-alpha setting.
            targetImage = new BufferedImage(dstCM, dstCM.createCompatibleWritableRaster(w, h), dstCM.isAlphaPremultiplied(), null);
        } else {
            targetImage = new BufferedImage(w,h,image.getType());
        }
        logger.debug("TARGET imageType=" + targetImage.getType() + " imageWidth=" + targetImage.getWidth() + " imageHeight=" + targetImage.getHeight() );
        return targetImage;
    }

    /**
     * Mirrors the size arithmetic of scale(InputStream, String) without decoding anything, and
     * adds THUMB_ONLINE at 40 px. Any other value, null included, returns the input size
     * unchanged, so no 2880 cap applies here.
     */
    public static Dimension getImageDimensions(int imageWidth, int imageHeight, Image.Size size){
        Dimension dimensions = new Dimension();
        if( Image.Size.THUMB == size ){
            if( imageHeight > imageWidth ){
                //height is max for scaling
                dimensions.width = (imageWidth * 150) / imageHeight;
                dimensions.height = 150;
            } else {
                //width is max for scaling
                dimensions.height = (imageHeight * 150) / imageWidth;
                dimensions.width = 150;
            }
        }
        else if (Image.Size.THUMB_ONLINE == size){
            if( imageHeight > imageWidth ){
                //height is max for scaling
                dimensions.width = (imageWidth * 40) / imageHeight;
                dimensions.height = 40;
            } else {
                //width is max for scaling
                dimensions.height = (imageHeight * 40) / imageWidth;
                dimensions.width = 40;
            }
        }
        else if ( Image.Size.GALLERY == size ){
            if( imageHeight > imageWidth ){
                //height is max for scaling
                dimensions.width = ( imageWidth * 218 ) / imageHeight;
                dimensions.height = 218;
            } else {
                //width is max for scaling
                dimensions.height = ( imageHeight * 218 ) / imageWidth;
                dimensions.width = 218;
            }
        }
        else if ( Image.Size.SMALL == size ){
            //1/3 actual size
            dimensions.width = imageWidth / 3;
            dimensions.height = imageHeight / 3;
        }
        else if ( Image.Size.MEDIUM == size ){
            //2/3 actual size
            dimensions.width = (imageWidth * 2) / 3;
            dimensions.height = (imageHeight * 2) / 3;
        } else {
            dimensions.width = imageWidth;
            dimensions.height = imageHeight;
        }
        // Clamps each side to at least 1 px: a 1000x2 THUMB gives height 2*150/1000 = 0, which
        // becomes 1.
        if(dimensions.width < 1){
            dimensions.width = 1;
        }
        if(dimensions.height < 1){
            dimensions.height = 1;
        }
        return dimensions;
    }

    /**
     * Fills an opaque RGB canvas with fillColor first and then draws the image over it. Partly
     * transparent pixels therefore blend with the colour, and the alpha channel is dropped.
     */
    public static BufferedImage fillTransparentPixels( BufferedImage image, Color fillColor ){
        logger.debug("Image is transparent...");
        int w = image.getWidth();
        int h = image.getHeight();
        BufferedImage image2 = new BufferedImage(w,h,BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image2.createGraphics();
        g.setColor(fillColor);
        g.fillRect(0, 0, w, h);
        g.drawRenderedImage(image, null);
        g.dispose();
        return image2;
    }

    /**
     * Returns an empty array for null or empty input, and for a raster URL that does not match the
     * base64 pattern. Any string getImageMimeType does not class as JPEG or PNG comes back whole,
     * as bytes in the platform default charset. JPEG and PNG URLs yield the base64-decoded
     * payload.
     */
    public static byte[] getImageBytes(String imageDataUrl) {
        logger.debug("attempting to decode png image from image data url");
        if(StringUtils.isEmpty(imageDataUrl)) {
            logger.warn("image data url is empty");
            return new byte[0];
        }

        MimeType type = getImageMimeType(imageDataUrl);
        if (type == MimeType.IMAGE_SVG) {
            return imageDataUrl.getBytes();
        }

        Matcher pngMatcher = BASE64_IMG_PATTERN.matcher(imageDataUrl);
        if(!pngMatcher.matches()) {
            logger.error("image data url format is incorrect");
            return new byte[0];
        }

        String png = pngMatcher.group(1);
        logger.debug("Solmeno diagram preview image:"+png);

        return Base64.decodeBase64(png.getBytes());
    }

    /**
     * Parses the whole stream into an SVG DOM with Batik and reads the root element's width and
     * height base values in user units. Each value is rounded, so 100.4 gives 100 and 100.5 gives
     * 101.
     */
    public static ImageDimensions getSvgDimensions(InputStream svgInputStream) throws IOException {
        String parser = XMLResourceDescriptor.getXMLParserClassName();
        SAXSVGDocumentFactory svgFactory = new SAXSVGDocumentFactory(parser) {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
                InputSource source = super.resolveEntity(publicId, systemId);
                // An entity that the parent factory does not resolve is read as empty text, so the
                // parser does not open its system id.
                return (source != null) ? source : new InputSource(new StringReader(""));
            }
        };
        SVGDocument svgDocument = svgFactory.createSVGDocument("dimsSvg", svgInputStream);

        float width = svgDocument.getRootElement().getWidth().getBaseVal().getValue();
        float height = svgDocument.getRootElement().getHeight().getBaseVal().getValue();

        ImageDimensions dims = new ImageDimensions(Math.round(width), Math.round(height));
        return dims;
    }

    public static ImageDimensions getDimensions(InputStream inputStream) throws IOException  {

            BufferedInputStream bis = new BufferedInputStream(inputStream);
            // Marking before the first read lets reset() rewind for the SVG attempt. If the raster
            // reader consumed more than this limit, reset throws IOException instead.
            bis.mark(1024 * 1024 * 16); // Let's allow up to 16MiB images

            ImageDimensions dims;
            try {
                // Raster formats are tried first. An IOException here switches to SVG parsing on
                // the rewound stream.
                dims = ImageRenderUtils.dimensionsForImage(bis);
            } catch (IOException e) {
                bis.reset();
                dims = getSvgDimensions(bis);
                return dims;
            } finally {
                // Closes bis, and with it the caller's stream, on every path, including the early
                // return from the catch and a failing SVG parse.
                bis.close();
            }
            return dims;
    }

    /**
     * Only the data:image/jpeg and data:image/png prefixes count as raster, and both map to
     * IMAGE_PNG. Every other string, even one that is not a data URL, is treated as SVG, and a
     * null argument throws NullPointerException.
     */
    public static MimeType getImageMimeType(String dataUrl) {
        return (dataUrl.startsWith("data:image/jpeg") || dataUrl.startsWith("data:image/png"))? MimeType.IMAGE_PNG : MimeType.IMAGE_SVG;
    }

    /**
     * SVG attachments, matched by exact media-type string, return the original attachment data.
     * All other types get the thumbnail manager's stream.
     */
    public static InputStream getThumbnail(ThumbnailManager thumbnailManager, SolmenoAttachmentManager attachmentManager, Attachment image) throws FileNotFoundException {
        if(image.getMediaType().equals(MimeType.IMAGE_SVG.getContentType()))
        {
            return attachmentManager.getAttachmentDataOldWay(image);
        }
        else
        {
            thumbnailManager.getThumbnail(image);
            InputStream thumbnailData = thumbnailManager.getThumbnailData(image);
            return thumbnailData;
        }
    }
}
