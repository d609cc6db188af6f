/*
 * Runs a menu-driven screen whose behaviour depends on a numeric state, with the shown Menu kept
 * in store. Tables are assembled by calling setup, then addEntry any number of times, then build,
 * which hands the finished Menu to store. enterState changes the state, zeroes both timers and
 * takes its table from createTable. Each update tick scrolls the focused frame, routes keys by the
 * menu's type, animates per state, sends confirm and back keys to handleKey or advanceNode, and
 * fires the timed onEnter and onExit callbacks. Some states cast this to GameScreen or MenuScreen,
 * so those states only work on those subclasses.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class NavigationScreen extends Timeline {

	/**
	 * Menu that update, render, handleKey and advanceNode act on; build and enterState replace it
	 * and reset rewrites it in place.
	 */
	public Menu store;
	
	/**
	 * Menu under construction between setup and build; build leaves it null, so every table needs
	 * its own setup call first.
	 */
	private Menu builder;
	/**
	 * Pending entries, two elements per entry; null when none are queued, and cleared by build and
	 * reset.
	 */
	private Vector entries;
	
	/**
	 * Current state number that render and update switch on; only enterState and reset change it.
	 */
	private int state;
	/**
	 * Time summed from update's delta since the last onEnter call or state change, compared with
	 * slot 5 of store.get(0).
	 */
	private long elapsedTime;
	/**
	 * Time summed toward the next onExit call, compared with slot 6 of store.get(0); only one
	 * period is subtracted per call.
	 */
	private long periodTime;
	
	/**
	 * Blanks the shown menu in place without calling createTable and drops pending entries. State
	 * becomes 0, so a following enterState passes 0 to createTable as the previous state.
	 */
	public final void reset() {
		this.entries = null;
		this.state = 0;
		this.store.setKind(-1);
		this.store.setCurrent(null);
		this.store.setTarget(null, -3);
		this.store.setAltTarget(null, -3);
		this.store.setNext(-1);
		this.store.setPrev(-1);
		this.store.finishBuild();
	}
	
	/**
	 * A next or prev of -3 stores a null object with -2 as that target; any other value is stored
	 * with onKill or onRelease. The secondary object is set to null after finishBuild, so
	 * enterState copies null into spare for such a table unless something sets it later.
	 */
	public final void setup(int index, int type, char[] text, int next, int prev, Object onKill, Object onRelease) {
		builder = new Menu();
		builder.setKind(type);
		builder.setCurrent(text == null ? null : wrapText(text, null));
		
		if (next != -3) {
			builder.setTarget(onKill, next);
		} else {
			builder.setTarget(null, -2);
		}
		
		if (prev != -3) {
			builder.setAltTarget(onRelease, prev);
		} else {
			builder.setAltTarget(null, -2);
		}
		
		builder.setNext(-1);
		builder.setPrev(-1);
		builder.finishBuild();
		
		builder.setSecondary(null);
	}
	
	// entries are kept in pairs: the wrapped text, then {next, value}
	public final void addEntry(int type, int next, char[] text, char[][] prevText, int value) {
		// The text is wrapped at once, so the queue holds ready lines; entries keep the order of
		// the calls.
		char[][] message = wrapText(text, prevText);
		if (entries == null) entries = new Vector(2);
		
		entries.addElement(message);
		entries.addElement(new int[]{next, value});
	}

	/**
	 * Needs a prior setup because it writes into builder. All target slots start at -1 before each
	 * entry's own value is written with setEntryTarget.
	 */
	public final Menu build() {
		if (entries != null) {
			// Example: three addEntry calls leave six elements, so count is 3 and the pair
			// starting at element 4 fills slot 2.
			int count = entries.size() / 2;
			builder.setEntries(
				new char[count][0][0], 
				new int[count], 
				new int[count]);
			
			int[] data = new int[count];
			for (int i = 0; i < count; i++) {
				data[i] = -1;
			}

			builder.setTargets(data);

			for (int i = 0; i < entries.size(); i += 2) {
				int[] value = (int[])entries.elementAt(i + 1);
				builder.setEntry(i / 2, (char[][])entries.elementAt(i), value[0]);
				builder.setEntryTarget(i / 2, value[1]);
			}
			
			// Consumed here, so a later build with no new addEntry calls yields a menu without
			// entries.
			entries = null;
		}
		
		// Ownership moves to store; builder is nulled so leftover builder state can't leak into
		// the next table.
		store = builder;
		builder = null;
		
		return store;
	}
	
	/**
	 * The old state is saved before the field changes because createTable receives both. Zeroing
	 * the timers makes the timed callbacks count from the moment of the switch.
	 */
	public synchronized final void enterState(int state) {
		final int oldState = this.state;
		this.state = state;
		
		this.elapsedTime = 0;
		this.periodTime = 0;
		
		store = createTable(state, oldState);
		
		// current and spare come from the new table, so keys 21 and 22 in handleKey act on this
		// table's objects.
		setCurrent(store.getCurrent());
		super.spare = store.getSecondary();
	}
	
	public final void render(Graphics g) {
	    switch (state) {
	    case 60: {
	        // The lost match: the table (play again, exit) and the player's lose animation.
	        paintTable(g, store, state);
	        GameScreen game = (GameScreen)this;
	        if (game.avatarView != null) {
	            game.avatarView.paint(g, 0, game.getHeight());
	        }
	    } break;
	    case 56: {
            ((GameScreen)this).paintTournamentWon(g);
        } break;
	    case 54: {
	        ((GameScreen)this).paintNotice(g);
	    } break;
	    case 29:
	    case 30:
	    case 31: {
	    	GameScreen game = (GameScreen)this;
	    	// Labels are loaded on the first trophy frame and reused afterwards.
	    	if (game.getLabels() == null) {
	    		game.setLabels(game.loadTextLines(1));
	    	}

	    	String imagePath = "/trophy_bronze.plte";
	    	
	    	int offset = 0;
	    	int awardbase = 0;
	    	int trophyMode = 0;
	    	
	    	// Both width and 205 are shifted left by 12 before FixedMath.div and the result is
	    	// shifted right by 12; the result is used as a vertical gap below.
	    	final int height = FixedMath.div(getWidth() << 12, 205 << 12) >> 12;
	    	
	    	int lastY;
	    	// Modes 0 to 2 choose the award text, the palette file and the number put into text
	    	// 348; any other mode keeps the bronze path with awardbase 0 and number 0.
	    	switch (game.getMode()) {
	    	case 0:
	    		awardbase = 341;
	    		imagePath = "/trophy_bronze.plte";
	    		trophyMode = 3;
	    		break;
	    	case 1:
	    		awardbase = 342;
	    		imagePath = "/trophy_silver.plte";
	    		trophyMode = 4;
	    		break;
	    	case 2:
	    		awardbase = 343;
	    		imagePath = "/trophy_gold.plte";
	    		trophyMode = 5;
	    		break;
	    	}
	    	
	    	String value = String.valueOf(trophyMode);
	    	
	    	char[][] trophyLines = StringTable.formatLines(game.getFont(), game.getText(348, game.getLabels(), 1), this.getWidth(), new char[][]{value.toCharArray()});
	    	char[] awardName = game.getText(awardbase, game.getLabels(), 1);
	    	char[] header = game.getText(344, game.getLabels(), 1);
	    	
	    	char[][] msg = StringTable.formatLines(game.getFont(), game.getText(340, game.getLabels(), 1), this.getWidth(), new char[][]{awardName});
	    	
	    	value = null;
	    	
	    	lastY = game.drawFrame(g);
			// The header is drawn black one pixel right and down, then white at the true spot,
			// giving a drop shadow.
			g.setColor(0);
			game.getSmallFont().drawText(g, header, 0, header.length, (this.getWidth() >> 1) + 1, ((lastY - game.getSmallFont().getHeight2()) >> 1) + 1, Graphics.HCENTER | Graphics.TOP);
			g.setColor(0x00FFFFFF);
			game.getSmallFont().drawText(g, header, 0, header.length, this.getWidth() >> 1, (lastY - game.getSmallFont().getHeight2()) >> 1, Graphics.HCENTER | Graphics.TOP);

	    	// The trophy image is rebuilt from its palette on every frame and dropped once drawn.
	    	byte[] trophyData = ByteUtil.applyPalette(game.getBytes(26), ResourceLoader.readResource(imagePath));
	    	Image trophy = Image.createImage(trophyData, 0, trophyData.length);
	    	trophyData = null;
	    	
	    	// The award message starts one gap below the height of the game's image.
	    	lastY = offset + (game.getImage().getHeight() + height);
	    	
	    	for (int i = 0; i < msg.length; i++) {
    			game.getFont().drawText(g, msg[i], 0, msg[i].length, this.getWidth() >> 1, lastY, Graphics.HCENTER | Graphics.TOP);
    			lastY += game.getFont().getHeight2();
			}
	    	msg = null;
	    	
	    	g.drawImage(trophy, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
	    	// Addition binds tighter than the shift, so with a 64-pixel trophy this is (320 + 64)
	    	// >> 1 = 192 plus the gap, just under the trophy centred at y 160.
	    	lastY = (320 + trophy.getHeight() >> 1) + height;
	    	trophy = null;
	    	for (int i = 0; i < trophyLines.length; i++) {
	    		game.getFont().drawText(g, trophyLines[i], 0, trophyLines[i].length, this.getWidth() >> 1, lastY, Graphics.HCENTER | Graphics.TOP);
	    		lastY += game.getFont().getHeight2();
	    	}
	    } break;
	    default: {
	        paintTable(g, store, state);
	    };
	    }
	}
	
	/**
	 * Key 21 uses current and key 22 uses spare; a null object means nothing happens. An indexOf
	 * result of -2 follows the selected entry's target, -1 hands the object to bindNodeWithData,
	 * and any other index is entered as a state.
	 */
	private void handleKey(int key) {
		if (key == 21) {
			if (super.current != null) {
				int index = store.indexOf(super.current);
				if (index == -2 && super.current != null) {
					advanceNode();
					return;
				}
				
				if (index == -1) {
					bindNodeWithData(store, state, super.current);
				} else {
					enterState(index);
				}
			}
		} else if (key == 22) {
			if (super.spare != null) {
				int index = store.indexOf(super.spare);
				if (index == -2 && super.spare != null) {
					advanceNode();
					return;
				}
				
				if (index == -1) {
					bindNodeWithData(store, state, super.spare);
				} else {
					enterState(index);
				}
			}
		}
	}

	public final void update(int delta) {
		// Each frame owns eight shorts: position, page size, max position, an unread slot, item
		// count, previous position, vertical flag and paged flag. Vertical frames scroll with keys
		// 17 and 18, others with 15 and 16.
		if (store.getType() != -2 && super.index != -1) {
			int off = index << 3;
			boolean vert = frames[off + 6] == 1;
			
			short position = frames[off + 0];
			short maxPosition = frames[off + 2];
			short previous = frames[off + 5];
			short count = frames[off + 4];
			short pageSize = frames[off + 1];
			
			boolean paged = frames[off + 7] == 1;
			
			if (isPressed(vert ? 18 : 16)) {
				previous = position;
				if (position < maxPosition) {
					position = (short)Math.min(position + 1, maxPosition);
				}
			} else if (isPressed(vert ? 17 : 15)) {
				previous = position;
				position = (short)Math.max(position - 1, 0);
			} else if (paged && isPressed(14)) {
				previous = position;
			    // Paging only moves when a full page remains. Example: count 10, page 4, position
			    // 5 gives 5 < 6, so position becomes min(9, 9) = 9; at position 6 it stays.
			    if (position < count - pageSize) {
			        position = (short)Math.min(position + pageSize, count - 1);
				}
			}
			
			frames[off + 5] = previous;
			frames[off + 0] = position;
		}
		
		// Type -4 hands the tick to processInput, type -5 treats keys as text input, and other
		// types cycle the selection with keys 15 and 16.
		if (store.getType() == -4) {
			processInput(delta);
		} else if (store.getType() == -5) {
			if (isPressed(15)) {
				onPauseInput();
			} else if (isPressed(16)) {
				onResumeInput();
			} else if (isPressed(17)) {
				onSelectInput();
			} else {
				// Every key pressed this tick is typed in index order, with onAfterSelect after
				// each one.
				for (int i = 0; i < keyCodes.length; i++) {
					if (isPressed(i)) {
						super.typeChar(keyCodes[i]);
						onAfterSelect();
					}
				}
			}
		} else {
			if (store.getType() != -4 && store.getType() != -5)
				if (isPressed(16)) {
					char[][][] entries = store.getItems();
					
					int[] data = store.get(0);
					int index = data[2];
					// When slot 1 isn't -3 the index wraps: with three items, index 2 moves to 0.
					// Otherwise only slot 7 changes, capped at getCount() - 1.
					if (data[1] != -3) {
						data[2] = index + 1 >= entries.length ? 0 : index + 1;
						data[7] = store.getId(data[2]);
					} else {
						data[7] = Math.min(store.getCount() - 1, index + 1);
					}
				} else if (store.getType() != -4 && store.getType() != -5)
					if (isPressed(15)) {
						char[][][] entries = store.getItems();
						
						int[] data = store.get(0);
						int index = data[2];
						if (data[1] != -3) {
							data[2] = index - 1 < 0 ? entries.length - 1 : index - 1;
							data[7] = store.getId(data[2]);
						} else {
							data[7] = Math.max(0, index - 1);
						}
					}
		}
		
		// Keys 17 and 18 step the slot modulo the player count, so with 4 players slot 3 goes to
		// 0. reset sets state 0 first, so enterState(52) rebuilds the table as a fresh entry.
		if ((state == 52) && (isPressed(17) || isPressed(18))) {
			MenuScreen menuScreen = (MenuScreen)this;
			switch (state) {
			case 52: {
				MenuScreen2.selectedSlot = (MenuScreen2.selectedSlot+1)%(RaceScreen.DEFAULT_PLAYERS);
				menuScreen.reset();
				menuScreen.enterState(52);
			} break;
			}
		}
		
	    // Cases 55 and 56 fall through, so state 55 runs all three animation steps, 56 the last
	    // two and 60 only the player step.
	    switch (state) {
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 17: {
		    if (isFrameDone()) {
		        GameScreen.dirty = false;
		    } else {
		        GameScreen.dirty = true;
		    }
		} break;
		// Entries 30 and 31 lose their target while achievement 0 or 1 is missing. setCurrent is
		// called in every branch so the change shows on the same tick.
		case 28: {
			if (store.getSelectedId() == 30 && !GameScreen.instance.isAchievement(0)) {
				store.setTarget(null, -3);
				setCurrent(store.getCurrent());
			} else if (store.getSelectedId() == 31 && !GameScreen.instance.isAchievement(1)) {
				store.setTarget(null, -3);
				setCurrent(store.getCurrent());
			} else {
				store.setTarget(GameScreen.instance.getSelectToken(), -2);
				setCurrent(store.getCurrent());
			}
		} break;
		// A finished avatar animation is replaced with one built from sprite set 176.
		case 55: {
			if (GameScreen.instance.avatarView != null) {
				if (GameScreen.instance.avatarView.finished) {
					GameScreen.instance.avatarSet = GameScreen.instance.getSpriteSet(176);
	        		GameScreen.instance.avatarView = new Animation(GameScreen.instance.avatarSet, 0, true);
				}
			}
		}
		// falls through
		case 56: {
			Animation[] views = GameScreen.instance.avatarViews;
			if (views != null) {
			    for (int i = 0; i < views.length; i++) {
	        		Animation a = views[i];
	        		if (a != null) {
	        			a.advanceBy(delta);
	        			if (a.finished) {
	        				// A finished view is swapped for createBall's result and first
	        				// advanced on the next tick.
	        				views[i] = GameScreen.instance.createBall();
	        			}
	        		}
	        	}
			}
		}
		// falls through
		case 60: {
			GameScreen game = (GameScreen)this;
			game.board.players[0].animate(delta, true);
			
			if (game.avatarView != null) {
				game.avatarView.advanceBy(delta);
			}
		} break;
	    }
	    
		// Earlier tests win: in states 57 and 58, keys 5 and 14 confirm through key 21 before the
		// general key 14 branch is checked.
		if ((state == 57 || state == 58) && (isPressed(5) || isPressed(14))) {
			((NavigationScreen) (MenuScreen) this).handleKey(21);
		} else if (isPressed(14)) {
			advanceNode();
		} else if (isPressed(21)) {
			handleKey(21);
		} else if (isPressed(22)) {
			handleKey(22);
		} else if (state == 57 && RaceScreen.DEFAULT_PLAYERS > 1 && (isPressed(17) || isPressed(18))) {
			((NavigationScreen) (MenuScreen) this).handleKey(21);
		} else if (state == 58 && (isPressed(17) || isPressed(18))) {
			((NavigationScreen) (MenuScreen) this).handleKey(22);
		} else if (state == 59) {
			// State 59 edits GameStats.values for the selected id: keys 17 and 4 lower it, 18 and
			// 6 raise it, with keys 4 and 6 moving ten steps.
			if (isPressed(17) || isPressed(4)) {
				char[][] message = null;
				
				int increment = (isPressed(4)) ? 10 : 1;
				switch (store.getSelectedId()) {
				case 0: {
					final int step = increment;
					// Mean values refuse a step that would pass their bound instead of clamping.
					// Example: at -250 a ten-step decrease would reach -260, below -256, so the
					// value stays at -250.
					if (GameStats.values[0] >= step - 256) {
						GameStats.values[0] -= step;
					}
					message = wrapText((new StringBuffer()).append("Angle mean: ").append(GameStats.values[0]).toString().toCharArray(), null);
				} break;
				case 1: {
					final int step = increment;
					// Deviation values clamp at 0 on decrease and have no upper bound on increase.
					if (GameStats.values[1] >= step) {
						GameStats.values[1] -= step;
					} else {
						GameStats.values[1] = 0;
					}
					message = wrapText((new StringBuffer()).append("Angle deviation: ").append(GameStats.values[1]).toString().toCharArray(), null);
				} break;
				case 2: {
					final int step = increment * 410;
					if (GameStats.values[2] >= step - 17377) {
						GameStats.values[2] -= step;
					}
					message = wrapText((new StringBuffer()).append("Position mean: ").append(Format.format(GameStats.values[2])).toString().toCharArray(), null);
				} break;
				case 3: {
					final int step = increment * 205;
					if (GameStats.values[3] >= step) {
						GameStats.values[3] -= step;
					} else {
						GameStats.values[3] = 0;
					}
					message = wrapText((new StringBuffer()).append("Position deviation: ").append(Format.format(GameStats.values[3])).toString().toCharArray(), null);
				} break;
				case 4: {
					final int step = increment * 20480;
					// Value 4 clamps to its floor of 219730 rather than refusing the step.
					if (GameStats.values[4] >= step + 219730) {
						GameStats.values[4] -= step;
					} else {
						GameStats.values[4] = 219730;
					}
					message = wrapText((new StringBuffer()).append("Power mean: ").append(Format.format(GameStats.values[4])).toString().toCharArray(), null);
				} break;
				case 5: {
					final int step = increment << 12;
					if (GameStats.values[5] >= step) {
						GameStats.values[5] -= step;
					} else {
						GameStats.values[5] = 0;
					}
					message = wrapText((new StringBuffer()).append("Power deviation: ").append(Format.format(GameStats.values[5])).toString().toCharArray(), null);
				} break;
				case 6: {
					final int step = increment << 11;
					if (GameStats.values[6] >= step - 98304) {
						GameStats.values[6] -= step;
					}
					message = wrapText((new StringBuffer()).append("Spin mean: ").append(Format.format(GameStats.values[6])).toString().toCharArray(), null);
				} break;
				case 7: {
					final int step = increment << 10;
					if (GameStats.values[7] >= step) {
						GameStats.values[7] -= step;
					} else {
						GameStats.values[7] = 0;
					}
					message = wrapText((new StringBuffer()).append("Spin deviation: ").append(Format.format(GameStats.values[7])).toString().toCharArray(), null);
				} break;
				case 8: {
					// The assignment toggles shotCopy and tests the new value; turning it on
					// zeroes all four deviations, and the four entries are rewritten below so they
					// show the change.
					if ((GameStats.shotCopy = !GameStats.shotCopy)) {
						GameStats.values[3] = 0;
						GameStats.values[1] = 0;
						GameStats.values[5] = 0;
						GameStats.values[7] = 0;
					}
					message = wrapText((new StringBuffer()).append("Shot copy: ").append(GameStats.shotCopy).toString().toCharArray(), null);
					
					store.setEntry(store.getEntryIndex(3), 
							wrapText((new StringBuffer()).append("Position deviation: ").append(Format.format(GameStats.values[3])).toString().toCharArray(), null), 
							store.getEntryIndex(3));
					store.setEntry(store.getEntryIndex(1), 
							wrapText((new StringBuffer()).append("Angle deviation: ").append(GameStats.values[1]).toString().toCharArray(), null), 
							store.getEntryIndex(1));
					store.setEntry(store.getEntryIndex(5), 
							wrapText((new StringBuffer()).append("Power deviation: ").append(Format.format(GameStats.values[5])).toString().toCharArray(), null), 
							store.getEntryIndex(5));
					store.setEntry(store.getEntryIndex(7), 
							wrapText((new StringBuffer()).append("Spin deviation: ").append(Format.format(GameStats.values[7])).toString().toCharArray(), null), 
							store.getEntryIndex(7));
				} break;
				}
				
				// The selected entry gets the new text; an id outside 0 to 8 leaves message null,
				// and null is what gets passed.
				store.setEntry(store.getSelectedId(), message, store.getSelectedId());
			} else if (isPressed(18) || isPressed(6)) {
				char[][] message = null;
								
				int increment = (isPressed(6)) ? 10 : 1;
				switch (store.getSelectedId()) {
				case 0: {
					final int step = increment;
					if (GameStats.values[0] <= 256 - step) {
						GameStats.values[0] += step;
					}
					message = wrapText((new StringBuffer()).append("Angle mean: ").append(GameStats.values[0]).toString().toCharArray(), null);
				} break;
				case 1: {
					GameStats.values[1] += increment;
					message = wrapText((new StringBuffer()).append("Angle deviation: ").append(GameStats.values[1]).toString().toCharArray(), null);
				} break;
				case 2: {
					final int step = increment * 410;
					if (GameStats.values[2] <= 17377 - step) {
						GameStats.values[2] += step;
					}
					message = wrapText((new StringBuffer()).append("Position mean: ").append(Format.format(GameStats.values[2])).toString().toCharArray(), null);
				} break;
				case 3: {
					GameStats.values[3] += increment * 205;
					message = wrapText((new StringBuffer()).append("Position deviation: ").append(Format.format(GameStats.values[3])).toString().toCharArray(), null);
				} break;
				case 4: {
					final int step = increment * 20480;
					// Value 4 clamps to its ceiling of 384526 rather than refusing the step.
					if (GameStats.values[4] <= 384526 - step) {
						GameStats.values[4] += step;
					} else {
						GameStats.values[4] = 384526;
					}
					message = wrapText((new StringBuffer()).append("Power mean: ").append(Format.format(GameStats.values[4])).toString().toCharArray(), null);
				} break;
				case 5: {
					GameStats.values[5] += increment << 12;
					message = wrapText((new StringBuffer()).append("Power deviation: ").append(Format.format(GameStats.values[5])).toString().toCharArray(), null);
				} break;
				case 6: {
					final int step = increment << 11;
					if (GameStats.values[6] <= 98304 - step) {
						GameStats.values[6] += step;
					}
					message = wrapText((new StringBuffer()).append("Spin mean: ").append(Format.format(GameStats.values[6])).toString().toCharArray(), null);
				} break;
				case 7: {
					GameStats.values[7] += increment << 10;
					message = wrapText((new StringBuffer()).append("Spin deviation: ").append(Format.format(GameStats.values[7])).toString().toCharArray(), null);
				} break;
				case 8: {
					if ((GameStats.shotCopy = !GameStats.shotCopy)) {
						GameStats.values[3] = 0;
						GameStats.values[1] = 0;
						GameStats.values[5] = 0;
						GameStats.values[7] = 0;
					}
					message = wrapText((new StringBuffer()).append("Shot copy: ").append(GameStats.shotCopy).toString().toCharArray(), null);
					
					store.setEntry(store.getEntryIndex(3), 
							wrapText((new StringBuffer()).append("Position deviation: ").append(Format.format(GameStats.values[3])).toString().toCharArray(), null), 
							store.getEntryIndex(3));
					store.setEntry(store.getEntryIndex(1), 
							wrapText((new StringBuffer()).append("Angle deviation: ").append(GameStats.values[1]).toString().toCharArray(), null), 
							store.getEntryIndex(1));
					store.setEntry(store.getEntryIndex(5), 
							wrapText((new StringBuffer()).append("Power deviation: ").append(Format.format(GameStats.values[5])).toString().toCharArray(), null), 
							store.getEntryIndex(5));
					store.setEntry(store.getEntryIndex(7), 
							wrapText((new StringBuffer()).append("Spin deviation: ").append(Format.format(GameStats.values[7])).toString().toCharArray(), null), 
							store.getEntryIndex(7));
				} break;
				}
				
				store.setEntry(store.getSelectedId(), message, store.getSelectedId());
			}
		}
		
		elapsedTime += delta;
		periodTime += delta;
		// A limit of -1 turns a timer off. The entry timer restarts from 0, so its limit is
		// measured from the last call.
		if ((store.get(0)[5]) != -1 && elapsedTime >= (store.get(0)[5])) {
			onEnter(state);
			elapsedTime = 0;
		}

		if ((store.get(0)[6]) != -1 && periodTime >= (store.get(0)[6])) {
			// Subtracting keeps the overshoot: with a limit of 500 and 530 accumulated, 30 carries
			// into the next period.
			periodTime -= (store.get(0)[6]);
			onExit(state);
		}
		
	}
	
	/**
	 * The selected entry's target decides: -1 goes to bindNode, -4 does nothing, and any other
	 * value is entered as a state.
	 */
	private void advanceNode() {
		int next = store.getTargets()[store.getSelectedIndex()];
		if (next == -1) {
			bindNode(store, state);
			return;
		}
		
		if (next != -4) {
			enterState(next);
		}
	}
	
	public final int getMenuId() {
		return state;
	}
	
	/**
	 * Turns raw text into lines; addEntry passes its extra lines as the second argument and all
	 * other callers pass null.
	 */
	public abstract char[][] wrapText(char[] buffer, char[][] store);
	/**
	 * Called by render for state 60 and for every state it doesn't draw itself.
	 */
	public abstract void paintTable(Graphics g, Menu table, int state);
	/**
	 * Supplies the new store on each state change, given the new and previous states.
	 */
	public abstract Menu createTable(int currentState, int lastState);
	/**
	 * Called by update when the entry timer's limit in slot 5 is reached.
	 */
	public abstract void onEnter(int currentState);
	/**
	 * Called by update each time a full period from slot 6 passes.
	 */
	public abstract void onExit(int currentState);
	/**
	 * Called by advanceNode when the selected entry's target is -1.
	 */
	public abstract void bindNode(Menu table, int state);
	/**
	 * Called by handleKey when the key's object isn't found in the table.
	 */
	public abstract void bindNodeWithData(Menu table, int state, Object data);
}
