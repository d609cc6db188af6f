/*
 * Shows one trophy at a time: its name between left and right arrow images, then its description,
 * with its coloured badge above it once achieved. The constructor fills labels from the game's
 * text table and builds the badge. paintPanel reads trophyIndex to pick label, image and
 * description, and stores the arrow positions in imageY, leftX and rightX.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TrophyPanel
{ 
  public GameScreen game;  
  /**
   * Trophy names by trophy index; entries 0 to 18 are filled and the rest stay null.
   */
  public char[][] labels;  
  public Image image;  
  public int trophyIndex;  
  public int imageY;  
  public int leftX;  
  public int rightX; 
  
  public TrophyPanel( GameScreen game ){
    this.game = game;
    labels = new char[26][];

    loadImages();    
  }

  public final void loadImages(){

    // Names 0 to 2 each pass text 345 with a one-element argument array to StringTable.formatLines
    // at unbounded width and keep its first row. The array holds texts 341, 342 and 343 in turn
    // and is reused each time.
    char[][] templabels = { game.getText( 341, game.getLabels(), 1 ) };

    char[][] wrapped = StringTable.formatLines( game.getFont(), game.getText( 345, game.getLabels(), 1 ), Integer.MAX_VALUE, templabels );

    labels[ 0 ] = ( wrapped[ 0 ] );
    // Names 3 to 18 come straight from text 289 plus the index, e.g. name 7 is text 296.
    labels[ 7 ] = game.getText( 296, game.getLabels(), 1 );
    labels[ 8 ] = game.getText( 297, game.getLabels(), 1 );
    labels[ 9 ] = game.getText( 298, game.getLabels(), 1 );

    templabels[ 0 ] = game.getText( 342, game.getLabels(), 1 );

    wrapped = StringTable.formatLines( game.getFont(), game.getText( 345, game.getLabels(), 1 ), Integer.MAX_VALUE, templabels );

    labels[ 1 ] = ( wrapped[ 0 ] );
    templabels[ 0 ] = game.getText( 343, game.getLabels(), 1 );

    wrapped = StringTable.formatLines( game.getFont(), game.getText( 345, game.getLabels(), 1 ), Integer.MAX_VALUE, templabels );

    labels[ 2 ] = ( wrapped[ 0 ] );
    labels[ 6 ] = game.getText( 295, game.getLabels(), 1 );
    labels[ 10 ] = game.getText( 299, game.getLabels(), 1 );
    labels[ 11 ] = game.getText( 300, game.getLabels(), 1 );
    labels[ 13 ] = game.getText( 302, game.getLabels(), 1 );
    labels[ 17 ] = game.getText( 306, game.getLabels(), 1 );
    labels[ 18 ] = game.getText( 307, game.getLabels(), 1 );
    labels[ 12 ] = game.getText( 301, game.getLabels(), 1 );
    labels[ 16 ] = game.getText( 305, game.getLabels(), 1 );
    labels[ 15 ] = game.getText( 304, game.getLabels(), 1 );
    labels[ 14 ] = game.getText( 303, game.getLabels(), 1 );
    labels[ 3 ] = game.getText( 292, game.getLabels(), 1 );
    labels[ 4 ] = game.getText( 293, game.getLabels(), 1 );
    labels[ 5 ] = game.getText( 294, game.getLabels(), 1 );
    
    loadBadgeImage();   
    
    game.setCurrent( null );
    game.spare = game.getBackToken();
  }


  public static String getTrophyImagePath( int id ){
    // Ids not listed, including 2 and any above 25, fall through to gold.
    String res = "/trophy_gold.plte";
    switch ( id ){
      // bronze
      case 0:
        res = "/trophy_bronze.plte";
        break;

      // silver
      case 1:
        res = "/trophy_silver.plte";
        break;

      // green
      case 3:
      case 4:
      case 5:
      case 8:
      case 9:
      case 12:
      case 13:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
        res = "/trophy_green.plte";
        break;

      // orange
      case 6:
      case 7:
      case 11:
      case 16:
        res = "/trophy_orange.plte";
        break;

        // red
      case 10:
      case 14:
      case 15:
      case 17:
      case 18:
        res = "/trophy_red.plte";
        break;

      // gold - everything else
      default:
        break;
    }

    return res;
  }



  public void loadBadgeImage(){
    image = null;
    byte[] trophyData = game.getBytes( 26 );

    if( game.isAchievement( trophyIndex ) ) {
      byte[] imageData = ByteUtil.applyPalette( trophyData, ResourceLoader.readResource(  getTrophyImagePath( trophyIndex )  ) );
      image = Image.createImage( imageData, 0, imageData.length );
    } else{
      // not achieved: scale the palette colours by intensity (0xRRGGBB) and rewrite the chunk checksum
      int intensity = 0;

      // 1347179589 is the "PLTE" chunk tag
      int offset = ByteUtil.findTag( trophyData, 8, 1347179589 );
      int paletteLength = ByteReader.readInt( trophyData, offset );
      offset += 4;
      offset += 4;


      for ( int i = offset ; i < offset + paletteLength; i++ ){
        int k = i - offset;
        // Bytes cycle R, G, B, so shift is 16, 8, 0, and each byte is scaled by that channel of
        // intensity over 255. With intensity 0 every entry becomes 0, e.g. 200 * 0 / 255 = 0.
        int shift = 2 - ( k % 3 ) << 3;

        int c = intensity >> shift & 0xFF;
        c = c * ( trophyData[ i ] & 0xFF ) / 0xFF;

        trophyData[ i ] = ((byte) c);
      }

      // The checksum covers the tag and palette bytes and is written right after the palette,
      // where the chunk's old one sat.
      int newCs = ByteUtil.checksum( trophyData, offset - 4, offset + paletteLength );

      ByteReader.writeInt( newCs, trophyData, offset + paletteLength );

      image = Image.createImage( trophyData, 0, trophyData.length );
    }
  }

  public final void paintPanel( Graphics g ){   
    int menuTop = ((MenuScreen2)game).drawFrame( g );  

    TextFont smallFont = game.getSmallFont();   
    // Text 290 is drawn black one pixel right and down, then white, for a shadow; anchor 17
    // centres it horizontally at the top.
    char[] stats = game.getText( 290, game.getLabels(), 1 );        
    g.setColor( 0 );   
    smallFont.drawText( g, stats, 0, stats.length, (game.getWidth() >> 1) + 1, 20, 17 );    
    g.setColor( 16777215 );   
    smallFont.drawText( g, stats, 0, stats.length, game.getWidth() >> 1, 19, 17 );        
    char[] label = labels[ trophyIndex ];    
    
    int spacing = 1;    
    int width = 238;    
    int y = menuTop + 1;
    TextFont font = game.getFont();
    Image leftImage = game.getSprite( 27 ), rightImage = game.getSprite( 28 );
    
    // The bar fits the taller of arrow and font plus 1 pixel each side, with arrows centred: arrow
    // 12 and font 10 give height 14 and imageY at menuTop + 3.
    int height = Math.max( leftImage.getHeight(), font.getHeight2() ) + spacing + spacing;    
    imageY = y + spacing + ( ( height - leftImage.getHeight() ) >> 1 );
    leftX = 2;
    rightX = width;    
    g.setColor( 0 );
    g.fillRect( 2, y, width - 1, height );    
    g.setColor( 5880818 );
    g.drawRect( 1, y, width - 1, height );   
    // Anchor 20 pins the left arrow's top-left at x 2, and anchor 24 the right arrow's top-right
    // at x 238.
    g.drawImage(leftImage, leftX, imageY, 20 );
    g.drawImage(rightImage,  rightX, imageY, 24 );
    int x = 1 + ( width >> 1 );    
    // Anchor 33 puts the name's bottom at this y, centred on x 120.
    y += spacing + ( ( height + font.getHeight2() ) >> 1 );
    g.setColor( 16777215 );
    font.drawText( g, label, 0, label.length, x, y, 33 );    

    y = menuTop + height;    
    font = game.getFont();    
    int lineBasis;
    
    // Description ids run 91 to 93 for trophies 0 to 2, 88 to 90 for 3 to 5, and 94 plus (index -
    // 6) from 6 to 18; any other index gives -1.
    switch( trophyIndex ) {
      // just a shortcut to getting the translated string id
      case 0 : lineBasis = 91;
      break;
      case 1 : lineBasis = 92;
      break;
      case 2 : lineBasis = 93;
      break;
      case 3 : lineBasis = 88;
      break;
      case 4 : lineBasis = 89;
      break;
      case 5 : lineBasis = 90;
      break;
      case 6 : lineBasis = 94;
      break;
      case 7 : lineBasis = 95;
      break;
      case 8 : lineBasis = 96;
      break;
      case 9 : lineBasis = 97;
      break;
      case 10 : lineBasis = 98;
      break;
      case 11 : lineBasis = 99;
      break;
      case 12 : lineBasis = 100;
      break;
      case 13 : lineBasis = 101;
      break;
      case 14 : lineBasis = 102;
      break;
      case 15 : lineBasis = 103;
      break;
      case 16 : lineBasis = 104;
      break;
      case 17 : lineBasis = 105;
      break;
      case 18 : lineBasis = 106;
      break;
      default : lineBasis = -1;
      break;
    }
    
    char[] textData = game.getText( lineBasis, game.getOptionLabels(), 0 );
    char[][] textLines = ((MenuScreen2)game).wrapText( textData, null );
    // Without the badge, lines start one font height below the bar and keep the white set for the
    // name.
    if( !game.isAchievement( trophyIndex ) ) {
      for( int i = 0; i < textLines.length; i++ ){
        char[] line = textLines[ i ];        
        font.drawText( g, line, 0, line.length, game.getWidth() >> 1, y + spacing + font.getHeight2() * ( i + 1 ), 17 );     
      }
    } else {
      
      // With the badge, it is centred under the bar and the lines are pushed down by its height.
      if( image != null ){
        g.drawImage( image, game.getWidth() >> 1, y + spacing + font.getHeight2(), 17 );        
      }
      
      for( int i = 0; i < textLines.length; i++ ) {
        char[] line = textLines[ i ];        
        g.setColor( 16777215 );
        
        font.drawText( g, line, 0, line.length, game.getWidth() >> 1, y + spacing + image.getHeight() + font.getHeight2() * ( i + 1 ), 17 );
      }
    }
  }

}
