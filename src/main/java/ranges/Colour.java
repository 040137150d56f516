/*
 * Maps small integer indexes to fixed palettes of java.awt.Color or hex strings, and converts
 * colours between three text forms: "#RRGGBB" hex, slash-separated 0–255 triples, and triples on a
 * 0–63 scale that are multiplied or divided by 4. All methods are static and share no state, so
 * they can be called in any order. A few delegate to one another: getDefaultColour0to49 calls
 * getDefaultColour0to48, getJavaColor and googleColour read the 36-entry table in
 * distributedColour, javaColorFromString falls back to colorBasic2Java, and colourStringToHex
 * falls back to javaColourStringToHex. Most palette lookups fold large indexes back into range
 * with a modulo and return black for negatives.
 */
package ranges;

import java.awt.Color;
import java.util.StringTokenizer;

/**
 * Package-private holder of static colour helpers; it has no instance fields.
 */
class Colour
{
  // so colours can be set by index
  public static Color getDefaultColour(int aiIndex)
  {
    // Indexes above 15 are folded with % 15, so 16 becomes 1 and 30 becomes 0, while 15 itself is
    // kept.
    if (aiIndex > 15)
      aiIndex = aiIndex % 15;
    int iR = 0;
    int iG = 0;
    int iB = 0;
    // A negative index matches no case and reaches default, so the zero initialisers above make it
    // black.
    switch (aiIndex)
    {
       case  0:  iR=0;     iG=0;     iB=0;   break;
       case  1:  iR=255;     iG=0;     iB=204;   break;
       case  2:  iR=0;   iG=255;   iB=0;   break;
       case  3:  iR=255;     iG=150;  iB=0;   break;
       case  4:  iR=150;   iG=150;   iB=250;   break;
       case  5:  iR=200;    iG=240;    iB=80;   break;
       case  6:  iR=0;    iG=140;    iB=140;   break;
       case  7:  iR=170;    iG=100;    iB=110;   break;
       case  8:  iR=200;    iG=0;    iB=200;   break;
       case  9:  iR=170;   iG=100;     iB=0;   break;
       case 10:  iR=0;   iG=150;     iB=0;   break;
       case 11:  iR=0;    iG=150;    iB=150;   break;
       case 12:  iR=150;   iG=0;     iB=0;   break;
       case 13:  iR=200;   iG=200;   iB=200;   break;
       case 14:  iR=100;   iG=100;   iB=100;   break;
       case 15:  iR=255;   iG=255;   iB=255;   break;
       default: break;
    }
    // Color(int,int,int) needs each channel in 0–255, and every table value here is inside that
    // range.
    Color color = new Color(iR,iG,iB);
    return color;
  }

  // so colours can be set by index using 50 colours
  public static Color getDefaultColour0to49(int aiIndex)
  {
    int iR = 0;
    int iG = 0;
    int iB = 0;
    // Index 0 is kept for black, and every other index shifts down by one, so 1 picks entry 0 of
    // the 49-colour table and 49 picks entry 48.
    if (aiIndex == 0) { // BLACK
      Color color = new Color(iR,iG,iB);
      return color;
    }
    return getDefaultColour0to48(aiIndex - 1);
  }

