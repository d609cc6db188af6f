/*
 * Runs a fixed-rate game loop on a canvas and overlays optional debug readouts. Each pass of run
 * applies any command queued by collectKey, snapshots and ages key states under the inherited
 * lock, and calls updateFrame under paintLock so paint never draws a half-updated frame. It then
 * repaints, handles pause and restart requests, and sleeps out the rest of the frame interval.
 * When active turns false the loop ends and the MIDlet is told to finish.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameLoopCanvas extends KeyInput
{
  private int frameCount;
  private long lastFrameMillis;
  /**
   * Overlay rows drawn by paint: row 0 is frames per window, row 1 free memory and row 2 total
   * memory. A null row is hidden, and a row shows "N/A" until its first refresh.
   */
  private char[][] texts = new char[3][];  
  /**
   * Index into lines of a matched key sequence, passed from collectKey to run; -1 means none.
   */
  private int pendingCommand = -1;
  private int maxLineLength = 0;
  private StringBuffer keyBuffer;  
  private Vector lines = new Vector();  
  public TextFont font;  
  private final Object paintLock;
  
  public GameLoopCanvas(){    
    paintLock = new Object();    
    initKeyArrays();   
    // key sequences: "#2005" toggles the frame counter, "#2006" the memory readout
    addLine("#2005");  
    addLine("#2006");
    active = true;  
  }
  
  public abstract void updateFrame(int frameIntervalMillis);
  
  public abstract void drawContent(Graphics g);
  
  public abstract int getFrameIntervalMillis();
  
  public final void addLine(String line){   
    lines.addElement(line);   
    maxLineLength = Math.max(line.length(), maxLineLength);
  }
  
  /**
   * Key 35 ('#') starts a fresh buffer. Digits are added only while the buffer is shorter than
   * maxLineLength, '*' and '#' are always added, and any other key drops the buffer. Example:
   * '#','2','0','0','5' builds "#2005", found at index 0, which is queued.
   */
  final void collectKey(int keyCode){
    if (keyCode == 35) {     
      keyBuffer = new StringBuffer();
    }   
    if (keyBuffer != null)    
    {      
      if (((keyBuffer.length() < maxLineLength) && (keyCode >= 48) && (keyCode <= 57)) || (keyCode == 42) || (keyCode == 35)) {       
        keyBuffer.append((char)keyCode);        
        int commandIndex;
        if ((commandIndex = lines.indexOf(keyBuffer.toString())) != -1) {          
          keyBuffer = null;          
          pendingCommand = commandIndex;
        }
        return;
      }      
      keyBuffer = null;
    }
  } 

  public final void paint(Graphics g){    
    synchronized (paintLock) {     
      drawContent(g);     
      // Each shown row gets a filled box the width of its text, then black text anchored top-left
      // (20). y advances for empty rows too, so each readout keeps its fixed slot.
      if((texts[0] != null) || ((texts[2] != null) && (font != null))){        
        int x = 0;    
        int y = 0;    
        g.setClip(x, y, getWidth(), getHeight());
        int lineHeight = font.getHeight2() + 1;    
        for(int i = 0; i < 3; i++){
          char[] textLine;    
          if((textLine = texts[i]) != null){      
            int lineWidth = font.getCharsWidth(textLine, 0, textLine.length);
            g.setColor(16711935);    
            g.fillRect(x, y, lineWidth, lineHeight);      
            g.setColor(0);    
            font.drawText(g, textLine, 0, textLine.length, x, y, 20);    
          }
          y += lineHeight;    
        }      
      }    
    }  
  }  
  
  public final int getElapsedTime(){
    return frameCount * getFrameIntervalMillis();
  }  
 
  public final void run(){    
    initKeyArrays();    
    lastFrameMillis = System.currentTimeMillis();       
    int frameCount = 0;    
    long windowStart = System.currentTimeMillis();    
    while(active){      
      // Command 0 toggles the frame row; command 1 shows or hides both memory rows together, based
      // on row 2.
      if(pendingCommand != -1){        
        if(pendingCommand == 0)
          texts[0] = texts[0] == null ? "N/A".toCharArray() : null;  
        else if(pendingCommand == 1)
          texts[2] = texts[1] =texts[2] == null ? "N/A".toCharArray() : null;
        else lines.elementAt(pendingCommand);
        pendingCommand = -1;   
      }      
      synchronized(lock){        
        // heldKeys gets this frame's snapshot. Then states 3 and 7 are cleared and any other
        // nonzero state gains bit 4, so 1 becomes 5 on the next frame.
        System.arraycopy(pressedKeys, 0, heldKeys, 0, 23);       
        for(int i = 0; i < 23; i++){
          if((pressedKeys[i] == 7) || (pressedKeys[i] == 3))
            pressedKeys[i] = 0;     
          else
            if(pressedKeys[i] != 0)
              pressedKeys[i] |= 4;      
        }      
      }      
      synchronized(paintLock){
        updateFrame(getFrameIntervalMillis());    
      }    
      repaint();  
      serviceRepaints();      
      frameCount++;
      this.frameCount++;      
      synchronized(this){
        // State 1 reinitialises and blocks in wait() until another thread notifies this object;
        // state 3 reinitialises and carries on.
        if (state == 1){            
          onDestroy();            
          onInit();           
          state = 2;
          try{
            wait();
          }catch(Exception e){}
        }else if (state == 3){           
          onDestroy();            
          onInit();           
          state = 0;
        }
      }      
      long now;     
      boolean firstIteration = true;
      while(true){
        now = System.currentTimeMillis();     
        int sleepInterval = (int)(getFrameIntervalMillis() - (now - lastFrameMillis));     
        // The first pass sleeps at least 1 ms, so the thread always yields. After that, a 50 ms
        // interval and a 30 ms frame give a 20 ms sleep, rechecked until the due time passes.
        if (firstIteration){         
          sleepInterval = Math.max(1, sleepInterval);
          firstIteration = false;
        }          
        if(sleepInterval <= 0)
          break;          
        try{
          Thread.sleep(sleepInterval);
        }catch (Exception e){}
      }        
      lastFrameMillis = now;       
      char[][] labels = texts;        
      // Frames are counted per window of just over a second and written to row 0 if shown; memory
      // rows refresh every frame.
      if(now - windowStart > 1000L){          
        windowStart = now;          
        if(labels[0] != null){           
          labels[0] = Integer.toString(frameCount).toCharArray();
        }          
        frameCount = 0;
      }        
      if(labels[2] != null){          
        labels[2] = Integer.toString((int)Runtime.getRuntime().totalMemory()).toCharArray(); 
        labels[1] = Integer.toString((int)Runtime.getRuntime().freeMemory()).toCharArray();
      }
    }     
    MIDlet midlet;  
    if((midlet = App.midlet) != null){    
      midlet.notifyDestroyed();    
      return;
    }  
  } 
 
}
