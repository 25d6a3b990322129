package com.peltalor.swingext.guigrid;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.FontDialogPane;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.swingext.grid.GridColumn;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.util.Utils;
import com.peltalor.util.font.FontFactory;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.table.TableModel;

/**
 * Extends {@link com.peltalor.swingext.grid.Grid} to allow users to change fonts
 * within the grid.
 */
public abstract class GUIGrid extends Grid {

	/**
	 * Shared by every grid; isUsingDefaultFont compares the current font with it by style, name
	 * and size.
	 */
	private static final Font DEFAULT_FONT = FontFactory
			.createDefaultFont();

	/**
	 * setFont always clamps to 3..48 using these constants, whatever range setFontSizes has set.
	 */
	private static final int MINIMUM_FONT_SIZE = 3;

	private static final int MAXIMUM_FONT_SIZE = 48;

	/**
	 * Fired with null old and new values, so listeners must read the sizes and font back from the
	 * grid.
	 */
	public static final String FONT_SIZES_PROPERTY = "fontSizes";

	/**
	 * Action command for the SetFontAction
	 */
	public static final String SET_FONT_ACTION = "SetFontAction";

	/**
	 * Name of property in Preferences object that stores the font name
	 */
	private static final String FONT_KEY = "font";

	/**
	 * Name of property in Preferences object that stores the max font size
	 */
	private static final String MAX_FONT_SIZE_KEY = "maxFontSize";

	/**
	 * Name of property in Preferences object that stores the min font size
	 */
	private static final String MIN_FONT_SIZE_KEY = "minFontSize";

	private static final ResourceBundle swing_ext_bundle = ResourceBundle
			.getBundle("com.peltalor.swingext.swingext_resources");

	/**
	 * Maps an original grid definition to the copy whose columns were reordered by
	 * the default grid definition settings.
	 */
	protected static final HashMap<CellStyle, CellStyle> gridDefMap = new HashMap<CellStyle, CellStyle>();

	/**
	 * Minimum font size allowed. If set to -1, we must decide what the grids min font
	 * size is from the user's global grid preferences
	 */
	private int minimumFontSize = -1;

	/**
	 * Maximum font size allowed. If set to -1, we must decide what the grids max font
	 * size is from the user's global grid preferences
	 */
	private int maximumFontSize = -1;

	/**
	 * Default icon for all instances of the set font action
	 */
	public static final Icon FONT_ACTION_ICON = ImageLoader.loadImageFromBundle(
			swing_ext_bundle, "SetFontActionIcon");

	/**
	 * Default constructor
	 */
	public GUIGrid() {
		// Delegates with no definition, model or font.
		this(null, null, null);
	}

	/**
	 * Construct with a grid definition and model
	 * 
	 * @param gridDef
	 * @param model
	 * @see com.peltalor.swingext.grid.Grid#Grid(CellStyle, javax.swing.table.TableModel,
	 *      java.awt.Font)
	 */
	public GUIGrid(CellStyle gridDef, TableModel model) {
		this(gridDef, model, null);
	}

	/**
	 * Construct and allow user to set a font
	 * 
	 * @param gridDef
	 * @param model
	 * @param font
	 * @see com.peltalor.swingext.grid.Grid#Grid(CellStyle, javax.swing.table.TableModel,
	 *      java.awt.Font)
	 */
	public GUIGrid(CellStyle gridDef, TableModel model, Font font) {
		super(gridDef, model, font);
		// Each grid gets its own SetFontAction, looked up through SET_FONT_ACTION.
		getActions().put(SET_FONT_ACTION, new SetFontAction());
	}

	/**
	 * Sets the grid definition, using a copy reordered by the default settings for
	 * its name when there are any.
	 */
	@Override
	public void setGridDefinition(CellStyle gridDef) {
		CellStyle modifiedDef = null;
		if (gridDef != null) {
			// The cache is static and keyed by the original definition, so every grid reuses the
			// first reordered copy. Settings are not read again for a cached definition.
			modifiedDef = gridDefMap.get(gridDef);
			if (modifiedDef == null) {
				String settings = getDefaultGridDefinitionsSettions(gridDef.getLabel());
				// A null result is not cached, so definitions without settings are looked up again
				// on every call.
				if (settings != null) {
					// Bad settings throw IllegalArgumentException here, before the base class sees
					// any definition, so the grid keeps its previous one.
					modifiedDef = modifyGridDefinition(gridDef, settings);
					gridDefMap.put(gridDef, modifiedDef);
				}
			}
		}

		// Falls back to the definition as given when it is null or has no settings.
		super.setGridDefinition(modifiedDef != null ? modifiedDef : gridDef);
	}

	/**
	 * Get the default GridDefinitions settings.
	 * 
	 * @param gridDefName
	 *            A grid definition name
	 * @return Settings which will alter the contents of the GridDefinition of the
	 *         specified name.
	 */
	public abstract String getDefaultGridDefinitionsSettions(String gridDefName);

	public boolean managesChildFonts() {
		return true;
	}