  // so colours can be set by index using 49 colours
  public static Color getDefaultColour0to48(int aiIndex)
  {
    // Indexes above 48 are folded with % 48: 49 gives 1 and 96 gives 0, while 48 is kept.
    if (aiIndex > 48)
      aiIndex = aiIndex % 48;
    int iR = 0;
    int iG = 0;
    int iB = 0;
    // Neighbouring entries mostly differ by 20 in each channel, so consecutive indexes give
    // gradually shifting shades. Negative indexes fall to default and give black.
    switch (aiIndex)
    {
       case 0:  iR=250;   iG=140;   iB=120;   break;
       case 1:  iR=230;   iG=120;   iB=140;   break;
       case 2:  iR=210;   iG=100;   iB=160;   break;
       case 3:  iR=190;   iG=80;    iB=180;   break;
       case 4:  iR=170;   iG=60;    iB=200;   break;
       case 5:  iR=150;   iG=40;    iB=220;   break;
       case 6:  iR=130;   iG=20;    iB=240;   break;
       case 7:  iR=110;   iG=20;    iB=240;   break;
       case 8:  iR=90;    iG=40;    iB=220;   break;
       case 9:  iR=70;    iG=60;    iB=200;   break;
       case 10: iR=50;    iG=80;    iB=180;   break;
       case 11: iR=30;    iG=100;   iB=160;   break;

       case 12: iR=10;    iG=120;   iB=140;   break;
       case 13: iR=30;    iG=140;   iB=120;   break;
       case 14: iR=50;    iG=160;   iB=100;   break;
       case 15: iR=70;    iG=180;   iB=80;   break;
       case 16: iR=90;    iG=200;   iB=60;   break;
       case 17: iR=110;   iG=220;   iB=40;   break;
       case 18: iR=130;   iG=240;   iB=20;   break;
       case 19: iR=150;   iG=240;   iB=20;   break;
       case 20: iR=170;   iG=220;   iB=40;   break;
       case 21: iR=190;   iG=200;   iB=60;   break;
       case 22: iR=210;   iG=180;   iB=80;   break;
       case 23: iR=230;   iG=160;   iB=100;   break;

       case 24: iR=255;   iG=120;   iB=125;   break;
       case 25: iR=240;   iG=130;   iB=130;   break;
       case 26: iR=220;   iG=110;   iB=150;   break;
       case 27: iR=200;   iG=90;    iB=170;   break;
       case 28: iR=180;   iG=70;    iB=190;   break;
       case 29: iR=160;   iG=50;    iB=210;   break;
       case 30: iR=140;   iG=30;    iB=230;   break;
       case 31: iR=120;   iG=10;    iB=250;   break;
       case 32: iR=100;   iG=30;    iB=230;   break;
       case 33: iR=80;    iG=50;    iB=210;   break;
       case 34: iR=60;    iG=70;    iB=190;   break;
       case 35: iR=40;    iG=90;   iB=170;   break;

       case 36: iR=20;    iG=110;   iB=150;   break;
       case 37: iR=20;    iG=130;   iB=130;   break;
       case 38: iR=40;    iG=150;   iB=110;   break;
       case 39: iR=60;    iG=170;   iB=90;   break;
       case 40: iR=80;    iG=190;   iB=70;   break;
       case 41: iR=100;   iG=210;   iB=50;   break;
       case 42: iR=120;   iG=230;   iB=30;   break;
       case 43: iR=140;   iG=250;   iB=10;   break;
       case 44: iR=160;   iG=230;   iB=30;   break;
       case 45: iR=180;   iG=210;   iB=50;   break;
       case 46: iR=200;   iG=190;   iB=70;   break;
       case 47: iR=220;   iG=170;   iB=90;   break;
       case 48: iR=240;   iG=150;   iB=110;   break;
       default: break;
    }
    Color color = new Color(iR,iG,iB);
    return color;
  }

  // so colours can be set by index using 25 colours
  public static Color getDefaultColour0to24(int aiIndex)
  {
    // Indexes above 24 fold with % 24, so 25 gives 1. Index 24 is kept and returns the same values
    // as index 0.
    if (aiIndex > 24)
      aiIndex = aiIndex % 24;
    int iR = 0;
    int iG = 0;
    int iB = 0;
    switch (aiIndex)
    {
       case 0:  iR=70;    iG=120;   iB=140;   break;
       case 1:  iR=85;    iG=140;   iB=120;   break;
       case 2:  iR=100;   iG=160;   iB=100;   break;
       case 3:  iR=115;   iG=180;   iB=80;   break;
       case 4:  iR=130;   iG=200;   iB=60;   break;
       case 5:  iR=145;   iG=220;   iB=40;   break;
       case 6:  iR=160;   iG=240;   iB=20;   break;
       case 7:  iR=175;   iG=240;   iB=20;   break;
       case 8:  iR=190;   iG=220;   iB=40;   break;
       case 9:  iR=205;   iG=200;   iB=60;   break;
       case 10: iR=220;   iG=180;   iB=80;   break;
       case 11: iR=235;   iG=160;   iB=100;   break;

       case 12: iR=250;   iG=140;   iB=120;   break;
       case 13: iR=235;   iG=120;   iB=140;   break;
       case 14: iR=220;   iG=100;   iB=160;   break;
       case 15: iR=205;   iG=80;    iB=180;   break;
       case 16: iR=190;   iG=60;    iB=200;   break;
       case 17: iR=175;   iG=40;    iB=220;   break;
       case 18: iR=160;   iG=20;    iB=240;   break;
       case 19: iR=145;   iG=20;    iB=240;   break;
       case 20: iR=130;   iG=40;    iB=220;   break;
       case 21: iR=115;   iG=60;    iB=200;   break;
       case 22: iR=100;   iG=80;    iB=180;   break;
       case 23: iR=85;    iG=100;   iB=160;   break;

       case 24: iR=70;    iG=120;   iB=140;   break;
       default: break;
    }
    Color color = new Color(iR,iG,iB);
    return color;
  }

