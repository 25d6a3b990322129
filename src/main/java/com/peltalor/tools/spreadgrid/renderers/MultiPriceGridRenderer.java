/*
 * Renders one grid cell as a panel of up to three price and volume pairs (last, offer and bid),
 * plus an optional name line, for cells that hold a Tradable or a StrategyCell. configureCell is
 * the entry point: it takes colours from the column's cell decorator and reads the model behind
 * the table's FilteredSortedTableModel. It then syncs the show flags through setModel, which
 * rebuilds children via relayout only on change, and fills and colours the sub-renderers. The
 * tradable, summaryRow, showName and colors fields carry per-cell state to paintComponent and the
 * colour helpers. columnAt, getCellBounds and priceTypeOf translate between sub-cell ids, bounds
 * and the price type codes 0, 1 and 5.
 */
package com.peltalor.tools.spreadgrid.renderers;

import com.peltalor.api.Tradable;
import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.rendering.MultiPriceRenderer;
import com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer;
import com.peltalor.generalgui.ui.rendering.VolumeRenderer;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.grid.GridColumn2;
import com.peltalor.tools.spreadgrid.model.GrdModel;
import com.peltalor.tools.spreadgrid.model.StrategyCell;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class MultiPriceGridRenderer extends MultiPriceRenderer {
	/**
	 * Sub-cell ids used by columnAt, getCellBounds and priceTypeOf, and compared with the model's
	 * start offset; 0 means no sub-cell.
	 */
	public final static int NOTHING_SELECTED = 0;
	public final static int LAST_PRICE = 1;
	public final static int LAST_VOLUME = 2;
	public final static int OFFER_PRICE = 3;
	public final static int OFFER_VOLUME = 4;
	public final static int BID_PRICE = 5;
	public final static int BID_VOLUME = 6;
	public final static int INSTRUMENT_NAME = 7;
	private GrdModel model = null;
	private boolean showLast;
	private boolean showBid;
	private boolean showOffer;
	private int layoutMode;
	/**
	 * Colours from the column's cell decorator; the colour helpers read indices 2 to 7, two for
	 * each price type.
	 */
	private Color[] colors;
	private Tradable tradable = null;
	private StrategyCell summaryRow = null;
	private PriceTableCellRenderer lastPriceRenderer = new PriceTableCellRenderer(
			false);
	private PriceTableCellRenderer offerPriceRenderer = new PriceTableCellRenderer(
			false);
	private PriceTableCellRenderer bidPriceRenderer = new PriceTableCellRenderer(
			false);
	private VolumeRenderer lastVolumeRenderer = new VolumeRenderer();
	private VolumeRenderer offerVolumeRenderer = new VolumeRenderer();
	private VolumeRenderer bidVolumeRenderer = new VolumeRenderer();
	private boolean highlighted = false;
	private boolean showNamePanel;
	private boolean showName;
	private AlignedNameRenderer nameRenderer;
	private JPanel pricePanel = new JPanel();
	private JPanel namePanel = new JPanel(new GridLayout());
	/**
	 * Number of shown price and volume pairs, from 0 to 3, recomputed by each relayout.
	 */
	private int visibleCount = 0;

	/**
	 * Rebuilds the children from the show flags and layoutMode, so it must run after any of them
	 * changes; all children are removed first.
	 */
	private void relayout() {
		removeAll();
		GridBagConstraints bag = new GridBagConstraints();
		bag.fill = GridBagConstraints.BOTH;
		bag.anchor = GridBagConstraints.CENTER;

		visibleCount = 0;
		if (showLast)
			visibleCount++;
		if (showOffer)
			visibleCount++;
		if (showBid)
			visibleCount++;

		// Mode 0 stacks a price panel above the name panel. Because GridLayout fills row by row,
		// prices take the first grid row and volumes the second, each in bid, offer, last order.
		if (layoutMode == 0) {
			double priceWeightY;
			double nameWeightY;
			// With no pairs shown, the price panel is left out and the name takes the full height.
			if (visibleCount > 0) {
				priceWeightY = 0.66;
				nameWeightY = 0.33;
			} else {
				priceWeightY = 0.0;
				nameWeightY = 1.0;
			}

			pricePanel.removeAll();
			pricePanel.setLayout(new GridLayout(2, visibleCount));
			bag.weightx = 1.0;
			bag.gridx = 0;
			bag.gridy = 0;
			if (visibleCount > 0) {
				bag.weighty = priceWeightY;
				add(pricePanel, bag);
			}
			if (showBid)
				pricePanel.add(bidPriceRenderer);
			if (showOffer)
				pricePanel.add(offerPriceRenderer);
			if (showLast)
				pricePanel.add(lastPriceRenderer);
			if (showBid)
				pricePanel.add(bidVolumeRenderer);
			if (showOffer)
				pricePanel.add(offerVolumeRenderer);
			if (showLast)
				pricePanel.add(lastVolumeRenderer);

			bag.gridx = 0;
			bag.gridy = 1;
			bag.gridwidth = GridBagConstraints.REMAINDER;
			bag.weighty = nameWeightY;
			if (showNamePanel)
				add(namePanel, bag);
		} else {
			// Any other mode uses a two-column grid, with price (weight 0.65) beside volume
			// (0.35). Offer is on row 0, bid on row 1, last on row 2, and the name spans row 3.
			double priceSize = 0.65;
			double volumeSize = 0.35;
			bag.weightx = priceSize;
			// ipadx is never reset, so it also pads the volume and name cells.
			bag.ipadx = 5;
			double priceWeight;
			double nameWeight;
			if (visibleCount != 0) {
				// Each shown row gets an equal share and the name one extra share. With 2 pairs,
				// 2/3 is split into 1/3 per row and the name gets 1/3; with 3 pairs, every row and
				// the name get 0.25.
				priceWeight = visibleCount / (double) (visibleCount + 1);
				nameWeight = 1.0 - priceWeight;
				priceWeight /= visibleCount;
			} else {
				priceWeight = nameWeight = 0.0;
				nameWeight = 1.0;
			}
			bag.weighty = priceWeight;
			bag.gridx = 0;
			bag.gridy = 1;
			bag.weightx = priceSize;
			if (showBid) {
				add(bidPriceRenderer, bag);
			}
			bag.gridx = 1;
			bag.gridy = 1;
			bag.weightx = volumeSize;
			if (showBid) {
				add(bidVolumeRenderer, bag);
			}

			bag.gridx = 0;
			bag.gridy = 0;
			bag.weightx = priceSize;
			if (showOffer) {
				add(offerPriceRenderer, bag);
			}
			bag.gridx = 1;
			bag.gridy = 0;
			bag.weightx = volumeSize;
			if (showOffer) {
				add(offerVolumeRenderer, bag);
			}
			bag.gridx = 0;
			bag.gridy = 2;
			bag.weightx = priceSize;
			if (showLast) {
				add(lastPriceRenderer, bag);
			}
			bag.gridx = 1;
			bag.gridy = 2;
			bag.weightx = volumeSize;
			if (showLast) {
				add(lastVolumeRenderer, bag);
			}
			bag.weighty = nameWeight;
			bag.gridx = 0;
			bag.gridy = 3;
			bag.weightx = 0.3;
			bag.gridwidth = GridBagConstraints.REMAINDER;
			if (showNamePanel)
				add(namePanel, bag);
		}
	}

	/**
	 * Shows str only when mine is true and showName is set; otherwise the renderer is blanked and
	 * left out of the panel. validate lays out the changed panel.
	 */
	private void setNameText(boolean mine, String str) {
		namePanel.removeAll();
		if (mine) {
			nameRenderer.setValue(str);
			if (showName)
				namePanel.add(nameRenderer);
		} else {
			nameRenderer.setValue("");
		}
		validate();
	}

	public void setModel(GrdModel model) {
		// For the same model, relayout runs only when a flag differs, which avoids a rebuild on
		// every render of an unchanged configuration; a new model always triggers relayout.
		if (this.model != null && this.model == model) {
			boolean doChange = false;
			doChange |= showLast != model.isShowingQuarters();
			doChange |= showBid != model.isShowingYears();
			doChange |= showOffer != model.isShowingSpreads();
			doChange |= layoutMode != model.getDisplayMode();
			doChange |= showNamePanel != model.isShowingMonths();
			if (doChange) {
				showLast = model.isShowingQuarters();
				showBid = model.isShowingYears();
				showOffer = model.isShowingSpreads();
				layoutMode = model.getDisplayMode();
				showNamePanel = model.isShowingMonths();
				relayout();
			}
		} else {
			this.model = model;
			showLast = model.isShowingQuarters();
			showBid = model.isShowingYears();
			showOffer = model.isShowingSpreads();
			layoutMode = model.getDisplayMode();
			showNamePanel = model.isShowingMonths();
			relayout();
		}
		// Volume alignment is reapplied on every call: centred in mode 0 and right-aligned
		// otherwise.
		lastVolumeRenderer
				.setAlignment(layoutMode == 0 ? SwingConstants.CENTER
						: SwingConstants.RIGHT);
		bidVolumeRenderer
				.setAlignment(layoutMode == 0 ? SwingConstants.CENTER
						: SwingConstants.RIGHT);
		offerVolumeRenderer
				.setAlignment(layoutMode == 0 ? SwingConstants.CENTER
						: SwingConstants.RIGHT);
	}

	public MultiPriceGridRenderer() {
		// relayout adds children with GridBagConstraints, so a GridBagLayout is required. All show
		// flags start false, so this first relayout adds nothing; the first setModel builds the
		// real layout.
		super.setLayout(new GridBagLayout());
		lastPriceRenderer.setMargin(new Insets(2, 0, 2, 1));
		offerPriceRenderer.setMargin(new Insets(2, 0, 2, 1));
		bidPriceRenderer.setMargin(new Insets(2, 0, 2, 1));
		lastVolumeRenderer.setMargin(new Insets(2, 0, 2, 1));
		offerVolumeRenderer.setMargin(new Insets(2, 0, 2, 1));
		bidVolumeRenderer.setMargin(new Insets(2, 0, 2, 1));
		nameRenderer = new AlignedNameRenderer();
		nameRenderer.setMargin(new Insets(2, 0, 2, 1));
		namePanel.setOpaque(false);
		relayout();
		setSize(new Dimension(150, 200));
	}

	// price types: 0 = bid, 1 = offer, 5 = last trade
	private void updateTradableCells(final int selected, final JTable table,
			final Object value, final boolean isSelected,
			final boolean hasFocus, final int row, final int column) {
		// selected is compared with the sub-cell constants, and isSelected limits the highlight to
		// the selected row. Values other than a Tradable are ignored here.
		if (value instanceof Tradable) {
			tradable = (Tradable) value;
			// Book entries are read straight from the tradable. Each pair gets the same entry for
			// both price and volume, and both share hasFocus.
			Price last = tradable.getBookEntry(Tradable.LAST_PRICE, false);
			Price bid = tradable.getBookEntry(Tradable.BID_PRICE, false);
			Price offer = tradable.getBookEntry(Tradable.OFFER_PRICE, false);

			renderBoth(lastVolumeRenderer, lastPriceRenderer, last, table,
					last,
					isSelected && selected == MultiPriceGridRenderer.LAST_PRICE,
					isSelected && selected == MultiPriceGridRenderer.LAST_VOLUME,
					hasFocus, hasFocus, row, column);
			renderBoth(
					bidVolumeRenderer,
					bidPriceRenderer,
					bid,
					table,
					bid,
					isSelected
							&& selected == MultiPriceGridRenderer.OFFER_PRICE,
					isSelected
							&& selected == MultiPriceGridRenderer.OFFER_VOLUME,
					hasFocus, hasFocus, row, column);
			renderBoth(offerVolumeRenderer, offerPriceRenderer, offer, table,
					offer,
					isSelected
							&& selected == MultiPriceGridRenderer.BID_PRICE,
					isSelected
							&& selected == MultiPriceGridRenderer.BID_VOLUME,
					hasFocus, hasFocus, row, column);

			if (showName) {
				nameRenderer
						.configureCell(table, tradable, false, hasFocus, row,
								column);
			}
		}
	}

	/**
	 * Shows or hides all seven sub-renderers together; the visibility of the name and price panels
	 * is set elsewhere.
	 */
	private void setCellsVisible(boolean val) {
		lastPriceRenderer.setVisible(val);
		lastVolumeRenderer.setVisible(val);
		offerPriceRenderer.setVisible(val);
		offerVolumeRenderer.setVisible(val);
		bidPriceRenderer.setVisible(val);
		bidVolumeRenderer.setVisible(val);
		nameRenderer.setVisible(val);
	}

	@Override
	public void paintComponent(Graphics g) {
		// Empty cells paint nothing. Otherwise each shown price renderer, and the name when both
		// name flags are set, is painted through its own Graphics, which Swing returns as null
		// until the child is displayable.
		if (tradable != null || summaryRow != null) {
			Graphics pgDrawer;
			if (showLast) {
				pgDrawer = lastPriceRenderer.getGraphics();
				if (pgDrawer != null)
					lastPriceRenderer.paintComponent(pgDrawer);
			}
			if (showOffer) {

				pgDrawer = offerPriceRenderer.getGraphics();
				if (pgDrawer != null)
					offerPriceRenderer.paintComponent(pgDrawer);
			}
			if (showBid) {
				pgDrawer = bidPriceRenderer.getGraphics();
				if (pgDrawer != null)
					bidPriceRenderer.paintComponent(pgDrawer);
			}
			if (showName && showNamePanel) {
				pgDrawer = nameRenderer.getGraphics();
				if (pgDrawer != null)
					nameRenderer.paintComponents(pgDrawer);
			}
		}
	}

	@Override
	public void setFont(Font f) {
		// Pushes the font to every sub-renderer so that all parts of the cell match.
		lastPriceRenderer.setFont(f);
		offerPriceRenderer.setFont(f);
		bidPriceRenderer.setFont(f);
		lastVolumeRenderer.setFont(f);
		offerVolumeRenderer.setFont(f);
		bidVolumeRenderer.setFont(f);
		nameRenderer.setFont(f);
		super.setFont(f);
	}

	/**
	 * Left empty because configureCell sets each sub-renderer's value directly, so nothing here
	 * changes the cell.
	 */
	@Override
	public void setValue(final Object o) {
	}

	@Override
	protected void configureCell(final JTable table, final Object value,
			final boolean isSelected, final boolean hasFocus, final int row,
			final int column) {
		// Decorator colours are read first so that the colour helpers below use this cell's
		// colours.
		TableColumn col = table.getColumnModel().getColumn(column);
		if (col instanceof GridColumn2) {
			GridColumn2 col2 = (GridColumn2) col;
			if (col2.getCellDecorator() != null)
				colors = col2.getCellDecorator().getColors(table, value, row,
						column, isSelected, hasFocus);
		}
		super.configureCell(table, value, isSelected, hasFocus, row, column);
		int selected = 0;
		// The table is assumed to wrap a FilteredSortedTableModel over a GrdModel; other models
		// fail the casts.
		com.peltalor.swingext.table.FilteredSortedTableModel dtm = (com.peltalor.swingext.table.FilteredSortedTableModel) table
				.getModel();
		GrdModel dModel = (GrdModel) dtm.getModel();
		if (dModel != null) {
			// The model's start offset serves as the id of the selected sub-cell.
			selected = dModel.getStartOffset();
			updateTradableCells(selected, table, value, isSelected, hasFocus,
					row, column);

			// Reset so that a value which is neither a Tradable nor a StrategyCell leaves both
			// null, and paintComponent then draws nothing.
			tradable = null;
			summaryRow = null;
			if (value instanceof Tradable) {
				tradable = (Tradable) value;
				// The view row is mapped to the model row before asking whether the tradable is a
				// leg of that row; the name is shown only in that case.
				showName = dModel.getRow(dtm.mappedRowToRealRow(row))
						.isLegOf(tradable);
				setModel(dModel);
				// Price type codes are 5 for last trade, 0 for bid and 1 for offer, the same codes
				// that priceTypeOf returns.
				Price last = dModel.getPrice(tradable, 5);
				Price bid = dModel.getPrice(tradable, 0);
				Price offer = dModel.getPrice(tradable, 1);

				setPriceAndVolume(last, lastVolumeRenderer, lastPriceRenderer);
				setPriceAndVolume(offer, offerVolumeRenderer,
						offerPriceRenderer);
				setPriceAndVolume(bid, bidVolumeRenderer, bidPriceRenderer);
				if (showName && showNamePanel) {
					namePanel.setVisible(true);
					setNameText(true, tradable.getShortDisplayName());
				} else {
					namePanel.setVisible(false);
				}
			} else {
				namePanel.setVisible(false);
				if (value instanceof StrategyCell) {
					summaryRow = (StrategyCell) value;
					showName = false;
					setModel(dModel);
					// A strategy cell fills last from its tertiary price, offer from its secondary
					// price and bid from its primary price, and never shows a name.
					setPriceAndVolume(summaryRow.getTertiaryPrice(),
							lastVolumeRenderer, lastPriceRenderer);
					setPriceAndVolume(summaryRow.getSecondaryPrice(),
							offerVolumeRenderer, offerPriceRenderer);
					setPriceAndVolume(summaryRow.getPrice(),
							bidVolumeRenderer, bidPriceRenderer);
				}
			}
		}
		// *** Setting color for each cell
		setCellsVisible(value instanceof Tradable
				|| value instanceof StrategyCell);
		bidVolumeRenderer.setOpaque(true);
		offerPriceRenderer.setOpaque(true);
		offerVolumeRenderer.setOpaque(true);
		bidPriceRenderer.setOpaque(true);
		lastVolumeRenderer.setOpaque(true);
		lastPriceRenderer.setOpaque(true);
		nameRenderer.setOpaque(true);
		// A sub-cell takes selection colours only when its row is selected and its id equals
		// selected; selint 0 matches no sub-cell. Example: a selected row with selected 3 gives
		// offerPriceRenderer the panel background and every other sub-cell its price colours.
		if (value instanceof Tradable) {
			int selint;
			if (isSelected)
				selint = selected;
			else
				selint = 0;
			lastVolumeRenderer.setBackground(backgroundFor(
					selint == MultiPriceGridRenderer.LAST_VOLUME, tradable,
					5));
			lastPriceRenderer.setBackground(backgroundFor(
					selint == MultiPriceGridRenderer.LAST_PRICE, tradable,
					5));
			bidVolumeRenderer.setBackground(backgroundFor(
					selint == MultiPriceGridRenderer.BID_VOLUME, tradable,
					0));
			bidPriceRenderer.setBackground(backgroundFor(
					selint == MultiPriceGridRenderer.BID_PRICE, tradable,
					0));
			offerVolumeRenderer.setBackground(backgroundFor(
					selint == MultiPriceGridRenderer.OFFER_VOLUME, tradable,
					1));
			offerPriceRenderer.setBackground(backgroundFor(
					selint == MultiPriceGridRenderer.OFFER_PRICE, tradable,
					1));
			// Uses the last price colours, which fall back to defaults when no decorator set them.
			nameRenderer.setBackground(backgroundFor(false, tradable, 5));

			lastVolumeRenderer.setForeground(foregroundFor(
					selint == MultiPriceGridRenderer.LAST_VOLUME, tradable,
					5));
			lastPriceRenderer.setForeground(foregroundFor(
					selint == MultiPriceGridRenderer.LAST_PRICE, tradable,
					5));
			bidVolumeRenderer.setForeground(foregroundFor(
					selint == MultiPriceGridRenderer.BID_VOLUME, tradable,
					0));
			bidPriceRenderer.setForeground(foregroundFor(
					selint == MultiPriceGridRenderer.BID_PRICE, tradable,
					0));
			offerVolumeRenderer.setForeground(foregroundFor(
					selint == MultiPriceGridRenderer.OFFER_VOLUME, tradable,
					1));
			offerPriceRenderer.setForeground(foregroundFor(
					selint == MultiPriceGridRenderer.OFFER_PRICE, tradable,
					1));
			if (showName) {
				nameRenderer.setForeground(foregroundFor(false, tradable, 5));
			}
		} else if (value instanceof StrategyCell) {
			// Strategy cells use the panel's own colours for every pair, with no per-contract
			// colour.
			lastPriceRenderer.setForeground(getForeground());
			offerPriceRenderer.setForeground(getForeground());
			bidPriceRenderer.setForeground(getForeground());
			lastVolumeRenderer.setForeground(getForeground());
			offerVolumeRenderer.setForeground(getForeground());
			bidVolumeRenderer.setForeground(getForeground());
			lastPriceRenderer.setBackground(getBackground());
			offerPriceRenderer.setBackground(getBackground());
			bidPriceRenderer.setBackground(getBackground());
			lastVolumeRenderer.setBackground(getBackground());
			offerVolumeRenderer.setBackground(getBackground());
			bidVolumeRenderer.setBackground(getBackground());
		}
	}

	/**
	 * Selected sub-cells take the panel background. Otherwise decorator colours win over the
	 * contract colour: bid uses colors[3], offer colors[5] and last colors[7]. Without decorator
	 * colours the contract colour is used, falling back to blue, red or white for types 0, 1 and
	 * 5. Any other type returns the contract colour, which may be null.
	 */
	private Color backgroundFor(boolean selected, Tradable tradable,
			int whichPrice) {
		if (selected) {
			return getBackground();
		} else {
			Color col = GUISettings.getContractSettings().getBgColor(
					tradable);
			if (colors == null) {
				if (col == null) {
					switch (whichPrice) {
					case 0:
						col = Color.BLUE;
						break;
					case 1:
						col = Color.RED;
						break;
					case 5:
						col = Color.WHITE;
						break;
					default:
					}
				}
			} else {
				switch (whichPrice) {
				case 0:
					col = colors[3];
					break;
				case 1:
					col = colors[5];
					break;
				case 5:
					col = colors[7];
					break;
				default:
				}
			}
			return col;
		}
	}

	/**
	 * Mirrors backgroundFor for text colour, using decorator indices 2, 4 and 6 for bid, offer and
	 * last, and fallbacks of white, black and black.
	 */
	private Color foregroundFor(boolean selected, Tradable tradable,
			int whichPrice) {
		if (selected) {
			return getForeground();
		} else {
			Color col = GUISettings.getContractSettings().getFgColor(
					tradable);
			if (colors == null) {
				if (col == null) {
					switch (whichPrice) {
					case 0:
						col = Color.WHITE;
						break;
					case 1:
						col = Color.BLACK;
						break;
					case 5:
						col = Color.BLACK;
						break;
					default:
					}
				}
			} else {
				switch (whichPrice) {
				case 0:
					col = colors[2];
					break;
				case 1:
					col = colors[4];
					break;
				case 5:
					col = colors[6];
					break;
				default:
				}
			}
			return col;
		}
	}

	/**
	 * Tests last, then offer, then bid, price before volume, and skips any group whose flag is
	 * off, because a renderer removed by relayout keeps its old bounds. Bounds are in each
	 * renderer's parent coordinates, which in mode 0 is the inner price panel.
	 */
	public int columnAt(final Point point) {
		Rectangle rect = lastPriceRenderer.getBounds();
		if (showLast && rect.contains(point)) {
			return LAST_PRICE;
		}
		rect = lastVolumeRenderer.getBounds();
		if (showLast && rect.contains(point)) {
			return LAST_VOLUME;
		}
		rect = offerPriceRenderer.getBounds();
		if (showOffer && rect.contains(point)) {
			return OFFER_PRICE;
		}
		rect = offerVolumeRenderer.getBounds();
		if (showOffer && rect.contains(point)) {
			return OFFER_VOLUME;
		}
		rect = bidPriceRenderer.getBounds();
		if (showBid && rect.contains(point)) {
			return BID_PRICE;
		}
		rect = bidVolumeRenderer.getBounds();
		if (showBid && rect.contains(point)) {
			return BID_VOLUME;
		}

		return NOTHING_SELECTED;
	}

	/**
	 * Maps a sub-cell id to its price type code, for example OFFER_VOLUME (4) to 1.
	 * NOTHING_SELECTED, INSTRUMENT_NAME and unknown ids give -1.
	 */
	public static int priceTypeOf(final int column) {
		switch (column) {
		case LAST_PRICE:
			return 5;
		case LAST_VOLUME:
			return 5;
		case BID_PRICE:
			return 0;
		case BID_VOLUME:
			return 0;
		case OFFER_PRICE:
			return 1;
		case OFFER_VOLUME:
			return 1;
		default:
			return -1;
		}
	}

	/**
	 * Returns the bounds, in its parent's coordinates, of the renderer for a price or volume
	 * sub-cell, or null for any other id, the name included. The show flags are not checked.
	 */
	public Rectangle getCellBounds(final int cellType) {
		Component comp;
		switch (cellType) {
		case LAST_PRICE:
			comp = lastPriceRenderer;
			break;
		case LAST_VOLUME:
			comp = lastVolumeRenderer;
			break;
		case OFFER_PRICE:
			comp = offerPriceRenderer;
			break;
		case OFFER_VOLUME:
			comp = offerVolumeRenderer;
			break;
		case BID_PRICE:
			comp = bidPriceRenderer;
			break;
		case BID_VOLUME:
			comp = bidVolumeRenderer;
			break;
		default:
			return null;
		}
		return comp.getBounds();
	}
}