	/**
	 * Get minimum font size from user preferences
	 * 
	 * @return minimum font size
	 */
	protected abstract int getMinimumFontSizeFromSettings();

	/**
	 * Get maximum font size from user preferences
	 * 
	 * @return maximum font size
	 */
	protected abstract int getMaximumFontSizeFromSettings();

	/**
	 * @return Minimum font size this grid allows. If this is not specified, it uses the
	 *         abstract function {@link #getMinimumFontSizeFromSettings()} to get it.
	 */
	public int getMinimumFontSize() {
		// -1 means no size has been set on this grid, so the value comes from the user's settings
		// each time.
		return this.minimumFontSize == -1 ? getMinimumFontSizeFromSettings() : minimumFontSize;
	}

	/**
	 * @return maximum font size this grid allows
	 */
	public int getMaximumFontSize() {
		return this.maximumFontSize == -1 ? getMaximumFontSizeFromSettings() : maximumFontSize;
	}

	/**
	 * Set the minimum font size this grid allows
	 * 
	 * @param pointSize
	 */
	public void setMinimumFontSize(int pointSize) {
		// Checked against the effective maximum, which may come from settings. Passing -1 skips
		// the check and returns to the settings value.
		if ((pointSize != -1) && (pointSize > getMaximumFontSize())) {
			throw new IllegalArgumentException("Min size must not be > max size");
		}

		this.minimumFontSize = pointSize;
	}

	/**
	 * Set the maximum font size this grid allows
	 * 
	 * @param pointSize
	 */
	public void setMaximumFontSize(int pointSize) {
		if ((pointSize != -1) && (pointSize < getMinimumFontSize())) {
			throw new IllegalArgumentException("Max size must not be < min size");
		}

		this.maximumFontSize = pointSize;
	}

	/**
	 * Set the range of font sizes the grid allows
	 * 
	 * @param min
	 * @param max
	 */
	public void setFontSizes(int min, int max) {
		// Only the order is checked. -1 gets no special meaning here and is stored as given.
		if (max < min) {
			throw new IllegalArgumentException("Max size must not be < min size");
		}

		// Compares against the stored fields, not the effective sizes, and must run before they
		// are overwritten.
		boolean changed = (max != this.maximumFontSize) || (min != this.minimumFontSize);

		this.maximumFontSize = max;
		this.minimumFontSize = min;

		int pointSize = getFont().getSize();
		boolean needToChangeFont = false;

		// Pulls the current size into the new range. For example, a range of 8..12 turns size 14
		// into 12, and size 6 into 8.
		if (pointSize < min) {
			pointSize = min;
			needToChangeFont = true;
		}
		if (pointSize > max) {
			pointSize = max;
			needToChangeFont = true;
		}

		if (needToChangeFont) {
			// Goes through setFont, so the 3..48 clamp applies on top of this one.
			setFontSize(pointSize);
		}

		if (changed) {
			// Fired only when the range itself changed, after the font has already been adjusted.
			firePropertyChange(FONT_SIZES_PROPERTY, null, null);
		}
	}

	/**
	 * Set the current font size, keeping the same style and name
	 * 
	 * @param size
	 */
	public void setFontSize(float size) {
		// deriveFont(float) keeps the name and style and replaces only the size.
		setFont(getFont().deriveFont(size), true);
	}

	/**
	 * Clamps the point size of the font to the allowed range before setting it.
	 */
	@Override
	public void setFont(Font font, boolean defaultFont) {
		// font must not be null. Sizes are clamped to 3..48, so 60 becomes 48 and 2 becomes 3.
		int pointSize = font.getSize();

		int maxPointSize = MAXIMUM_FONT_SIZE;
		int minPointSize = MINIMUM_FONT_SIZE;

		if (maxPointSize > 0) {

			if (pointSize > maxPointSize) {
				// Max size specified
				font = font.deriveFont((float) maxPointSize);
			}
			else if (pointSize < minPointSize) {
				// Make sure not too small
				font = font.deriveFont(((float) minPointSize));
			}

		}

		super.setFont(font, defaultFont);
	}

	/**
	 * Sets name AND style, not just name (as per super).
	 */
	public void setFontNameAndStyle(Font font) {
		// With no current font, the given font is used at its own size.
		Font currentFont = getFont();
		if (currentFont != null) {
			// Keep the point size of the current font
			font = font.deriveFont((float) currentFont.getSize());
			// Compared after taking the current size, so choosing the same name and style returns
			// without setting a font or firing an event.
			if (font.equals(currentFont)) {
				return;
			}
		}

		// Calls the base class directly, so the 3..48 clamp in setFont is not applied. The size is
		// the current font's size.
		super.setFont(font, true);

		// Fired even though the size range is unchanged, so listeners refresh after a name or
		// style change.
		firePropertyChange(FONT_SIZES_PROPERTY, null, null);
	}