  // so colours can be set by index using 13 colours
  public static Color getDefaultColour0to12(int aiIndex)
  {
    // Indexes above 12 fold with % 12, so 13 gives 1 and 24 gives 0. Cases 0 and 12 hold the same
    // values.
    if (aiIndex > 12)
      aiIndex = aiIndex % 12;
    int iR = 0;
    int iG = 0;
    int iB = 0;
    switch (aiIndex)
    {
       case 0:  iR=130;    iG=40;    iB=220;   break; // purple

       case 1:  iR=100;    iG=80;    iB=180;   break; // darkish blue

       case 2:  iR=70;     iG=120;   iB=140;   break; // teal

       case 3:  iR=100;    iG=160;   iB=100;   break; // green

       case 4:  iR=130;    iG=200;   iB=60;    break; // ickish ta

       case 5:  iR=160;    iG=240;   iB=20;    break; // bright green

       case 6:  iR=190;    iG=220;   iB=40;    break; // minot

       case 7:  iR=220;    iG=180;   iB=80;    break; // desert

       case 8:  iR=250;    iG=140;   iB=120;   break; // peru

       case 9:  iR=220;    iG=100;   iB=160;   break; // mauve

       case 10: iR=190;    iG=60;    iB=200;   break; // purpley pink

       case 11: iR=160;    iG=20;    iB=240;   break; // purpley blue

       case 12: iR=130; iG=40;    iB=220;   break; // purple

       default: break;
    }
    Color color = new Color(iR,iG,iB);
    return color;
  }

  // so colours can be set by index using 7 colours
  public static Color getDefaultColour0to6(int aiIndex)
  {
    // Indexes above 6 fold with % 6, so 7 gives 1 and 12 gives 0.
    if (aiIndex > 6)
      aiIndex = aiIndex % 6;
    int iR = 0;
    int iG = 0;
    int iB = 0;
    switch (aiIndex)
    {
       case 0:  iR=130;    iG=40;    iB=220;   break; // purple

       case 1:  iR=70;   iG=120;   iB=140;   break; // teal

       case 2:  iR=130;    iG=200;   iB=60;   break; // ickish ta

       case 3:  iR=190;    iG=220;   iB=40;    break; // minot

       case 4:  iR=100;    iG=80;    iB=180;   break; // darkish blue

       case 5:  iR=220;    iG=100;   iB=160;   break; // mauve

       case 6:  iR=250;    iG=140;   iB=120;   break; // peru


       default: break;
    }
    Color color = new Color(iR,iG,iB);
    return color;
  }

  /**
   * Four-entry palette where index 0 is black. Indexes above 3 fold with % 3, so 4 gives 1 and 6
   * gives 0.
   */
  public static Color getDefaultColour0to3(int aiIndex)
  {
    if (aiIndex > 3)
      aiIndex = aiIndex % 3;
    int iR = 0;
    int iG = 0;
    int iB = 0;
    switch (aiIndex)
    {
       case  0:  iR=0;     iG=0;     iB=0;   break;
       case  1:  iR=200;   iG=130;   iB=160;   break;
       case  2:  iR=10;    iG=250;   iB=120;   break;
       case  3:  iR=10;    iG=50;    iB=200;   break;

       default: break;
    }
    Color color = new Color(iR,iG,iB);
    return color;
  }

  /**
   * Turns a Color into a slash-separated triple on a 0–63 scale by integer-dividing each channel
   * by 4, so (255,128,0) gives "63/32/0". Alpha is ignored.
   */
  public static String colorJava2BasicXXX(Color acColor)
  {
    int iRed, iGreen, iBlue;

    iRed = acColor.getRed();
    iGreen = acColor.getGreen();
    iBlue = acColor.getBlue();
    if (iRed > 0)
      iRed = iRed / 4;
    if (iGreen > 0)
      iGreen = iGreen / 4;;
    if (iBlue > 0)
      iBlue = iBlue / 4;;
    String fsColor = (iRed) + "/" + (iGreen) + "/" + (iBlue);
    return fsColor;
  }

