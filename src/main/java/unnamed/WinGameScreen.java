/*
 * Win screen that loads its art in stages and handles input and painting only after resumePlay
 * moves it to state 1. Stage 5 loads text and shared assets. Stage 13 picks one of two random
 * avatars or a trophy avatar, recolours six firework frames into four palettes, registers a sprite
 * set built from those frames, and creates three staggered ball animations. paintOverlay draws the
 * background and passes current and spare to drawLabels, which subclasses render along with the
 * other abstract hooks.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class WinGameScreen extends ScoreScreen {
  /**
   * 0 until resumePlay sets it to 1; processKeyInput and paintOverlay do nothing in any other
   * state.
   */
  private int state;
  protected abstract void drawBackground( Graphics g );
  protected abstract void drawLabels( Graphics g, char[] requiredRow, char[] lastRow );
  protected abstract TextFont getFont();
  protected abstract TextFont getSmallFont();
  protected abstract Random getRandom();
  protected abstract void handleKey(int key);
  
  /**
   * The cast requires the subclass to be a GameScreen. Key 22 opens screen 7, and key 21 forwards
   * scorecardShown 1 to keyPressed. Keys other than 10 and 0 go to handleKey, while 10 or 0 set
   * skipRequested only on tile type 7 or 8.
   */
  protected final void processKeyInput( int key ) {
    // Before resumePlay, keys are ignored entirely.
    switch( state ){
      case 1:
        GameScreen screen = (GameScreen) this;
        if( isPressed( 22 ) ) {
          showScreen( 7 );
          return;
        }
        if( isPressed( 21 ) ) {
          screen.board.scorecardShown = 1;
          keyPressed( screen.board.scorecardShown );
          return;
        }
        // When 10 or 0 is pressed on any other tile type, nothing happens.
        if( !isPressed( 10 ) && !isPressed( 0 ) ) {
          handleKey(key);
          break;
        }
        if( ( screen.board.tileType == 8 ) || ( screen.board.tileType == 7 ) ){
          screen.board.skipRequested = true;
          return;
        }
      break;
    }
    
  }

  /**
   * Every stage, known or not, reports true; stages other than 5 and 13 load nothing.
   */
  protected final boolean loadStage( int stage ) {
    switch( stage ) {
      case 5:
        loadTextLines( 2 );
        GameScreen.instance.loadAssets();
        break;
      case 13 :
        String trophyPath = "/trophy_bronze.plte";
        // Mode 1 uses the silver palette, 2 gold, anything else bronze.
        switch(GameScreen.instance.getMode()){
          case 1 :
            trophyPath = "/trophy_silver.plte";
            break;
          case 2 :
            trophyPath = "/trophy_gold.plte";
            break;          
       }
        
        
        // If roundWins differs from the difficulty code, set 178 or 179 is picked at random:
        // nextInt() % 2 is -1, 0 or 1, and abs maps it to 0 or 1.
        if(RaceScreen.roundWins != GameScreen.getDifficultyCode()){        
          avatarSet = GameScreen.instance.getSpriteSet( Math.abs(getRandom().nextInt() % 2) + 178 );
          avatarView = new Animation( avatarSet, 0, 0, 0, 0, 0, true );
        } else {

          // Otherwise set 180 is used, and the image at part 2, entry 10, is replaced with the
          // badge recoloured by the mode's palette.
          avatarSet = GameScreen.instance.getSpriteSet( 180 );
                    
          byte[] trophyImage;
          
          trophyImage = ByteUtil.applyPalette( ((GameScreen)this).getBytes(26), ResourceLoader.readResource(trophyPath) );
          
          
          ((SpriteImage[])avatarSet.parts[ 2 ]) [ 10 ].image = Image.createImage( trophyImage, 0, trophyImage.length );
          avatarView = new Animation( avatarSet, 0, true );    
        }
        
        SpriteSetManager assets = GameScreen.instance.spriteSets;
        
        // For each of six frames, red is applied to the base file, then green to the red bytes,
        // purple to the green and yellow to the purple. Each colour is thus derived from the
        // previous one rather than from the base.
        byte[] baseFirework = ResourceLoader.readResource( "/winGame01.png" );
        
        byte[] tempFrame = ByteUtil.applyPalette( baseFirework, ResourceLoader.readResource( "/fireworkRed.plte" ) );
        // Image ids for frame n (0 to 5): red 134 + n, green 146 + n, purple 152 + n, yellow 158 +
        // n; e.g. frame 3 gives 137, 149, 155, 161.
        assets.putImage(134, Image.createImage( tempFrame, 0, tempFrame.length ) );
        tempFrame = ByteUtil.applyPalette( tempFrame, ResourceLoader.readResource( "/fireworkGreen.plte" ) );
        assets.putImage(146, Image.createImage( tempFrame, 0, tempFrame.length ) );
        tempFrame = ByteUtil.applyPalette( tempFrame, ResourceLoader.readResource( "/fireworkPurple.plte" ) );
        assets.putImage(152, Image.createImage( tempFrame, 0, tempFrame.length ) );
        tempFrame = ByteUtil.applyPalette( tempFrame, ResourceLoader.readResource( "/fireworkYellow.plte" ) );
        assets.putImage(158, Image.createImage( tempFrame, 0, tempFrame.length ) );

        
        baseFirework = ResourceLoader.readResource( "/firework0002.png" );        
        
        tempFrame = ByteUtil.applyPalette( baseFirework, ResourceLoader.readResource( "/fireworkRed.plte" ) );
        assets.putImage(135, Image.createImage( tempFrame, 0, tempFrame.length ) );
        tempFrame = ByteUtil.applyPalette( tempFrame, ResourceLoader.readResource( "/fireworkGreen.plte" ) );
        assets.putImage(147, Image.createImage( tempFrame, 0, tempFrame.length ) );
        tempFrame = ByteUtil.applyPalette( tempFrame, ResourceLoader.readResource( "/fireworkPurple.plte" ) );
        assets.putImage(153, Image.createImage( tempFrame, 0, tempFrame.length ) );
        tempFrame = ByteUtil.applyPalette( tempFrame, ResourceLoader.readResource( "/fireworkYellow.plte" ) );
        assets.putImage(159, Image.createImage( tempFrame, 0, tempFrame.length ) );
        
        
        baseFirework = ResourceLoader.readResource( "/firework0003.png" );        
        
        tempFrame = ByteUtil.applyPalette( baseFirework, ResourceLoader.readResource( "/fireworkRed.plte" ) );
        assets.putImage(136, Image.createImage( tempFrame, 0, tempFrame.length ) );
        tempFrame = ByteUtil.applyPalette( tempFrame, ResourceLoader.readResource( "/fireworkGreen.plte" ) );
        assets.putImage(148, Image.createImage( tempFrame, 0, tempFrame.length ) );
        tempFrame = ByteUtil.applyPalette( tempFrame, ResourceLoader.readResource( "/fireworkPurple.plte" ) );
        assets.putImage(154, Image.createImage( tempFrame, 0, tempFrame.length ) );
        tempFrame = ByteUtil.applyPalette( tempFrame, ResourceLoader.readResource( "/fireworkYellow.plte" ) );
        assets.putImage(160, Image.createImage( tempFrame, 0, tempFrame.length ) );
        
        
        baseFirework = ResourceLoader.readResource( "/firework0004.png" );        
        
        tempFrame = ByteUtil.applyPalette( baseFirework, ResourceLoader.readResource( "/fireworkRed.plte" ) );
        assets.putImage(137, Image.createImage( tempFrame, 0, tempFrame.length ) );
        tempFrame = ByteUtil.applyPalette( tempFrame, ResourceLoader.readResource( "/fireworkGreen.plte" ) );
        assets.putImage(149, Image.createImage( tempFrame, 0, tempFrame.length ) );
        tempFrame = ByteUtil.applyPalette( tempFrame, ResourceLoader.readResource( "/fireworkPurple.plte" ) );
        assets.putImage(155, Image.createImage( tempFrame, 0, tempFrame.length ) );
        tempFrame = ByteUtil.applyPalette( tempFrame, ResourceLoader.readResource( "/fireworkYellow.plte" ) );
        assets.putImage(161, Image.createImage( tempFrame, 0, tempFrame.length ) );

        baseFirework = ResourceLoader.readResource( "/firework0005.png" );        
        
        tempFrame = ByteUtil.applyPalette( baseFirework, ResourceLoader.readResource( "/fireworkRed.plte" ) );
        assets.putImage(138, Image.createImage( tempFrame, 0, tempFrame.length ) );
        tempFrame = ByteUtil.applyPalette( tempFrame, ResourceLoader.readResource( "/fireworkGreen.plte" ) );
        assets.putImage(150, Image.createImage( tempFrame, 0, tempFrame.length ) );
        tempFrame = ByteUtil.applyPalette( tempFrame, ResourceLoader.readResource( "/fireworkPurple.plte" ) );
        assets.putImage(156, Image.createImage( tempFrame, 0, tempFrame.length ) );
        tempFrame = ByteUtil.applyPalette( tempFrame, ResourceLoader.readResource( "/fireworkYellow.plte" ) );
        assets.putImage(162, Image.createImage( tempFrame, 0, tempFrame.length ) );
        
        baseFirework = ResourceLoader.readResource( "/firework0006.png" );        
        
        tempFrame = ByteUtil.applyPalette( baseFirework, ResourceLoader.readResource( "/fireworkRed.plte" ) );
        assets.putImage(139, Image.createImage( tempFrame, 0, tempFrame.length ) );
        tempFrame = ByteUtil.applyPalette( tempFrame, ResourceLoader.readResource( "/fireworkGreen.plte" ) );
        assets.putImage(151, Image.createImage( tempFrame, 0, tempFrame.length ) );
        tempFrame = ByteUtil.applyPalette( tempFrame, ResourceLoader.readResource( "/fireworkPurple.plte" ) );
        assets.putImage(157, Image.createImage( tempFrame, 0, tempFrame.length ) );
        tempFrame = ByteUtil.applyPalette( tempFrame, ResourceLoader.readResource( "/fireworkYellow.plte" ) );
        assets.putImage(163, Image.createImage( tempFrame, 0, tempFrame.length ) );

        
        
        // Set 133 is loaded from the layout file and the six base frame names joined by commas,
        // and stored straight into the entries map.
        assets.entries.put(new Integer(133), 
            SpriteSet.load( "/winGame01.uspac", 
            "/winGame01.png"         + "," + 
            "/firework0002.png" + ","  + 
            "/firework0003.png"  + "," + 
            "/firework0004.png"  + "," + 
            "/firework0005.png"  + "," + 
            "/firework0006.png", null ) );
       
         


        // Three balls with delays 0, 200 and 400, so they start one after another.
        avatarViews = new Animation[ 3 ];
        avatarViews[ 0 ] = GameScreen.instance.createBall();
        avatarViews[ 1 ] = GameScreen.instance.createBall();
        avatarViews[ 2 ] = GameScreen.instance.createBall();
        for( int i=0; i < avatarViews.length; ++i ) {
          avatarViews[i].setDelay(i * 200);
        }
        break;
    }
    return true;
  }

  protected final void resumePlay(){
    state = 1;
    // Since state was just set, only case 1 runs. current gets the select token when
    // GameScreen.ready and null otherwise, and spare gets the menu label.
    switch(state){
        case 1:
          setCurrent( GameScreen.ready ? getSelectToken() : null );
          spare = getMenuLabel();
        break;
    }   
  }

  protected final void paintOverlay( Graphics g ) {
    switch( state ) {
      case 1 :
        drawBackground( g );
        // current is kept only while GameScreen.ready. If it was null while ready, it is restored
        // from GameScreen.instance.previous, but drawLabels still gets null this frame and sees
        // the restored value from the next paint.
        Object currentText = GameScreen.ready ? current : null;
        setCurrent( currentText );
        if( ( currentText == null ) && ( GameScreen.ready ) ){
          setCurrent( GameScreen.instance.previous );
        }

        // current fills the required row and spare the last row.
        drawLabels( g, (char[])currentText, (char[])spare );
        break;
    }
  }
}
