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
  
  /**
   * Any edit, including a backspace, puts the item back into the UPDATE draw state.
   */
  public void appendChar(char c)
  {
    drawState = WhiteboardEnums.StrokeState.UPDATE;
    if (c == '\b') {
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
    // Counts as connected only once drawing has reached END.
    return drawState == WhiteboardEnums.StrokeState.END;
  }
  
  @Override
  public DecodedCommand toCommand()
  {
    DecodedCommand cmd = new DecodedCommand(TVCommand3.TVCmdWhiteboard, ClientSettings.SOURCE);
    
    cmd.setInt(TVCommand3.WhiteboardField.Tool, tool.getValue());
    cmd.setInt(TVCommand3.WhiteboardField.DrawState, drawState.getValue());
    cmd.setInt(TVCommand3.WhiteboardField.Version, 1);
    cmd.setInt(TVCommand3.WhiteboardField.Color1, color1.getValue());
    cmd.setInt(TVCommand3.WhiteboardField.Font, font.getValue());
    cmd.setInt(TVCommand3.WhiteboardField.FontSize, fontSize.getValue());
    cmd.setBool(TVCommand3.WhiteboardField.Flag, false);
    cmd.setNullTerminatedString(TVCommand3.WhiteboardField.Text, text);
    
    // The position goes out as one-element X and Y vectors. The cast truncates toward zero, so x =
    // 12.7 is sent as 12.
    ArrayList<Integer> vectorX = new ArrayList();
    vectorX.add(Integer.valueOf((int)startPoint.x));
    ArrayList<Integer> vectorY = new ArrayList();
    vectorY.add(Integer.valueOf((int)startPoint.y));
    cmd.setVector(TVCommand3.WhiteboardField.PosVectorX, vectorX, Command3.intSerializer);
    cmd.setVector(TVCommand3.WhiteboardField.PosVectorY, vectorY, Command3.intSerializer);
    return cmd;
  }
}
