/*
 * Defines the string keys under which chart settings such as data, type, size, resolution,
 * checksum and app id are passed.
 */
package charisma;

/**
* <p>Description: 绘图参数</p>
*/
public interface ChartParams {

  String DATA = "data";

  String TYPE = "type";

  String WIDTH = "width";

  String HEIGHT = "height";

  String HEADLESS = "headless";

  String DRAW_TEXT = "drawText";

  String RESOLUTION = "resolution";

  String CHECK_SUM = "checkSum";

  String APP_ID = "appID";

}//interface