  /**
   * Reverses the scaling above by multiplying each of the first three '/'-separated numbers by 4,
   * so "63/32/0" becomes (252,128,0). A round trip therefore loses the low two bits of each
   * channel.
   */
  public static Color colorBasic2Java(String asColor)
  {
    try
    {
      StringTokenizer st = new StringTokenizer(asColor, "/");
      // These failures all land in the catch and give black: missing tokens, non-numeric text, or
      // a number outside 0–63, since 64 scales to 256 and the Color constructor rejects it.
      int iRed = Integer.parseInt(st.nextToken()) * 4;
      int iGreen = Integer.parseInt(st.nextToken()) * 4;
      int iBlue = Integer.parseInt(st.nextToken()) * 4;
      Color color = new Color(iRed, iGreen, iBlue);
      return color;
    }
    catch (Exception exception)
    {
      return new Color(0,0,0);
    }
  }

  /**
   * Strings starting with '#' go to Color.decode, which reads them as hex such as "#FC8000"; any
   * other string is read as a 0–63 triple. A NumberFormatException from Color.decode is not caught
   * here, whereas the triple path falls back to black.
   */
  public static Color javaColorFromString(String colourString) {
      Color color = Color.red;
      if (colourString.startsWith("#")) {
          color = Color.decode(colourString);
      } else {
          color = colorBasic2Java(colourString);
      }
      return color;
  }


  /**
   * Reduces a 0–255 triple to the 0–63 scale. '/', '_' and '-' all separate fields, so "255_128-0"
   * gives "63/32/0".
   */
  public static String colorJavaString2BasicOld(String asColor) throws RuntimeException
  {
    try
    {
      StringTokenizer st = new StringTokenizer(asColor, "/_-");
      int iRed = Integer.parseInt(st.nextToken()) / 4;
      int iGreen = Integer.parseInt(st.nextToken()) / 4;
      int iBlue = Integer.parseInt(st.nextToken()) / 4;
      // A result outside 0–63 (an input of 256 gives 64) is sent to the catch by this bare throw,
      // so every failure in the try surfaces as one RuntimeException that quotes the input.
      if (iRed > 63 || iRed < 0 || iGreen > 63 || iGreen < 0 ||
          iBlue > 63 || iBlue < 0)
        throw new Exception();
      String fsColor = (iRed) + "/" + (iGreen) + "/" + (iBlue);
      return fsColor;
    }
    catch (Exception exception)
    {
      throw new RuntimeException("problem with the following colour string\n" +
                                 asColor +
                                 "\nit should be between 0/0/0 & 255/255/255");
    }
  }

  /**
   * Scales each channel by the multiplier before formatting. A 0–63 triple with multiplier 4 turns
   * "63/32/0" into "#FC8000", and a 0–255 triple needs multiplier 1.
   */
  public static String javaColourStringToHex(String asColor, int multiplier) throws RuntimeException
  {
    try
    {
      StringTokenizer st = new StringTokenizer(asColor, "/_-"); // Red/Green/Blue
      int r = Integer.parseInt(st.nextToken()) * multiplier;
      int g = Integer.parseInt(st.nextToken()) * multiplier;
      int b = Integer.parseInt(st.nextToken()) * multiplier;

      // %02x pads each channel to at least two lowercase hex digits, and toUpperCase then makes
      // them capitals, including the letters in the result.
      return String.format("#%02x%02x%02x", r, g, b).toUpperCase();
    }
    catch (Exception exception)
    {
      throw new RuntimeException(" There was a problem with the colour string\n\n" + asColor +
                                 "\n\nIt should be between 0/0/0 & 255/255/255");
    }
  }

  /**
   * Strings already starting with '#' pass through unchanged whatever the multiplier. Other
   * strings are scaled and formatted by javaColourStringToHex, and its RuntimeException propagates
   * to the caller.
   */
  public static String colourStringToHex(String colourString, int multiplier) throws RuntimeException {
      String outputColourString = "#FF0000";
      if (colourString.startsWith("#")) {
          outputColourString = colourString;
      } else {
          outputColourString = Colour.javaColourStringToHex(colourString, multiplier);
      }
      return outputColourString;
  }



