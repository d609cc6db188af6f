/*
 * Lays out and paints menu screens on a 240 by 320 display, choosing the layout by the menu's
 * negative type code and, for a few screens, by a screen id. updateLayout sets menuHeight and, for
 * list types, writes an eight-short scroll state into the inherited frames array. paintTable reads
 * that state back for types -8 and -9, so it needs updateLayout to have run for the current menu.
 * paintTable calls drawFrame to paint the panel background and get the top of the content area. It
 * then draws text, item lists, scoreboards and portraits over that area. drawLines and drawWrapped
 * are the shared line-drawing helpers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MenuScreen2 extends MenuCanvas
{
	/**
	 * The height of the menu area; paintTable uses it as areaHeight.
	 */
	private int menuHeight;
	/**
	 * Slot of board.scoreboards and board.players shown on scoreboard screen 52; screens 57 and 58
	 * pick their own scoreboard and portrait but still take the name panel from this slot.
	 */
	public static int selectedSlot = 0;
	/**
	 * Gates only the drawLabels call inside drawFrame; the drawLabels calls in paintTable ignore
	 * it.
	 */
	private static boolean drawEnabled = true;

	/**
	 * Sets menuHeight from the menu type and, for types other than -1, -2, -4 and -5, records a
	 * fresh scroll state; previousType is the type of the menu being left, and types not named in
	 * the switch keep the old menuHeight.
	 */
	public final void updateLayout(Menu menu, int previousType)
	{
		// The footer strip is one font line plus 4 pixels; with a font height of 14 it is 18.
		int footerHeight = this.getFont().getHeight2() + 4;

		switch(menu.getType())
		{
			case -10:
			case -3:
				// With an 18-pixel footer and a 40-pixel image from getImage, this leaves 262
				// pixels for the list area.
				this.menuHeight = 320 - footerHeight - this.getImage().getHeight();
				break;

			case -9:
			case -8:
			{
				int labelsHeight = 0;

				// Only type -9 reserves room for the extra labels, one font line plus 3 pixels
				// each, which paintTable draws below the list.
				if(this.getExtraLabels() != null && menu.getType() == -9)
				{
					labelsHeight = this.getExtraLabels().length * (this.getFont().getHeight2() + 3);
				}

				// Two extra labels at font height 14 take 34 pixels, so 262 drops to 228.
				this.menuHeight = 320 - footerHeight - this.getImage().getHeight() - labelsHeight;
				break;
			}

			case -5:
			case -4:
			case -2:
				this.menuHeight = 320 - this.getImage().getHeight() - footerHeight;
				break;

			default:
				break;
		}

		// These are the same types for which the block below writes no scroll state, so prevFrame
		// is called only when leaving a type that did write one.
		if(previousType != -1 && previousType != -2 && previousType != -4 && previousType != -5)
		{
			this.prevFrame();
		}

		if(menu.getType() != -1 && menu.getType() != -2 && menu.getType() != -4 && menu.getType() != -5)
		{
			// With menuHeight 250 and font height 14, the visible height is 222 and the pitch is 17,
			// giving 13 rows; 20 items leave frames[2] = 7.
			int visibleHeight = this.menuHeight - 2 * this.getFont().getHeight2();
			int count = menu.getCount();
			// Row pitch used throughout: one font line plus a 3-pixel gap.
			int rowHeight = this.getFont().getHeight2() + 3;
			// each scroll state occupies 8 shorts
			int offset = (super.index = Math.min(super.index + 1, 4)) << 3;

			// Guards the division below; with a zero pitch both row counts fall back to zero.
			if(rowHeight != 0)
			{
				short visibleRows = (short)(visibleHeight / rowHeight);
				super.frames[offset + 1] = visibleRows;
				// Negative when every item fits, for example 5 items and 13 rows give -8.
				super.frames[offset + 2] = (short)(count - visibleRows);
			}
			else
			{
				super.frames[offset + 2] = 0;
				super.frames[offset + 1] = 0;
			}

			super.frames[offset + 3] = (short)rowHeight;
			super.frames[offset + 4] = (short)count;
			// Slot 0 is the first visible row, which paintTable multiplies by slot 3 to scroll
			// types -8 and -9, so a new state starts unscrolled. Because index stops at 4, frames
			// needs at least 40 entries, and a fifth nested state overwrites slot 4.
			super.frames[offset] = 0;
			super.frames[offset + 5] = 0;
			super.frames[offset + 7] = 0;
			super.frames[offset + 6] = 0;
		}
	}

	/**
	 * Paints the whole menu for its type; screens 52, 53, 55, 56, 57 and 58 get special layouts,
	 * and each of them casts this to GameScreen, so it must be one.
	 */
	public final void paintTable(Graphics g, Menu menu, int screenId)
	{
		// Starts from a full-screen clip because the scoreboard and list branches narrow it.
		g.setClip(0, 0, 240, 320);

		switch(menu.getType())
		{
			case -10:
			case -3:
			{
				int top = this.drawFrame(g);

				if(menu.getText() != null)
				{
					char[][] lines = StringTable.formatLines(this.getSmallFont(), menu.getText()[0], 240, null);
					// The shift binds after the subtraction, so this centres one small-font line
					// in the gap above top: top 46 and height 10 give y 18.
					int y = top - this.getSmallFont().getHeight2() >> 1;

					// At most two wrapped lines are shown, each drawn in black one pixel down and
					// right and then in white on top, which gives a drop shadow.
					for(int line = 0, drawn = 0; line < lines.length && drawn < 2; drawn++, line++)
					{
						int x = 240 - this.getSmallFont().getCharsWidth(lines[line], 0, lines[line].length) >> 1;
						g.setColor(0);
						this.getSmallFont().drawText(g, lines[line], 0, lines[line].length, x + 1, y + 1, 20);
						g.setColor(16777215);
						this.getSmallFont().drawText(g, lines[line], 0, lines[line].length, x, y, 20);
						y += this.getSmallFont().getHeight2();
					}
				}

				int itemsHeight;

				// Only getFrameDuration rows are shown at once, and the last row's 3-pixel gap is
				// left out: 4 rows at font height 14 give 4 * 17 - 3 = 65.
				if(menu.getItems()[0].length > this.getFrameDuration())
				{
					itemsHeight = this.getFrameDuration() * (this.getFont().getHeight2() + 3) - 3;
				}
				else
				{
					itemsHeight = menu.getItems()[0].length * (this.getFont().getHeight2() + 3) - 3;
				}

				int itemsTop;

				// Screens 52, 53, 57 and 58 start the items at the frame top; others center them
				// in menuHeight.
				if(screenId != 53 && screenId != 52 && screenId != 57 && screenId != 58)
				{
					itemsTop = (this.menuHeight - itemsHeight) / 2;
				}
				else
				{
					itemsTop = top;
				}

				// Screen 53 places the items 4 pixels below itemsTop instead of one image height
				// below it.
				if(screenId != 53)
				{
					MenuScreen2.drawLines(g, this.getFont(), menu.getItems()[0], 3, itemsTop + this.getImage().getHeight(), 234, this.getFrameValue(), this.getFrameDuration(), true);
				}
				else
				{
					MenuScreen2.drawLines(g, this.getFont(), menu.getItems()[0], 3, itemsTop + 4, 234, this.getFrameValue(), this.getFrameDuration(), true);
				}

				// Right-aligns the title against the screen edge and then moves it 2 pixels in;
				// the subtitle uses the same x.
				int captionX = 240 - this.getSmallFont().getCharsWidth(this.getTitleText(), 0, this.getTitleText().length);
				int titleY = this.getImage().getHeight() + 3;
				int subtitleY = top + this.menuHeight - this.getFont().getHeight2();

				// The title is hidden on the first frame, and the subtitle once isFrameDone is
				// true.
				if(!this.isFirstFrame())
				{
					this.getSmallFont().drawText(g, this.getTitleText(), 0, this.getTitleText().length, captionX - 2, titleY, 20);
				}

				if(!this.isFrameDone())
				{
					this.getSmallFont().drawText(g, this.getSubtitle(), 0, this.getSubtitle().length, captionX - 2, subtitleY, 36);
				}

				if(screenId == 55 || screenId == 56)
				{
					GameScreen game = (GameScreen)this;
					GameStats player = game.board.players[0];
					// The avatar animation, when there is one, is the player's portrait in motion.
					if(this.avatarView == null)
					{
						// Drawn only when there is no avatar animation; at font height 14 the y is
						// 320 - 21 - 212 = 87.
						player.draw(g, 7, 320 - (this.getFont().getHeight2() + 4 + 3) - 212, true);
					}
					int textX = 7 + player.width;
					// Text 130 is shown when roundWins is exactly 5, text 128 otherwise.
					int messageId = RaceScreen.roundWins != 5 ? 128 : 130;
					// The text runs from just right of the portrait to x 234.
					int textWidth = 234 - textX;
					char[][] lines = StringTable.formatLines(this.getFont(), this.getText(messageId, this.getOptionLabels(), 0), textWidth, null);
					MenuScreen2.drawLines(g, this.getFont(), lines, textX, game.getImage().getHeight() + this.getFont().getHeight2(), textWidth, this.getFrameValue(), this.getFrameDuration(), textX == 0);
					Animation avatar = this.avatarView;

					if(avatar != null)
					{
						avatar.paint(g, 0, game.getHeight());
					}

					// Each non-null view is painted at its own anchor, shifted down by the game's
					// height.
					Animation[] avatars = GameScreen.instance.avatarViews;

					if(avatars != null)
					{
						for(int view = 0; view < avatars.length; view++)
						{
							Animation animation = avatars[view];

							if(animation != null)
							{
								animation.paint(g, animation.getAnchorX(), game.getHeight() + animation.getAnchorY());
							}
						}
					}
				}

				if(screenId != 52 && screenId != 57 && screenId != 58)
				{
					if(screenId == 53)
					{
						((ScoreScreen)GameScreen.instance).clearLines();
						// Screen 53 shows the second player, centred horizontally and unselected,
						// at the same height formula the portrait above uses.
						GameStats opponent = ((GameScreen)this).board.players[1];
						opponent.selected = false;
						int footerHeight = this.getFont().getHeight2() + 4 + 3;
						opponent.draw(g, 240 - opponent.width >> 1, 320 - footerHeight - 212, false);
					}
				}
				else
				{
					int boardY = itemsTop;
					Image frameImage = ResourceLoader.loadImage("/scrdark.png");
					RaceScreen board = ((GameScreen)this).board;
					// Starts the grid one and a half cell widths left of the centre line; with
					// 40-pixel cells boardX is 60 and the first cell sits at x 115.
					int boardX = 120 - (frameImage.getWidth() >> 1) * 3;
					BowlingScore score = board.scoreboards[selectedSlot];
					int portraitIndex = board.players[selectedSlot].kind;

					if(screenId == 57 || screenId == 58)
					{
						// Screen 57 always shows scoreboard and portrait 0, and screen 58 always
						// 1; otherwise the portrait index is the selected player's kind, not the
						// slot.
						portraitIndex = screenId == 57 ? 0 : 1;
						score = screenId == 57 ? board.scoreboards[0] : board.scoreboards[1];
					}

					GameScreen game = (GameScreen)this;
					TextFont font = game.getFontAlt();
					Image cellImage = ResourceLoader.loadImage("/scrdark.png");
					String scoreText = score.scoreLine;
					char[] scoreLine = scoreText != null ? scoreText.toCharArray() : null;
					// scoreLine is read in groups of 4 characters per frame. Frames 0 to 8 show
					// characters 4k+2 and 4k+3 (frame 0 shows 2 and 3), and frame 9 shows 37, 38
					// and 39, so a non-null line needs at least 40 characters.
					int charIndex = -1;
					int rowStartX = boardX;
					int x = boardX + 55;
					int y = boardY + 5;

					for(int frame = 0; frame < 10; frame++)
					{
						charIndex += 2;

						// The tenth frame uses its own wider image and has room for three rolls.
						if(frame == 9)
						{
							g.drawImage(ResourceLoader.loadImage("/scr10d.png"), x, y, 20);
							char[] number = Integer.toString(frame + 1).toCharArray();
							font.drawText(g, number, 0, number.length, x + 27, y + 17, 33);

							if(scoreLine != null)
							{
								font.drawText(g, scoreLine, charIndex, 1, x + 15, y + 31, 40);
								charIndex++;
								font.drawText(g, scoreLine, charIndex, 1, x + 32, y + 31, 40);
								charIndex++;
								font.drawText(g, scoreLine, charIndex, 1, x + 48, y + 31, 40);
							}
						}
						else
						{
							g.drawImage(cellImage, x, y, 20);
							g.setColor(16777215);
							font.drawText(g, Integer.toString(frame + 1).toCharArray(), 0, 1, x + (cellImage.getWidth() >> 1) + 1, y + 17, 33);

							if(scoreLine != null)
							{
								charIndex++;
								font.drawText(g, scoreLine, charIndex, 1, x + 15, y + 31, 40);
								charIndex++;
								font.drawText(g, scoreLine, charIndex, 1, x + 31, y + 31, 40);
							}
						}

						int frameScore = score.frameScores[frame];

						// -1 marks a frame without a total yet, so nothing is drawn under it.
						if(frameScore != -1)
						{
							char[] total = Integer.toString(frameScore).toCharArray();
							int totalX = x + (frame == 9 ? 39 : 30);
							g.setColor(10066329);
							font.drawText(g, total, 0, total.length, totalX, y + 43, 40);
							g.setColor(16777215);
						}

						// three frames per row
						if((frame + 1) % 3 == 0 && frame != 0)
						{
							// After frames 2, 5 and 8 the next cell goes back to the first column
							// one row lower, so frame 9 opens a fourth row that the total box then
							// shares.
							x = rowStartX + 55;
							y += cellImage.getHeight() + 5;
						}
						else
						{
							x += cellImage.getWidth() + 3;
						}
					}

					// The total box sits 15 pixels past the normal cell spacing after frame 9.
					x += 15;
					g.drawImage(ResourceLoader.loadImage("/scrttl.png"), x, y, 20);
					int totalY = y + 5;
					char[] totalLabel = game.getText(8, game.getOptionLabels(), 0);
					font.drawText(g, totalLabel, 0, totalLabel.length, x + 26, totalY, 17);
					// Shows the value of getMaxFrameScore, or 0 when it is zero or negative.
					char[] maxScore = score.getMaxFrameScore() > 0 ? Integer.toString(score.getMaxFrameScore()).toCharArray() : Integer.toString(0).toCharArray();
					font.drawText(g, maxScore, 0, maxScore.length, x + 26, totalY + font.getHeight2(), 17);
					g.setColor(5544899);
					g.fillRect(7, 220, 101, 60);
					String name = game.board.players[selectedSlot].name;
					// Switches to the alternate font when the name, measured in the main font, is
					// wider than the 101-pixel name panel.
					TextFont nameFont = 101 < game.getFont().getCharsWidth(name.toCharArray(), 0, name.length()) ? game.getFontAlt() : game.getFont();
					g.setColor(16777215);

					if(game.board.players[selectedSlot].kind == 1)
					{
						// For kind 1 the name breaks at its first space, and the second line keeps
						// that space at its start.
						int space = name.indexOf(' ');
						char[] firstLine = space == -1 ? name.toCharArray() : name.substring(0, space).toCharArray();
						char[] secondLine = space == -1 ? null : name.substring(space).toCharArray();
						nameFont.drawText(g, firstLine, 0, firstLine.length, 57, 220, 17);

						if(secondLine != null)
						{
							nameFont.drawText(g, secondLine, 0, secondLine.length, 57, 220 + this.getFont().getHeight2(), 17);
						}
					}
					else
					{
						char[] nameChars = name.toCharArray();

						// If the name is still too wide in the chosen font, it is cut to its first
						// 6 characters plus an ellipsis.
						if(101 < nameFont.getCharsWidth(nameChars, 0, name.length()))
						{
							nameChars = name.substring(0, 6).concat("...").toCharArray();
						}

						if(nameChars == null)
						{
							nameChars = game.getNameLabel().toCharArray();
						}

						nameFont.drawText(g, nameChars, 0, nameChars.length, 57, 220, 17);
					}

					// With more than one default player, a switch label runs along the bottom of
					// the panel, with sprites 130 and 131 anchored VCENTER|LEFT at x 7 and
					// VCENTER|RIGHT at x 108, the panel's two edges.
					if(RaceScreen.DEFAULT_PLAYERS > 1)
					{
						char[] switchLabel = game.getText(7, game.getOptionLabels(), 0);
						int fontHeight = nameFont.getHeight2();
						nameFont.drawText(g, switchLabel, 0, switchLabel.length, 57, 220 + (60 - fontHeight), 17);
						g.drawImage(game.getSprite(130), 7, 280 - (fontHeight >> 1), 6);
						g.drawImage(game.getSprite(131), 108, 280 - (fontHeight >> 1), 10);
					}

					// Three nested fills draw a bordered box, and the clip then keeps the portrait
					// inside the inner 100 by 125 area.
					g.setColor(5544899);
					g.fillRect(6, 76, 102, 127);
					g.setColor(5880818);
					g.fillRect(5, 75, 104, 129);
					g.setColor(4158610);
					g.fillRect(7, 77, 100, 125);
					g.setClip(7, 77, 100, 125);
					GameStats portrait = game.board.players[portraitIndex];
					portrait.selected = false;
					portrait.draw(g, 7, 14, true);
				}

				// The current text is passed only while GameScreen.dirty is set; spare is always
				// passed.
				Object currentText = GameScreen.dirty ? this.current : null;
				Object spareText = this.spare;
				this.drawLabels(g, (char[])currentText, (char[])spareText);
				return;
			}

			case -9:
			case -8:
			case -5:
			case -4:
			case -2:
			{
				// Types -9, -8, -5, -4 and -2 share one scrolling list layout.
				int top = this.drawFrame(g);
				Image header;

				if((header = this.getImage()) != null)
				{
					header.getHeight();
				}
				else
				{
					this.getSmallFont().getHeight2();
				}

				if(menu.getText() != null)
				{
					for(int line = 0; line < menu.getText().length; line++)
					{
						this.getSmallFont().drawText(g, menu.getText()[line], 0, menu.getText()[line].length, 120, top - this.getSmallFont().getHeight2() >> 1, 273);
					}
				}

				if(menu.getItems() != null)
				{
					TextFont font = this.getFont();
					int areaHeight = this.menuHeight;
					int areaTop = top;
					// One font line is kept free above and below the rows for the title and
					// subtitle, so y starts one line below top.
					int visibleHeight = areaHeight - 2 * font.getHeight2();
					int y = areaTop + font.getHeight2();
					boolean showTitle = false;
					boolean showSubtitle = false;
					int visibleRows = visibleHeight / (font.getHeight2() + 3);
					int count = menu.getCount();
					// clipRect intersects with the full-screen clip, so items scrolled outside the
					// row area are cut off; the height leaves out the last row's 3-pixel gap.
					g.clipRect(0, y, 240, visibleRows * (font.getHeight2() + 3) - 3);

					if(menu.getType() != -8 && menu.getType() != -9)
					{
						if(count > visibleRows)
						{
							// For types -5, -4 and -2 the selected row is read from element 7 of
							// the int array in menu.data[0].
							int selectedRow = ((int[])menu.data[0])[7];
							int selectedTop = (font.getHeight2() + 3) * selectedRow;
							showSubtitle = true;
							showTitle = true;

							// keep the selected item near the middle of the visible area
							if(selectedTop > visibleHeight / 2)
							{
								// With pitch 17, 13 visible rows, 20 items and a one-line item at
								// selectedRow 10, scroll is 17 * 4 = 68, below maxScroll 119;
								// selectedRow 18 would give 204, which is clamped to 119.
								int firstRow = selectedRow - visibleRows / 2;
								int halfItem = (menu.getItems()[menu.getSelectedIndex()].length - 1) * (font.getHeight2() + 3) / 2;
								int scroll = (font.getHeight2() + 3) * firstRow + halfItem;
								int maxScroll = (count - visibleRows) * (font.getHeight2() + 3);

								if(scroll < maxScroll)
								{
									y -= scroll;
								}
								else
								{
									y -= maxScroll;
								}
							}
						}
					}
					else
					{
						// Types -8 and -9 scroll by the saved first row times the saved row pitch
						// from the state that updateLayout wrote.
						int offset = super.index << 3;
						y -= super.frames[offset] * super.frames[offset + 3];

						if(!this.isFirstFrame())
						{
							showTitle = true;
						}

						if(!this.isFrameDone())
						{
							showSubtitle = true;
						}
					}

					for(int item = 0; item < menu.getItems().length; item++)
					{
						// Type -2 highlights the selected item, and types -8 and -9 highlight the
						// item before getDefaultIndex; types -5 and -4 highlight none.
						boolean highlighted = menu.getSelectedIndex() == item && menu.getType() == -2;

						if(menu.getType() == -8 || menu.getType() == -9)
						{
							highlighted = item == this.getDefaultIndex() - 1;
						}

						int maxWidth = 0;

						for(int line = 0; line < menu.getItems()[item].length; line++)
						{
							maxWidth = Math.max(maxWidth, font.getCharsWidth(menu.getItems()[item][line], 0, menu.getItems()[item][line].length));
						}

						if(highlighted)
						{
							// The bar covers each line of the item, one font height per line, from
							// x 3 to x 237.
							int lineHeight = font.getHeight2();
							int barY = y;
							g.setColor(5544899);

							for(int line = 0; line < menu.getItems()[item].length; line++)
							{
								g.fillRect(3, barY, 234, lineHeight);
								barY += font.getHeight2();
							}
						}

						// Highlighted text is black on the bar, and all other text is white.
						g.setColor(highlighted ? 0 : 16777215);
						int lineY = y;

						for(int line = 0; line < menu.getItems()[item].length; line++)
						{
							font.drawText(g, menu.getItems()[item][line], 0, menu.getItems()[item][line].length, 120, lineY, 17);
							lineY += font.getHeight2();
						}

						// Lines inside an item are one font height apart, but the item advances 3
						// extra pixels per line: a two-line item at height 14 takes 34 pixels.
						y += menu.getItems()[item].length * (font.getHeight2() + 3);
					}

					// Restores the full clip so the title and subtitle can draw outside the row
					// area.
					g.setClip(0, 0, 240, 320);
					g.setColor(0);

					if(showTitle)
					{
						// Here the title and subtitle sit flush with the right edge, without the
						// 2-pixel inset used for types -10 and -3.
						int titleX = 240 - font.getCharsWidth(this.getTitleText(), 0, this.getTitleText().length);
						g.setColor(16777215);
						font.drawText(g, this.getTitleText(), 0, this.getTitleText().length, titleX, areaTop, 20);
					}

					if(showSubtitle)
					{
						int subtitleX = 240 - font.getCharsWidth(this.getSubtitle(), 0, this.getSubtitle().length);
						int subtitleY = areaTop + areaHeight - font.getHeight2();
						g.setColor(16777215);
						font.drawText(g, this.getSubtitle(), 0, this.getSubtitle().length, subtitleX, subtitleY, 36);
					}
				}

				if(menu.getType() == -9)
				{
					// Labels for type -9 start menuHeight below the top of the list area, in the rows
					// that updateLayout keeps for them.
					int labelY = top + this.menuHeight;

					for(int label = 0; label < this.getExtraLabels().length; label++)
					{
						this.getFont().drawText(g, this.getExtraLabels()[label], 0, this.getExtraLabels()[label].length, 120, labelY, 273);
						labelY += this.getFont().getHeight2() + 3;
					}
				}

				break;
			}

			case -7:
			{
				g.setColor(16777215);
				g.fillRect(0, 0, 240, 320);

				if(this.isShowHint())
				{
					// Starts the first item's lines one font height per line above the bottom
					// edge, near the bottom of the white screen.
					int textY = 320 - this.getFont().getHeight2() * menu.getItems()[0].length;
					MenuScreen2.drawLines(g, this.getFont(), menu.getItems()[0], 0, textY, 240, this.getFrameValue(), this.getFrameDuration(), true);
				}

				Object currentText = GameScreen.dirty ? this.current : null;
				Object spareText = this.spare;
				this.drawLabels(g, (char[])currentText, (char[])spareText);
				return;
			}

			case -6:
			{
				Image background;

				if((background = this.loadBackground()) != null)
				{
					// A background that is not exactly 320 pixels high leaves bands, so the screen
					// is cleared to black first; the image is centred on (120, 160).
					if(background.getHeight() != 320)
					{
						g.setColor(0);
						g.fillRect(0, 0, 240, 320);
					}

					g.drawImage(background, 120 - background.getWidth() / 2, 160 - background.getHeight() / 2, 20);
				}

				if(this.isShowHint())
				{
					char[][] lines = StringTable.formatLines(this.getSmallFont(), menu.getItems()[0][0], 234, null);
					int y = 145;

					// Up to two lines start at y 145, one small-font height plus 3 apart; four
					// black copies offset diagonally by one pixel give the white text an outline.
					for(int line = 0, drawn = 0; line < lines.length && drawn < 2; drawn++, line++)
					{
						int x = 240 - this.getSmallFont().getCharsWidth(lines[line], 0, lines[line].length) >> 1;
						g.setColor(0);
						this.getSmallFont().drawText(g, lines[line], 0, lines[line].length, x + 1, y + 1, 20);
						this.getSmallFont().drawText(g, lines[line], 0, lines[line].length, x + 1, y - 1, 20);
						this.getSmallFont().drawText(g, lines[line], 0, lines[line].length, x - 1, y + 1, 20);
						this.getSmallFont().drawText(g, lines[line], 0, lines[line].length, x - 1, y - 1, 20);
						g.setColor(16777215);
						this.getSmallFont().drawText(g, lines[line], 0, lines[line].length, x, y, 20);
						y += this.getSmallFont().getHeight2() + 3;
					}

					return;
				}

				break;
			}

			default:
				break;
		}
	}

	/**
	 * Paints the layered panel background below the header and returns the y where content starts,
	 * 6 pixels below the header's bottom.
	 */
	public final int drawFrame(Graphics g)
	{
		int headerBottom = this.getHeaderHeight(g);
		int top = 3 + (headerBottom + 3);
		int footerHeight = this.getFont().getHeight2() + 4;
		g.setColor(5880818);
		g.fillRect(0, headerBottom, 240, 320);
		g.setColor(5544899);
		// With the header ending at 40 and font height 14, top is 46 and the footer is 18, so this
		// panel is 256 pixels high and the inner one is 250 pixels high, starting at 49.
		g.fillRect(0, top, 240, 320 - top - footerHeight);
		g.setColor(4158610);
		g.fillRect(3, top + 3, 234, 320 - top - footerHeight - 6);
		// The footer strip starts one font height above the bottom edge, and its height runs past
		// the bottom of the screen.
		g.fillRect(0, 320 - (footerHeight - 4), 240, footerHeight);
		// Labels are passed only when getLoadProgress returns -4096; the current text also needs
		// GameScreen.dirty.
		Object currentText = GameScreen.instance.getLoadProgress() == -4096 && GameScreen.dirty ? this.current : null;
		Object spareText = GameScreen.instance.getLoadProgress() == -4096 ? this.spare : null;

		if(drawEnabled)
		{
			this.drawLabels(g, (char[])currentText, (char[])spareText);
		}

		return top;
	}

	/**
	 * Wraps with the main font to 230 pixels, 10 narrower than the screen, and passes lines
	 * through to formatLines.
	 */
	public final char[][] wrapText(char[] text, char[][] lines)
	{
		return StringTable.formatLines(this.getFont(), text, 230, lines);
	}

	/**
	 * Draws lines from index firstLine, at most maxLines of them, one font height plus 3 apart,
	 * and returns the y just below the last line's gap. A centred line is placed within width
	 * starting at x, so width 234 and a 100-pixel line give x + 67. If firstLine is past the end,
	 * nothing is drawn and y comes back unchanged.
	 */
	protected static int drawLines(Graphics g, TextFont font, char[][] lines, int x, int y, int width, int firstLine, int maxLines, boolean centered)
	{
		int count = lines.length;
		int lineY = y;

		for(int line = firstLine, drawn = 0; line < count && drawn < maxLines; drawn++, line++)
		{
			int lineX = x;

			if(centered)
			{
				lineX = x + (width - font.getCharsWidth(lines[line], 0, lines[line].length) >> 1);
			}

			font.drawText(g, lines[line], 0, lines[line].length, lineX, lineY, 20);
			lineY += font.getHeight2() + 3;
		}

		return lineY;
	}

	public static void drawWrapped(Graphics g, TextFont font, char[] text, int x, int y, int width, boolean centered)
	{
		// When GameScreen.instance is null this only prints a message; otherwise it wraps text to
		// width and draws every line from the first.
		if(GameScreen.instance != null)
		{
			char[][] lines = StringTable.formatLines(font, text, width, null);
			drawLines(g, font, lines, x, y, width, 0, lines.length, centered);
			return;
		}

		System.out.println("null canvas can't render wrapped text");
	}

	/**
	 * Returns the y where the header ends; drawFrame fills everything from there down.
	 */
	public abstract int getHeaderHeight(Graphics g);

	/**
	 * A null result leaves type -6 without a background image.
	 */
	protected abstract Image loadBackground();
}