	/**
	 * @see com.peltalor.swingext.grid.Grid#saveState(java.util.prefs.Preferences)
	 */
	@Override
	public void saveState(Preferences thePrefs) throws BackingStoreException {
		// The base state is written first. The font and limits then go into the same node.
		super.saveState(thePrefs);

		// Save in node
		thePrefs.put(FONT_KEY, Utils.fontToString(getFont()));
		// The raw fields are stored, so a -1 sentinel is written too and "use settings" survives a
		// reload.
		thePrefs.putInt(MAX_FONT_SIZE_KEY, this.maximumFontSize);
		thePrefs.putInt(MIN_FONT_SIZE_KEY, this.minimumFontSize);
	}

	/**
	 * Loads the font size limits and the font from the specified Preferences, then the
	 * rest of the grid state.
	 * 
	 * @throws BackingStoreException
	 * @see com.peltalor.swingext.grid.Grid#loadState(java.util.prefs.Preferences)
	 */
	@Override
	public void loadState(Preferences thePrefs) throws BackingStoreException {
		// Missing keys give -1, which makes the getters fall back to the user's settings.
		this.minimumFontSize = thePrefs.getInt(MIN_FONT_SIZE_KEY, -1);
		this.maximumFontSize = thePrefs.getInt(MAX_FONT_SIZE_KEY, -1);

		// Font
		String fontEncodedString = thePrefs.get(FONT_KEY, null);
		if (fontEncodedString != null) {
			// Only supported languages restore the full stored font. Otherwise only its style and
			// size are kept, and FontFactory supplies the face.
			if (FontFactory.isSupportedLanguage()) {

				Font theFont = Utils.loadFont(fontEncodedString);

				setFont(theFont, true);

			}
			else {

				int desiredFontStyle = Font.decode(fontEncodedString).getStyle();
				int desiredFontSize = Font.decode(fontEncodedString).getSize();

				// Create a font with the stored style and size
				Font f = FontFactory.createFont(desiredFontStyle, desiredFontSize);
				setFont(f, true);
			}
		}

		// The base grid state is loaded after the font has been applied.
		super.loadState(thePrefs);
	}

	/**
	 * Change an instance of GridDefinition. In this case, the only change that can be
	 * made is to change the column order.
	 * 
	 * @param def
	 * @param settings
	 * @return
	 */
	private CellStyle modifyGridDefinition(CellStyle def, String settings) {

		// Settings should be a ':' separated list of ints
		// defining the order the columns are displayed
		StringTokenizer st = new StringTokenizer(settings, ":");
		// Settings look like "2:0:1", which shows columns 2, 0 and 1 in that order. An empty
		// string gives 0 columns, which must still reach getMinWidth.
		int nColumns = st.countTokens();

		GridColumn columnSpecs[] = def.getColumnSpecs();
		GridColumn newColumnSpecs[] = new GridColumn[nColumns];

		// Consistency checks
		if (nColumns > columnSpecs.length)
			throw new IllegalArgumentException("Too many columns: " + settings);
		else if (nColumns < def.getMinWidth())
			throw new IllegalArgumentException("Too few columns: " + settings);

		int idx = 0;
		while (st.hasMoreTokens()) {
			String t = st.nextToken();
			try {
				// The same index may appear more than once. An index outside columnSpecs throws
				// ArrayIndexOutOfBoundsException, not the IllegalArgumentException below.
				int newIndex = Integer.parseInt(t);
				newColumnSpecs[idx++] = columnSpecs[newIndex];
			}
			catch (NumberFormatException e) {
				throw new IllegalArgumentException("Illegal column number " + t + " in [" + settings
						+ "]");
			}
		}

		try {
			// CloneNotSupportedException is rethrown unchecked, so callers only see runtime
			// exceptions.
			return def.withColumnSpecs(newColumnSpecs);
		}
		catch (CloneNotSupportedException e) {
			throw new IllegalStateException("Failed to clone grid definition");
		}

	}

	/**
	 * Inner class, so each action opens the dialog for the grid that created it.
	 */
	class SetFontAction extends BasicAction {
		SetFontAction() {
			super(swing_ext_bundle.getString(SET_FONT_ACTION), null);

			// This icon is shared by ALL SetFontAction instances
			putValue(SMALL_ICON, FONT_ACTION_ICON);

			// A missing bundle key throws MissingResourceException while the grid is being
			// constructed.
			putValue(SHORT_DESCRIPTION, swing_ext_bundle.getString("SetFontActionToolTip"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			displayFontDialog();
		}
	};

	public void displayFontDialog() {
		FontDialogPane.showGridFontDialog(this);
	}

	public Font getDefaultFont() {
		return DEFAULT_FONT;
	}

	public int getDefaultMinimumFontSize() {
		return MINIMUM_FONT_SIZE;
	}

	public int getDefaultMaximumFontSize() {
		return MAXIMUM_FONT_SIZE;
	}

	/**
	 * The name match ignores case. If either font is null the result is false, never a match.
	 */
	public boolean isUsingDefaultFont() {
		Font curFont = getFont();
		Font defFont = getDefaultFont();
		if (curFont != null && defFont != null) {
			return (curFont.getStyle() == defFont.getStyle()
					&& curFont.getName().equalsIgnoreCase(defFont.getName()) && curFont.getSize() == defFont
					.getSize());
		}
		else {
			// something not set
			return false;
		}
	}

}