  /**
   * Scales a 0–63 triple up to 0–255, so "63/63/63" gives "252/252/252". '/', '_' and '-' are all
   * accepted as separators.
   */
  public static String colorBasic2JavaStringOld(String asColor)
  {
    try
    {
      StringTokenizer st = new StringTokenizer(asColor, "/_-");
      int iRed = Integer.parseInt(st.nextToken()) * 4;
      int iGreen = Integer.parseInt(st.nextToken()) * 4;
      int iBlue = Integer.parseInt(st.nextToken()) * 4;
      // Input above 63 scales past 255 (64 becomes 256) and is routed to the catch, as is any
      // negative input.
      if (iRed > 255 || iRed < 0 || iGreen > 255 || iGreen < 0 ||
          iBlue > 255 || iBlue < 0)
        throw new Exception();
      String fsColor = (iRed) + "/" + (iGreen) + "/" + (iBlue);
      return fsColor;
    }
    catch (Exception exception)
    {
      // On any failure the input text is passed to Err.boxBug, and the method returns "0/0/0"
      // instead of throwing.
      Err.boxBug("problem in colorBasic2JavaString with the following colour string\n" +
                                 asColor +
                                 "\nit should be between 0/0/0 & 63/63/63\nreturning the colour black which may cause problems elsewhere");
      return "0/0/0";
    }
  }

  /**
   * Returns one of 36 fixed "RRGGBB" hex strings with no leading '#'. The array is rebuilt on
   * every call, and only the selected element leaves the method.
   */
  public static String distributedColour(int colourNum) {
    final int numColours = 36;
      String [] colour = new String[numColours];
      // Repeated subtraction wraps large numbers into 0–35, so 37 becomes 1 and 72 becomes 0.
      while (colourNum > numColours-1) {
        colourNum -= numColours;
      }
   colour[0] = "0000FF"; // blue
      colour[1] = "FFFF00"; // yellah
      colour[2] = "FF0000"; // red
      colour[3] = "00FF00"; // green
      colour[4] = "FF00FF"; // lim ta
      colour[5] = "00FFFF"; // aqua ta

      colour[6] = "C0C0C0"; // skay
      colour[7] = "800080"; // purple
      colour[8] = "AAFF00"; // lim
      colour[9] = "800000"; // mar
      colour[10] = "FFAA00"; // yel or
      colour[11] = "0000A0"; // blue

      colour[12] = "FFAAFF"; // bright bab
      colour[13] = "808080"; // grey
      colour[14] = "FFFFAA"; // skay ish
      colour[15] = "A52A2A"; // brown
      colour[16] = "008000"; // green
      colour[17] = "FF5555"; // light red

      colour[18] = "00AAFF"; // lightish blue
      colour[19] = "AA5500"; // brown
      colour[20] = "FF00AA"; // pkek
      colour[21] = "AAFFAA"; // sky green
      colour[22] = "A5A5A5"; // lightish grey
      colour[23] = "EEEE00"; // yellow

      colour[24] = "5500AA"; // purple
      colour[25] = "00FFAA"; // topaz
      colour[26] = "F5F5F5"; // skay white
      colour[27] = "050505"; // off black
      colour[28] = "FFAAAA"; // pink
      colour[29] = "DDBB66"; // skay yelowe

      colour[30] = "FF1111"; // red
      colour[31] = "44BBBB"; // ish  teal
      colour[32] = "0000BB"; // blue
      colour[33] = "DDDDDD"; // grey
      colour[34] = "FFFF88"; // peach
      colour[35] = "00BB00"; // green
    return colour[colourNum];
  }

  /**
   * Swaps the first and last byte pairs of the distributedColour string to give BBGGRR order, so
   * entry 0, "0000FF", becomes "FF0000".
   */
  public static String googleColour(int iColourNum) {
      String rgb = distributedColour(iColourNum);
      String bgr = rgb.substring(4,6) + rgb.substring(2,4) + rgb.substring(0,2);
      return bgr;
  }


/**
 * Index 0 gives black. Any other index n uses distributedColour(n - 1), so 1 gives "0000FF", which
 * is (0,0,255), and 37 wraps to entry 0 again.
 */
public static Color getJavaColor(int aiIndex)
{
  if(aiIndex == 0){ // BLACK
    return new Color (0, 0, 0);
  }else{
    String sCol = distributedColour(aiIndex-1);
    // Each two-character slice is parsed in base 16, so the "AA" in "AAFF00" becomes 170 for red.
    Color jColor = new Color(   Integer.valueOf( sCol.substring(0,2),16 ).intValue(),
                                      Integer.valueOf( sCol.substring(2,4),16 ).intValue(),
                                      Integer.valueOf( sCol.substring(4,6),16 ).intValue() );
                                      return jColor;
  }
}




/**
 * Formats the RGB channels as uppercase "#RRGGBB" and drops alpha, so (252,128,0) gives "#FC8000".
 */
public static String hexCodeFromJavaColor(Color javaColor) {
    int r = javaColor.getRed();
    int g = javaColor.getGreen();
    int b = javaColor.getBlue();
    return String.format("#%02x%02x%02x", r, g, b).toUpperCase();
}

}
