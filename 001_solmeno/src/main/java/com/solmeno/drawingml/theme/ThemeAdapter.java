/*
 * Converts a JAXB-bound DrawingML office style sheet into the program's Theme model. adapt reads
 * the theme elements and takes scheme ids from extension payloads by searching their DOM trees for
 * a schemeID element. It then builds the color, font and format schemes, plus a connector format
 * scheme unmarshalled from a raw extension element. Colors from JAXB objects and from raw DOM
 * elements both pass through a CtColorSetSource view before becoming ColorSource objects with
 * their transformations attached. Variation style schemes go onto the finished Theme last, and
 * apart from adapt every method is static, sharing only the logger.
 */
package com.solmeno.drawingml.theme;

import com.solmeno.core.color.ColorSource;
import com.solmeno.core.color.SchemeColorSource;
import com.solmeno.core.color.SrgbColorSource;
import com.solmeno.core.color.TransformableColorSource;
import com.solmeno.core.color.transformations.LuminanceModulation;
import com.solmeno.core.color.transformations.SaturationModulation;
import com.solmeno.core.color.transformations.Shade;
import com.solmeno.core.color.transformations.Tint;
import com.solmeno.core.exceptions.NotImplementedException;
import com.solmeno.drawingml.scheme.ColorScheme;
import com.solmeno.drawingml.scheme.FontScheme;
import com.solmeno.drawingml.scheme.FormatScheme;
import com.solmeno.drawingml.scheme.VariationColorScheme;
import com.solmeno.drawingml.scheme.VariationStyleScheme;
import com.solmeno.drawingml.style.FillStyle;
import com.solmeno.drawingml.style.GradientFillStyle;
import com.solmeno.drawingml.style.LineStyle;
import com.solmeno.drawingml.style.NoFillStyle;
import com.solmeno.drawingml.style.SolidFillStyle;
import com.solmeno.drawingml.utility.CtColorSetSource;
import com.solmeno.drawingml.utility.CtColorSetSourceElementAdapter;
import com.solmeno.drawingml.utility.CtColorSetSourceReflectionAdapter;
import com.solmeno.patterns.Adapter;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import org.apache.commons.lang.StringUtils;
import org.openxmlformats.schemas.drawingml._2006.main.CTColorScheme;
import org.openxmlformats.schemas.drawingml._2006.main.CTFontCollection;
import org.openxmlformats.schemas.drawingml._2006.main.CTFontScheme;
import org.openxmlformats.schemas.drawingml._2006.main.CTGradientFillProperties;
import org.openxmlformats.schemas.drawingml._2006.main.CTGradientStop;
import org.openxmlformats.schemas.drawingml._2006.main.CTLineProperties;
import org.openxmlformats.schemas.drawingml._2006.main.CTNoFillProperties;
import org.openxmlformats.schemas.drawingml._2006.main.CTOfficeArtExtension;
import org.openxmlformats.schemas.drawingml._2006.main.CTOfficeArtExtensionList;
import org.openxmlformats.schemas.drawingml._2006.main.CTOfficeStyleSheet;
import org.openxmlformats.schemas.drawingml._2006.main.CTPercentage;
import org.openxmlformats.schemas.drawingml._2006.main.CTPositiveFixedPercentage;
import org.openxmlformats.schemas.drawingml._2006.main.CTSolidColorFillProperties;
import org.openxmlformats.schemas.drawingml._2006.main.CTStyleMatrix;
import org.openxmlformats.schemas.drawingml._2006.main.CTSupplementalFont;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ThemeAdapter implements Adapter<Theme, CTOfficeStyleSheet> {

    private static final Logger logger = LoggerFactory.getLogger(ThemeAdapter.class);

    /**
     * The theme elements are expected to carry an extension list, since it is read directly. Theme
     * and format ids come from the "themeScheme" and "fmtSchemeEx" extensions and are -1 when not
     * found. The one format id is given to both the regular and the connector format scheme.
     */
    public Theme adapt(CTOfficeStyleSheet styleSheet) {
        int themeId = getSchemeId(styleSheet.getThemeElements().getExtLst().getExt(), "themeScheme");
        int formatSchemeId = getSchemeId(styleSheet.getThemeElements().getExtLst().getExt(), "fmtSchemeEx");
        ColorScheme colorScheme = buildColorScheme(styleSheet.getThemeElements().getClrScheme());
        FontScheme fontScheme = buildFontScheme(styleSheet.getThemeElements().getFontScheme());
        FormatScheme formatScheme = buildFormatScheme(styleSheet.getThemeElements().getFmtScheme(), formatSchemeId);
        // The connector scheme has no typed JAXB field here, so its raw DOM element is found among
        // the extensions and unmarshalled into a CTStyleMatrix, letting buildFormatScheme handle
        // it like the regular matrix.
        Element formatConnectorSchemeElement = getSchemeElement(styleSheet.getThemeElements().getExtLst().getExt(), "fmtConnectorScheme");
        CTStyleMatrix formatConnectorSchemeStyleMatrix = buildStyleMatrix(formatConnectorSchemeElement);
        FormatScheme formatConnectorScheme = buildFormatScheme(formatConnectorSchemeStyleMatrix, formatSchemeId);
        Theme theme = new Theme(themeId, colorScheme, fontScheme, formatScheme, formatConnectorScheme);
        // Variation style schemes are added after construction because buildVariationStyleSchemes
        // writes them straight into the Theme instance.
        buildVariationStyleSchemes(theme, styleSheet);
        return theme;
    }
    
    /**
     * Creates a JAXBContext for the DrawingML main package on every call and unmarshals the
     * element as a CTStyleMatrix whatever its element name; a checked JAXBException is rethrown
     * wrapped in a RuntimeException.
     */
    private static CTStyleMatrix buildStyleMatrix(Element rootElement) {
        try {
            JAXBContext context = JAXBContext.newInstance("org.openxmlformats.schemas.drawingml._2006.main");
            return context.createUnmarshaller().unmarshal(rootElement, CTStyleMatrix.class).getValue();
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the first extension payload that is a DOM Element whose local name matches, with the
     * namespace ignored, or null when none matches; payloads that are not Elements are skipped.
     */
    private static Element getSchemeElement(List<CTOfficeArtExtension> extensions, String schemeElementName) {
        for (CTOfficeArtExtension ext : extensions) {
            Object any = ext.getAny();
            if (any instanceof Element) {
                Element element = (Element) any;
                if (schemeElementName.equals(element.getLocalName())) {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * Looks up one named extension and searches only its subtree; returns -1 if the extension is
     * missing or holds no non-negative id.
     */
    private static int getSchemeId(List<CTOfficeArtExtension> extensions, String schemeElementName) {
        Element schemeElement = getSchemeElement(extensions, schemeElementName);
        if (schemeElement != null) {
            int schemeId = getSchemeId(schemeElement);
            if (schemeId >= 0) {
                return schemeId;
            }
        }
        logger.debug("Could not resolve getSchemeId("+schemeElementName+"). Returning -1.");
        return -1;
    }

    /**
     * Unlike the named overload, this takes the first non-negative id found in any Element
     * extension, scanning the list in order.
     */
    private static int getSchemeId(List<CTOfficeArtExtension> extensions) {
        for (CTOfficeArtExtension extension : extensions) {
            if (extension.getAny() instanceof Element) {
                Element element = (Element) extension.getAny();
                int schemeId = getSchemeId(element);
                if (schemeId >= 0) {
                    return schemeId;
                }
            }
        }
        logger.debug("Could not resolve getSchemeId(). Returning -1.");
        return -1;
    }

    /**
     * Depth-first search: a schemeID element with a decimal schemeEnum returns that number, e.g.
     * schemeEnum="12" nested two levels down yields 12. An empty or unparsable attribute falls
     * through to the children, and the first child subtree with a non-negative id wins. A negative
     * schemeEnum is returned as is, and callers treat it like not found.
     */
    private static int getSchemeId(Element element) {
        if ("schemeID".equals(element.getLocalName())) {
            String idString = element.getAttribute("schemeEnum");
            if (!StringUtils.isEmpty(idString)) {
                try {
                    return Integer.parseInt(idString, 10);
                } catch (NumberFormatException ex) {
                    logger.debug("Error in getSchemeId("+element.getLocalName()+"):"+ex.toString());
                }
            }
        }
        // Only Element children are searched, so text and comment nodes are passed over.
        for (int childIndex = 0, childCount = element.getChildNodes().getLength(); childIndex < childCount; childIndex++) {
            Node childNode = element.getChildNodes().item(childIndex);
            if (childNode instanceof Element) {
                int schemeId = getSchemeId((Element) childNode);
                if (schemeId >= 0) {
                    return schemeId;
                }
            }
        }
        logger.debug("Could not resolve getSchemeId("+element.getLocalName()+"). Returning -1.");
        return -1;
    }

    /**
     * A scheme without an extension list has no extensions, so its id falls back to -1.
     */
    private static List<CTOfficeArtExtension> getExtensions(CTOfficeArtExtensionList extensionList) {
        return extensionList == null ? Collections.<CTOfficeArtExtension>emptyList() : extensionList.getExt();
    }

    /**
     * Fills the twelve named color slots, then scans the extensions for a background color and
     * variation color lists. Each extension payload is cast to Element here, so DOM payloads are
     * expected.
     */
    private static ColorScheme buildColorScheme(CTColorScheme inputScheme) {
        List<CTOfficeArtExtension> extensions = getExtensions(inputScheme.getExtLst());
        int schemeId = getSchemeId(extensions);
        ColorScheme outputScheme = new ColorScheme(schemeId);
        outputScheme.setLightColor1(toColorSource(inputScheme.getLt1()));
        outputScheme.setLightColor2(toColorSource(inputScheme.getLt2()));
        outputScheme.setDarkColor1(toColorSource(inputScheme.getDk1()));
        outputScheme.setDarkColor2(toColorSource(inputScheme.getDk2()));
        outputScheme.setAccentColor1(toColorSource(inputScheme.getAccent1()));
        outputScheme.setAccentColor2(toColorSource(inputScheme.getAccent2()));
        outputScheme.setAccentColor3(toColorSource(inputScheme.getAccent3()));
        outputScheme.setAccentColor4(toColorSource(inputScheme.getAccent4()));
        outputScheme.setAccentColor5(toColorSource(inputScheme.getAccent5()));
        outputScheme.setAccentColor6(toColorSource(inputScheme.getAccent6()));
        outputScheme.setHlinkColor(toColorSource(inputScheme.getHlink()));
        outputScheme.setFolHlinkColor(toColorSource(inputScheme.getFolHlink()));
        for (CTOfficeArtExtension extension : extensions) {
            Element element = (Element) extension.getAny();
            if ("bkgnd".equals(element.getLocalName())) {
                outputScheme.setBackgroundColor(toColorSource(element));
            }
            else if ("variationClrSchemeLst".equals(element.getLocalName())) {
                for (int schemeIndex = 0, schemeCount = element.getChildNodes().getLength(); schemeIndex < schemeCount; schemeIndex++) {
                    Node schemeNode = element.getChildNodes().item(schemeIndex);
                    if ("variationClrScheme".equals(schemeNode.getLocalName())) {
                        VariationColorScheme scheme = new VariationColorScheme();
                        int colorCount = schemeNode.getChildNodes().getLength();
                        // The count covers all child nodes, not just elements, and each child is
                        // then cast to Element. The scheme must therefore hold exactly seven color
                        // elements and nothing else, or an IllegalStateException is thrown.
                        if (colorCount != 7) {
                            throw new IllegalStateException();
                        }
                        for (int colorIndex = 0; colorIndex < colorCount; colorIndex++) {
                            Element colorElement = (Element) schemeNode.getChildNodes().item(colorIndex);
                            // Colors are added in document order, so a color's position in the
                            // variation scheme matches its position in the XML.
                            scheme.addColorSource(toColorSource(colorElement));
                        }
                        outputScheme.addVariationColorScheme(scheme);
                    }
                }
            }
        }
        return outputScheme;
    }

    /**
     * Copies the latin, east Asian and complex-script typefaces, which must all be present because
     * they are dereferenced, then adds each supplemental script and typeface pair in document
     * order.
     */
    private static void populateFontSet(CTFontCollection inputFontSet, FontScheme.FontSet outputFontSet) {
        outputFontSet.setLatinTypeface(inputFontSet.getLatin().getTypeface());
        outputFontSet.setEaTypeface(inputFontSet.getEa().getTypeface());
        outputFontSet.setCsTypeface(inputFontSet.getCs().getTypeface());
        for (CTSupplementalFont font : inputFontSet.getFont())
            outputFontSet.addFontScriptTypeface(font.getScript(), font.getTypeface());
    }

    /**
     * The major and minor fonts are written into the font set objects the new FontScheme already
     * holds, so no set objects are created here.
     */
    private static FontScheme buildFontScheme(CTFontScheme inputScheme) {
        List<CTOfficeArtExtension> extensions = getExtensions(inputScheme.getExtLst());
        int schemeId = getSchemeId(extensions);
        FontScheme outputScheme = new FontScheme(schemeId);
        populateFontSet(inputScheme.getMajorFont(), outputScheme.getMajorFontSet());
        populateFontSet(inputScheme.getMinorFont(), outputScheme.getMinorFontSet());
        for (CTOfficeArtExtension extension : extensions) {
            Element element = (Element) extension.getAny();
        }
        return outputScheme;
    }

    /**
     * Chooses the style by the runtime class of the JAXB fill object. Solid fills read their color
     * through the reflection adapter, and gradients map stops, linear angle and tile rectangle.
     * Any other class, such as a pattern fill, becomes a NoFillStyle with a debug message.
     */
    private static FillStyle buildFillStyle(Object fillStyleObject) {
        if (fillStyleObject instanceof CTSolidColorFillProperties) {
            CtColorSetSource colorSetSource = new CtColorSetSourceReflectionAdapter(fillStyleObject);
            SolidFillStyle fillStyle = new SolidFillStyle(ctColorSetSourceToColorSource(colorSetSource));
            return fillStyle;
        }
        else if (fillStyleObject instanceof CTGradientFillProperties) {
            CTGradientFillProperties properties = (CTGradientFillProperties) fillStyleObject;
            GradientFillStyle fillStyle = new GradientFillStyle();
            fillStyle.setFlipMode(properties.getFlip());
            fillStyle.setRotateWithShape(properties.isRotWithShape());
            if (properties.getGsLst() != null) {
                for (CTGradientStop stop : properties.getGsLst().getGs()) {
                    String positionString = stop.getPos();
                    // Positions are thousandths of a percent, so "50000" gives 0.5; a value not
                    // written as a plain integer makes parseInt throw NumberFormatException.
                    double position = Integer.parseInt(positionString, 10) / 100000.0;
                    // The stop object itself is passed on, so the reflection adapter reads the
                    // color child of the stop.
                    fillStyle.addStop(position, toColorSource(stop));
                }
            }
            if (properties.getLin() != null) {
                // The angle is in 60000ths of a degree: 5400000 gives 90 degrees, which is about
                // 1.5708 radians.
                double radians = Math.toRadians(properties.getLin().getAng().intValue() / 60000.0);
                fillStyle.setLinearShadeStyle(radians, properties.getLin().isScaled());
            }
            // Path gradients are only logged, so the style keeps just its stops and any linear
            // settings.
            if (properties.getPath() != null) {
                logger.debug("Custom gradient paths not yet supported.");
            }
            if (properties.getTileRect() != null) {
                // Each edge is 0.0 for the literal "0%", or otherwise an integer in thousandths of
                // a percent, so "-25000" gives -0.25. Any other percent-form string makes parseInt
                // throw NumberFormatException.
                double b = properties.getTileRect().getB().equals("0%") ? 0.0 : Integer.parseInt(properties.getTileRect().getB(), 10) / 100000.0;
                double l = properties.getTileRect().getL().equals("0%") ? 0.0 : Integer.parseInt(properties.getTileRect().getL(), 10) / 100000.0;
                double t = properties.getTileRect().getT().equals("0%") ? 0.0 : Integer.parseInt(properties.getTileRect().getT(), 10) / 100000.0;
                double r = properties.getTileRect().getR().equals("0%") ? 0.0 : Integer.parseInt(properties.getTileRect().getR(), 10) / 100000.0;
                // The rectangle receives its edges in bottom, left, top, right order.
                fillStyle.setTileRectangle(new GradientFillStyle.OffsetRectangle(b, l, t, r));
            }
            return fillStyle;
        }
        else if (fillStyleObject instanceof CTNoFillProperties) {
            return new NoFillStyle();
        }
        else {
            logger.debug("Unsupported fill style class: "+fillStyleObject.getClass().getName());
            return new NoFillStyle();
        }
    }

    /**
     * Background fills, foreground fills and line styles are each appended in the order they
     * appear in the style matrix.
     */
    private static FormatScheme buildFormatScheme(CTStyleMatrix styleMatrix, int schemeId) {
        FormatScheme outputScheme = new FormatScheme(schemeId);
        for (Object fillStyleObject : styleMatrix.getBgFillStyleLst().getEGFillProperties()) {
            outputScheme.addBackgroundFillStyle(buildFillStyle(fillStyleObject));
        }
        for (Object fillStyleObject : styleMatrix.getFillStyleLst().getEGFillProperties()) {
            outputScheme.addForegroundFillStyle(buildFillStyle(fillStyleObject));
        }
        for (CTLineProperties lineProperties : styleMatrix.getLnStyleLst().getLn()) {
            LineStyle lineStyle = new LineStyle();
            // A missing width counts as zero points; 9525 EMUs becomes 0.75 points.
            int widthInEmus = lineProperties.getW() == null ? 0 : lineProperties.getW();
            // 12700 EMUs per point
            lineStyle.setLineWidthInPoints(widthInEmus / 12700.0);
            // The first fill kind present wins. A pattern fill passes through buildFillStyle and
            // becomes a NoFillStyle, and with no fill element at all setFillStyle is never called.
            if (lineProperties.getSolidFill() != null) {
                lineStyle.setFillStyle(buildFillStyle(lineProperties.getSolidFill()));
            } else if (lineProperties.getGradFill() != null) {
                lineStyle.setFillStyle(buildFillStyle(lineProperties.getGradFill()));
            } else if (lineProperties.getPattFill() != null) {
                lineStyle.setFillStyle(buildFillStyle(lineProperties.getPattFill()));
            } else if (lineProperties.getNoFill() != null) {
                lineStyle.setFillStyle(buildFillStyle(lineProperties.getNoFill()));
            }
            // The cap and compound types are mapped through their XML attribute strings by the
            // LineStyle enums.
            lineStyle.setLineCapStyle(LineStyle.LineCapStyle.getStyleFromAttributeValue(lineProperties.getCap().value()));
            lineStyle.setOutlineStyle(LineStyle.OutlineStyle.getStyleFromAttributeValue(lineProperties.getCmpd().value()));
            // A preset dash is mapped by its attribute value, while a custom dash list stops the
            // whole build with NotImplementedException.
            if (lineProperties.getPrstDash() != null) {
                lineStyle.setDashPatternStyle(LineStyle.DashPatternStyle.getStyleFromAttributeValue(lineProperties.getPrstDash().getVal().value()));
            } else if (lineProperties.getCustDash() != null) {
                throw new NotImplementedException();
            }
            outputScheme.addLineStyle(lineStyle);
        }
        return outputScheme;
    }

    /**
     * Each child of a variationStyleSchemeLst extension becomes one VariationStyleScheme, and each
     * of its children becomes one style of four decimal indexes. Children are cast to Element, and
     * a missing or non-numeric index attribute makes parseInt throw NumberFormatException.
     */
    private static void buildVariationStyleSchemes(Theme theme, CTOfficeStyleSheet styleSheet) {
        for (CTOfficeArtExtension extension : styleSheet.getThemeElements().getExtLst().getExt()) {
            if (extension.getAny() instanceof Element) {
                Element schemeListElement = (Element) extension.getAny();
                if ("variationStyleSchemeLst".equals(schemeListElement.getLocalName())) {
                    for (int schemeIndex = 0, schemeCount = schemeListElement.getChildNodes().getLength(); schemeIndex < schemeCount; schemeIndex++) {
                        VariationStyleScheme scheme = new VariationStyleScheme();
                        Element schemeElement = (Element) schemeListElement.getChildNodes().item(schemeIndex);
                        for (int styleIndex = 0, styleCount = schemeElement.getChildNodes().getLength(); styleIndex < styleCount; styleIndex++) {
                            Element styleElement = (Element) schemeElement.getChildNodes().item(styleIndex);
                            int fillIndex = Integer.parseInt(styleElement.getAttribute("fillIdx"), 10);
                            int lineIndex = Integer.parseInt(styleElement.getAttribute("lineIdx"), 10);
                            int effectIndex = Integer.parseInt(styleElement.getAttribute("effectIdx"), 10);
                            int fontIndex = Integer.parseInt(styleElement.getAttribute("fontIdx"), 10);
                            scheme.addStyle(fillIndex, lineIndex, effectIndex, fontIndex);
                        }
                        theme.addVariationStyleScheme(scheme);
                    }
                }
            }
        }
    }

    /**
     * The integer is cast to float and divided as float before widening to double, so the result
     * has float precision; "75000" gives 0.75.
     */
    private static double ctPercentageValueToDouble(String val) {
        return (float) Integer.parseInt(val, 10) / 100000F;
    }

    /**
     * Shade, tint, satMod and lumMod are added as transformations in document order. Any other
     * transform is logged and dropped, which leaves the color without it.
     */
    private static void populateColorTransformations(TransformableColorSource color, List<JAXBElement<?>> jaxbElements) {
        for (JAXBElement<?> element : jaxbElements) {
            String localPartName = element.getName().getLocalPart();
            if ("shade".equals(localPartName)) {
                // Shade and tint values are read as positive fixed percentages, while satMod and
                // lumMod are read as plain percentages, matching their casts.
                color.addTransformation(new Shade(ctPercentageValueToDouble(((CTPositiveFixedPercentage) element.getValue()).getVal())));
            }
            else if ("tint".equals(localPartName)) {
                color.addTransformation(new Tint(ctPercentageValueToDouble(((CTPositiveFixedPercentage) element.getValue()).getVal())));
            }
            else if ("satMod".equals(localPartName)) {
                color.addTransformation(new SaturationModulation(ctPercentageValueToDouble(((CTPercentage) element.getValue()).getVal())));
            }
            else if ("lumMod".equals(localPartName)) {
                color.addTransformation(new LuminanceModulation(ctPercentageValueToDouble(((CTPercentage) element.getValue()).getVal())));
            }
            else {
                logger.debug("Unsupported color transformation type: "+localPartName);
            }
        }
    }

    /**
     * An sRGB color is checked before a scheme color, and the first one found is used with its
     * transforms. A source holding neither, such as a preset or system color, throws
     * NotImplementedException.
     */
    private static ColorSource ctColorSetSourceToColorSource(CtColorSetSource ctColorSetSource) {
        if (ctColorSetSource.getSrgbColor() != null) {
            SrgbColorSource colorSource = new SrgbColorSource(ctColorSetSource.getSrgbColor().getVal());
            populateColorTransformations(colorSource, ctColorSetSource.getSrgbColor().getEGColorTransform());
            return colorSource;
        }
        else if (ctColorSetSource.getSchemeColor() != null) {
            SchemeColorSource colorSource = new SchemeColorSource(ctColorSetSource.getSchemeColor().getVal());
            populateColorTransformations(colorSource, ctColorSetSource.getSchemeColor().getEGColorTransform());
            return colorSource;
        }
        else {
            throw new NotImplementedException();
        }
    }

    /**
     * DOM elements from extensions go through the element adapter. Every other object is treated
     * as a JAXB bean and read through the reflection adapter.
     */
    private static ColorSource toColorSource(Object colorSourceObject) {
        if (colorSourceObject instanceof Element) {
            return ctColorSetSourceToColorSource(new CtColorSetSourceElementAdapter((Element) colorSourceObject));
        }
        else {
            return ctColorSetSourceToColorSource(new CtColorSetSourceReflectionAdapter(colorSourceObject));
        }
    }
}
