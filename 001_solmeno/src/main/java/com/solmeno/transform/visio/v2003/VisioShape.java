/*
 * Gathers the cell sections, text, character, paragraph and field rows, geometry, layers and
 * candidate names of one shape or master into a single mutable object. Both constructors pass the
 * property list through init, which routes each section to an add method. Each add skips null or
 * deleted sections, and for indexed rows keeps the first entry seen per IX. mergeShape then folds
 * in another shape: geometry is appended per IX, while text, foreign data and existing indexed
 * rows of this instance are kept. getDrawCommands flattens the geometry once and caches the
 * result.
 */
package com.solmeno.transform.visio.v2003;

import com.solmeno.transform.diagram.BoundingBox;
import com.solmeno.transform.diagram.Point;
import com.microsoft.schemas.visio._2003.core.ActType;
import com.microsoft.schemas.visio._2003.core.CharType;
import com.microsoft.schemas.visio._2003.core.CheckedType;
import com.microsoft.schemas.visio._2003.core.DisplayModeType;
import com.microsoft.schemas.visio._2003.core.FieldType;
import com.microsoft.schemas.visio._2003.core.FillType;
import com.microsoft.schemas.visio._2003.core.ForeignDataType;
import com.microsoft.schemas.visio._2003.core.GeomType;
import com.microsoft.schemas.visio._2003.core.GroupType;
import com.microsoft.schemas.visio._2003.core.HeightType;
import com.microsoft.schemas.visio._2003.core.HideTextType;
import com.microsoft.schemas.visio._2003.core.IndexedRowType;
import com.microsoft.schemas.visio._2003.core.LayerMemType;
import com.microsoft.schemas.visio._2003.core.LineType;
import com.microsoft.schemas.visio._2003.core.MasterType;
import com.microsoft.schemas.visio._2003.core.MenuType;
import com.microsoft.schemas.visio._2003.core.MiscType;
import com.microsoft.schemas.visio._2003.core.NoFillType;
import com.microsoft.schemas.visio._2003.core.NoLineType;
import com.microsoft.schemas.visio._2003.core.NoShowType;
import com.microsoft.schemas.visio._2003.core.NoSnapType;
import com.microsoft.schemas.visio._2003.core.ParaType;
import com.microsoft.schemas.visio._2003.core.ShapeType;
import com.microsoft.schemas.visio._2003.core.ShapesType;
import com.microsoft.schemas.visio._2003.core.TextBlockType;
import com.microsoft.schemas.visio._2003.core.TextType;
import com.microsoft.schemas.visio._2003.core.TextXFormType;
import com.microsoft.schemas.visio._2003.core.WidthType;
import com.microsoft.schemas.visio._2003.core.XFormType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisioShape {

  /**
   * Parsed by name from the shape's Type attribute; any value that does not match falls back to
   * unknown.
   */
  public enum Type {
    Shape, Group, Guide, Foreign, unknown
  }

  private final Cells transform = new Cells();
  private final Cells textTransform = new Cells();
  private final Cells lineStyle = new Cells();
  private final Cells fillStyle = new Cells();
  private final Cells textBlockStyle = new Cells();
  private final Cells misc = new Cells();
  private TextType text;
  private ForeignDataType foreignData;
  private final Map<BigInteger, CharType> textStyles = new HashMap<BigInteger, CharType>();
  private final Map<BigInteger, ParaType> paragraphStyles = new HashMap<BigInteger, ParaType>();
  private final Map<BigInteger, FieldType> fields = new HashMap<BigInteger, FieldType>();
  /**
   * Geometry sections keyed by IX. Each list starts with this shape's own section, and mergeShape
   * appends sections from other shapes after it.
   */
  private Map<BigInteger, List<GeomType>> geometries = new HashMap<BigInteger, List<GeomType>>();
  /**
   * Stays -1 unless a ShapeType is read, for example for a master that holds no shape.
   */
  private int id = -1;
  private Type type = Type.unknown;
  private final List<String> possibleNames = new ArrayList<String>();

  private ShapeType shapeType = null;

  private ShapesType masterShapes = null;

  private String baseId = null;

  /**
   * Filled on the first getDrawCommands call and returned unchanged afterwards.
   */
  private List<Object> drawCommands = null;

  private BigInteger textStyleId;
  private BigInteger fillStyleId;
  private BigInteger lineStyleId;

  /**
   * Set from the group DisplayMode cell: 0 gives noShow, 1 gives first, 2 gives last. Any other
   * value or a missing cell leaves normal.
   */
  private enum DrawMode {
    normal, first, last, noShow
  }

  private DrawMode drawMode = DrawMode.normal;


  public VisioShape() {}

  /**
   * The baseId is inserted first in possibleNames, ahead of the master's own names. Only the first
   * shape of the master's Shapes is read. When the master holds no shape, only its names are
   * recorded.
   */
  public VisioShape(MasterType masterType) {
    baseId = masterType.getBaseID();
    possibleNames.add(0, baseId);
    addNames(masterType.getNameU(), masterType.getName());
    Objects masterProperties = new Objects(masterType.getPageSheetOrShapesOrIcon());
    masterShapes = masterProperties.getObject(ShapesType.class);
    if(masterShapes.getShape().size() > 1) {
      init(masterShapes.getShape().get(0));
    }

    //In some cases, masters don't have shapes
    if(masterShapes.getShape().size() == 1) {
      init(masterShapes.getShape().get(0));
    }
  }

  public VisioShape(ShapeType shapeType) {
    init(shapeType);
    textStyleId = shapeType.getTextStyle();
    fillStyleId = shapeType.getFillStyle();
    lineStyleId = shapeType.getLineStyle();
  }

  private void init(Objects properties) {
    add(properties.getObject(XFormType.class));
    add(properties.getObject(TextXFormType.class));
    add(properties.getObject(LineType.class));
    add(properties.getObject(FillType.class));
    add(properties.getObject(TextBlockType.class));
    add(properties.getObject(MiscType.class));
    text = properties.getObject(TextType.class);
    foreignData = properties.getObject(ForeignDataType.class);
    LayerMemType layerMemType = properties.getObject(LayerMemType.class);
    // A Del value of 1 marks a section deleted. Layer ids come from the first LayerMember entry, a
    // semicolon-separated list; empty pieces are dropped, so "1;;3;" yields "1" and "3".
    if (layerMemType != null && isNotDeleted(layerMemType.getDel())  && layerMemType.getLayerMember().size() > 0) {
      String layerValue = layerMemType.getLayerMember().get(0).getValue();
      for (String value : layerValue.split(";")) {
        if (value.length() > 0)
          layerIds.add(value);
      }
    }
    for (CharType charType : properties.getList(CharType.class)){
      add(charType);
    }
    for (ParaType paraType : properties.getList(ParaType.class)){
      add(paraType);
    }
    for (FieldType fieldType : properties.getList(FieldType.class)){
      add(fieldType);
    }
    // Within one shape each IX gets a fresh single-entry list, so a repeated IX replaces the
    // earlier section.
    for (GeomType geomType : properties.getList(GeomType.class)){
      List<GeomType> geomTypes = new ArrayList<GeomType>();
      geomTypes.add(geomType);
      geometries.put(geomType.getIX(), geomTypes);
    }
    // Only actions whose Checked cell is true contribute. Their Menu text, with '&' removed,
    // becomes another candidate name; for example, "&Round" becomes "Round".
    for (ActType action : properties.getList(ActType.class)) {
      Cells cells = new Cells(action.getMenuOrActionOrChecked());
      if (cells.getBoolean(CheckedType.class, false)) {
        String menu = cells.getString(MenuType.class);
        //remove artifacts of "&"
        menu = menu.replace("&", "");
        possibleNames.add(menu);
      }
    }
    GroupType groupType = properties.getObject(GroupType.class);
    if (groupType != null) {
      Cells groupData = new Cells(groupType.getSelectModeOrDisplayModeOrIsDropTarget());
      // When the cell is missing, the default -1 matches no case, so drawMode stays unchanged.
      switch (groupData.getInteger(DisplayModeType.class, -1)) {
        case 0 : drawMode = DrawMode.noShow; break;
        case 1 : drawMode = DrawMode.first; break;
        case 2 : drawMode = DrawMode.last; break;
      }
    }
  }

  private void init(ShapeType shapeType) {
    this.shapeType = shapeType;
    Objects shapeProperties = new Objects(shapeType.getTextOrXFormOrLine());
    id = shapeType.getID().intValue();
    // Enum.valueOf is case-sensitive and throws on null or unknown names; both cases fall back to
    // unknown.
    try {
      type = Type.valueOf(shapeType.getType());
    } catch (Exception e) {
      type = Type.unknown;
    }
    addNames(shapeType.getNameU(), shapeType.getName());
    init(shapeProperties);
    textStyleId = shapeType.getTextStyle();
    fillStyleId = shapeType.getFillStyle();
    lineStyleId = shapeType.getLineStyle();
  }

  /**
   * Adds nameU and its form cut at the first dot. name and its cut form are added only when they
   * differ from those. For example, nameU "Box.12" with name "Kasten.12" adds Box.12, Box,
   * Kasten.12 and Kasten. If nameU is null, nothing is added even when name is set.
   */
  public void addNames(String nameU, String name) {
    if (nameU != null) {
      possibleNames.add(nameU);
      String trimmedNameU = getName(nameU);
      possibleNames.add(trimmedNameU);
      //also keep the names with their decimal suffixes stripped off

      if (name != null) {
        if (!name.equals(nameU)) {
          possibleNames.add(name);
          name = getName(name);
          if (!name.equals(trimmedNameU)) {
            possibleNames.add(name);
          }
        }
      }
    }
  }

  /**
   * Cuts at the first dot, so "A.b.3" becomes "A"; a name without a dot is returned as is.
   */
  private String getName(String name) {
    int i = name.indexOf(".");
    if(i != -1) return name.substring(0, i);
    return name;
  }

  private boolean isNotDeleted(BigInteger integer) {
    // return true if "Del" is null OR "Del" is !=1
    return (integer == null || integer.intValue() != 1);
  }

  /**
   * Iterates the HashMap, so the sections appear in hash order rather than IX order. Each section
   * contributes its own four leading flag slots.
   */
  public List<Object> getDrawCommands() {

    if (drawCommands == null) {
      drawCommands = new ArrayList<Object>();
      for (List<GeomType> geomTypes : geometries.values()) {
        drawCommands.addAll(convertToDrawingCommands(geomTypes));
      }
    }
    return drawCommands;
  }

  /**
   * The first four slots hold the NoLine, NoFill, NoShow and NoSnap rows, with null meaning unset.
   * The list is walked from last to first, so rows from later-merged sections are placed first and
   * are then overwritten by earlier ones; the shape's own section decides last. Indexed rows keep
   * one slot per IX, in the order that IX was first met. For example, a master row with IX 2 takes
   * slot 4, and the own row with IX 2 then replaces it. A deleted row nulls its slot.
   */
  private List<Object> convertToDrawingCommands(List<GeomType> geomTypes) {
    Map<BigInteger, Integer> indexMap = new HashMap<BigInteger, Integer>();
    List<Object> commands = new ArrayList<Object>();
    int noLineIndex = 0;
    int noFillIndex = 1;
    int noShowIndex = 2;
    int noSnapIndex = 3;
    commands.add(null);
    commands.add(null);
    commands.add(null);
    commands.add(null);
    for (int i = geomTypes.size() - 1 ; i >= 0; i--) {
      GeomType geomType = geomTypes.get(i);
      if (isNotDeleted(geomType.getDel())) {
        for (Object command : geomType.getNoFillOrNoLineOrNoShow()) {
          if (command instanceof NoLineType) {
            commands.set(noLineIndex, command);
          } else if (command instanceof NoFillType) {
            commands.set(noFillIndex, command);
          } else if (command instanceof NoShowType) {
            commands.set(noShowIndex, command);
          } else if (command instanceof NoSnapType) {
            commands.set(noSnapIndex, command);
          } else if (command instanceof IndexedRowType) {
            BigInteger index = ((IndexedRowType)command).getIX();
            Integer currentIndex = indexMap.get(index);
            if (currentIndex == null) {
              currentIndex = commands.size();
              // Rows without an IX are never recorded in indexMap, so each one gets a fresh slot.
              if (index != null) {
                indexMap.put(((IndexedRowType)command).getIX(), currentIndex);
              }
              commands.add(null);
            }
            if (isNotDeleted(((IndexedRowType)command).getDel())) {
              commands.set(currentIndex, command);
            } else {
              commands.set(currentIndex, null);
            }
          } else {
            // Rows of any other kind are appended without merging, so repeats accumulate.
            commands.add(command);
          }
        }
      } else {
        // A deleted section discards everything gathered from the sections after it in the list
        // and restores the four empty flag slots.
        commands.clear();
        indexMap.clear();
        commands.add(null);
        commands.add(null);
        commands.add(null);
        commands.add(null);
      }
    }
    return commands;
  }

  /**
   * drawMode is taken from the other shape only while this one is still normal. Geometry sections
   * are appended after this shape's own sections for the same IX.
   */
  public void mergeShape(VisioShape shape) {
    transform.addCells(shape.transform);
    textTransform.addCells(shape.textTransform);
    lineStyle.addCells(shape.lineStyle);
    fillStyle.addCells(shape.fillStyle);
    textBlockStyle.addCells(shape.textBlockStyle);
    misc.addCells(shape.misc);
    if (drawMode == DrawMode.normal) {drawMode = shape.drawMode;}
    for (Map.Entry<BigInteger, List<GeomType>> geomTypesEntry : shape.geometries.entrySet()) {
      List<GeomType> geomTypes = geometries.get(geomTypesEntry.getKey());
      if (geomTypes == null) {
        geomTypes = new ArrayList<GeomType>();
        geometries.put(geomTypesEntry.getKey(), geomTypes);
      }
      geomTypes.addAll(geomTypesEntry.getValue());
    }

    // A master-built shape's names start with its baseId, so subList(1, ...) skips that entry.
    // That list always has at least that entry, so the range is valid. The other baseId goes at
    // index 1 when this shape has its own baseId, otherwise at the front.
    if (shape.baseId != null) {
      if (baseId != null) {
        possibleNames.add(1, shape.baseId);
      } else {
        possibleNames.add(0, shape.baseId);
      }
      possibleNames.addAll(shape.possibleNames.subList(1, shape.possibleNames.size()));
    } else {
      possibleNames.addAll(shape.possibleNames);
    }
    // Routed through add, so rows this shape already has per IX keep their values, and only their
    // null properties are filled from the other shape.
    for (CharType charType : shape.textStyles.values()){
      add(charType);
    }
    for (ParaType paraType : shape.paragraphStyles.values()){
      add(paraType);
    }
    for (FieldType fieldType : shape.fields.values()){
      add(fieldType);
    }
    // Text and foreign data come from the other shape only when this one has none.
    if (text == null) {
      text = shape.text;
    }
    if (foreignData == null) {
      foreignData = shape.foreignData;
    }
  }

  public List<String> getPossibleNames() {
    return possibleNames;
  }

  public Type getType() {
    return type;
  }

  public int getId() {
    return id;
  }

  public BigInteger getTextStyleId() {
    return textStyleId;
  }

  public void setTextStyleId(BigInteger textStyleId) {
    this.textStyleId = textStyleId;
  }

  public BigInteger getFillStyleId() {
    return fillStyleId;
  }

  public void setFillStyleId(BigInteger fillStyleId) {
    this.fillStyleId = fillStyleId;
  }

  public BigInteger getLineStyleId() {
    return lineStyleId;
  }

  public void setLineStyleId(BigInteger lineStyleId) {
    this.lineStyleId = lineStyleId;
  }

  public Map<BigInteger, FieldType> getFields() {
    return fields;
  }

  public Map<BigInteger, ParaType> getParagraphStyles() {
    return paragraphStyles;
  }

  public Map<BigInteger, CharType> getTextStyles() {
    return textStyles;
  }

  public ForeignDataType getForeignData() {
    return foreignData;
  }


  public TextType getText() {
    // Text is withheld when the HideText misc cell is nonzero or the group display mode is 0. When
    // the cell is missing, the default 0 shows the text.
    if(misc.getInteger(HideTextType.class, 0)==0 && drawMode!=DrawMode.noShow) {
      return text;
    }
    return null;
  }

  public Cells getTextBlockStyle() {
    return textBlockStyle;
  }

  public Cells getFillStyle() {
    return fillStyle;
  }

  public Cells getLineStyle() {
    return lineStyle;
  }

  public Cells getTextTransform() {
    return textTransform;
  }

  public Cells getTransform() {
    return transform;
  }

  public ShapeType getShapeType() {
    return shapeType;
  }

  public ShapesType getMasterShapes() {
    return masterShapes;
  }

  /**
   * Uses only Width and Height from the transform cells; the pin position plays no part in the
   * box.
   */
  public BoundingBox getBoundingBox() {
    BoundingBox boundingBox = new BoundingBox();
    if (transform != null) {
      Point dimensions = transform.getPoint(
          WidthType.class, HeightType.class, VisioVDXUtil.DEFAULT_POSITION_UNIT);
      boundingBox.grow(dimensions);
    }
    return boundingBox;
  }

  public void add(MiscType miscType) {
    if (miscType != null && isNotDeleted(miscType.getDel())) {
      misc.addCells(miscType.getNoObjHandlesOrNonPrintingOrNoCtlHandles());
    }
  }

  public void add(XFormType xFormType) {
    if (xFormType != null && isNotDeleted(xFormType.getDel())) {
      transform.addCells(xFormType.getPinXOrPinYOrWidth());
    }
  }

  public void add(TextXFormType xFormType) {
    if (xFormType != null && isNotDeleted(xFormType.getDel())) {
      textTransform.addCells(xFormType.getTxtPinXOrTxtPinYOrTxtWidth());
    }
  }

  public void add(LineType lineType) {
    if (lineType != null && isNotDeleted(lineType.getDel())) {
      lineStyle.addCells(lineType.getLineWeightOrLineColorOrLinePattern());
    }
  }

  public void add(FillType fillType) {
    if (fillType != null && isNotDeleted(fillType.getDel())) {
      fillStyle.addCells(fillType.getFillForegndOrFillBkgndOrFillPattern());
    }
  }

  public void add(TextBlockType textBlockType) {
    if (textBlockType != null && isNotDeleted(textBlockType.getDel())) {
      textBlockStyle.addCells(textBlockType.getLeftMarginOrRightMarginOrTopMargin());
    }
  }

  /**
   * The first row stored per IX is the caller's own object. Later rows for that IX only fill its
   * null properties, changing that stored object in place.
   */
  public void add(CharType charType) {
    if (charType != null && isNotDeleted(charType.getDel())) {
      CharType currentCharType = textStyles.get(charType.getIX());
      if (currentCharType != null) {
        if (currentCharType.getFont() == null) {
          currentCharType.setFont(charType.getFont());
        }
        if (currentCharType.getLetterspace() == null) {
          currentCharType.setLetterspace(charType.getLetterspace());
        }
        if (currentCharType.getSize() == null) {
          currentCharType.setSize(charType.getSize());
        }
        if (currentCharType.getSize() == null) {
          currentCharType.setSize(charType.getSize());
        }
        if (currentCharType.getColor() == null) {
          currentCharType.setColor(charType.getColor());
        }
        if (currentCharType.getStyle() == null) {
          currentCharType.setStyle(charType.getStyle());
        }
      } else {
        textStyles.put(charType.getIX(), charType);
      }
    }
  }

  /**
   * Only HorzAlign is filled from later rows; the other paragraph properties stay as first stored.
   */
  public void add(ParaType paraType) {
    if (paraType != null && isNotDeleted(paraType.getDel())) {
      ParaType currentParaType = paragraphStyles.get(paraType.getIX());
      if (currentParaType != null) {
        if (currentParaType.getHorzAlign() == null) {
          currentParaType.setHorzAlign(paraType.getHorzAlign());
        }
      } else {
        paragraphStyles.put(paraType.getIX(), paraType);
      }
    }
  }

  /**
   * The first field row per IX is kept, and later rows for the same IX are ignored.
   */
  public void add(FieldType fieldType) {
    if (fieldType != null && isNotDeleted(fieldType.getDel())) {
      FieldType currentFieldType = fields.get(fieldType.getIX());
      if (currentFieldType == null) {
        fields.put(fieldType.getIX(), fieldType);
      }
    }
  }

  public boolean hasGeometry() {
    return geometries.size() > 0;
  }

  /**
   * The normal mode counts as drawing first, so this is true unless the display mode is 0 or 2.
   */
  public boolean isDrawGroupFirst() {
    return drawMode == DrawMode.normal || drawMode == DrawMode.first;
  }

  public boolean isDrawGroupLast() {
    return drawMode == DrawMode.last;
  }

  /**
   * Although declared after init, this field initializer runs before any constructor body, so init
   * can add to the list.
   */
  private List<String> layerIds = new ArrayList<String>();

  public List<String> getLayerIds() {
    return layerIds;
  }
}
