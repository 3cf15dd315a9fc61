/*
 * A whiteboard text item anchored at one point. Its text grows or shrinks one typed character at a
 * time, and any keystroke marks the item as being updated. toCommand packs the tool, draw state,
 * colour, font, size, text and the single anchor point into a whiteboard command. The item counts
 * as complete only after setDrawState is given END.
 */
package app.core;

import android.graphics.PointF;

import java.util.ArrayList;

public class TextAnnotation
  extends WhiteboardItem
{
  private String text = "";
  private WhiteboardEnums.FontType font;
  private WhiteboardEnums.FontSize fontSize;
  
  public TextAnnotation(PointF position, WhiteboardEnums.FontType fontType, WhiteboardEnums.FontSize fontSizeArg, WhiteboardEnums.ColorValue color, WhiteboardEnums.StrokeState state)
  {
    super(state, WhiteboardEnums.WhiteboardTool.TOOL_TEXT);
    startPoint = position;
    color1 = color;
    font = fontType;
    fontSize = fontSizeArg;
  }
  
  public void appendChar(char c)
  {
    // Every keystroke, backspace included, sets the state to UPDATE, overriding an earlier END.
    drawState = WhiteboardEnums.StrokeState.UPDATE;
    if (c == '\b') {
      // Backspace removes the last character, so "ab" becomes "a". On empty text it keeps "",
      // because the end index is clamped to 0.
      text = text.substring(0, Math.max(0, text.length() - 1));
    } else {
      text += c;
    }
  }
  
  public void setDrawState(WhiteboardEnums.StrokeState state)
  {
    drawState = state;
  }
  
  @Override
  public boolean isComplete()
  {
    return drawState == WhiteboardEnums.StrokeState.END;
  }
  
  @Override
  public DecodedCommand toCommand()
  {
    DecodedCommand cmd = new DecodedCommand(TVCommandType.TVCmdWhiteboard, ClientSettings.SOURCE);
    
    cmd.setInt(TVCommandType.WhiteboardField.Tool, tool.getValue());
    cmd.setInt(TVCommandType.WhiteboardField.DrawState, drawState.getValue());
    // Text items always send format version 1 and a false flag.
    cmd.setInt(TVCommandType.WhiteboardField.Version, 1);
    cmd.setInt(TVCommandType.WhiteboardField.Color1, color1.getValue());
    cmd.setInt(TVCommandType.WhiteboardField.Font, font.getValue());
    cmd.setInt(TVCommandType.WhiteboardField.FontSize, fontSize.getValue());
    cmd.setBool(TVCommandType.WhiteboardField.Flag, false);
    cmd.setNullTerminatedString(TVCommandType.WhiteboardField.Text, text);
    
    ArrayList<Integer> vectorX = new ArrayList();
    // The cast drops the fraction, so an x of 12.7 is sent as 12. Each position vector holds
    // exactly one coordinate.
    vectorX.add(Integer.valueOf((int)startPoint.x));
    ArrayList<Integer> vectorY = new ArrayList();
    vectorY.add(Integer.valueOf((int)startPoint.y));
    cmd.setVector(TVCommandType.WhiteboardField.PosVectorX, vectorX, Command3.intSerializer);
    cmd.setVector(TVCommandType.WhiteboardField.PosVectorY, vectorY, Command3.intSerializer);
    return cmd;
  }
}
